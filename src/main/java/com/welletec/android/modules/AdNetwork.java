package com.welletec.android.modules;

/**
 * One ad network under AdController. Each request names the network by its index in
 * AdController.mNetworkInterfaces.
 */
public interface AdNetwork {
    void cacheOfferWall();
    void cacheRewardedVideo();
    void cacheInterstitial();

    void showOfferWall(String name);
    void launchRewardedVideoWithCurrency(String currency, String amount, String placement);
    boolean hasInterstitial();
    void launchInterstitial(String name, String placement);

    boolean canShowRewardedVideo(String tag);
    boolean canShowInterstitial(String tag);

    void checkVirtualCurrencyClient(String message);
    void playBillingResolution(int resultCode);
    void otherBillingResolution(int result);
}
