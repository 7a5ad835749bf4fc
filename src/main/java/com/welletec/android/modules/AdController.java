/*
 * Bridges ad requests and responses between code outside Java and a set of AdNetwork objects. A
 * request arrives as an integer command and an Object[] whose layout depends on that command.
 * dispatchRequest sends it to one network chosen by index in mNetworkInterfaces, to every network,
 * or to an abstract hook that a subclass implements, while canShow answers availability queries.
 * Results go the other way through the response helpers, each of which packs its values into an
 * Object[] and calls c with a kResponse code. The switches and the c calls carry the numeric
 * values of the kRequest, kAD_TYPE and kResponse constants, so changing one changes every message
 * that uses it.
 */
package com.welletec.android.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

import org.json.JSONException;

public abstract class AdController {

    /**
     * Indexed by the network index in args[0] of cache, show and currency requests. It is not
     * assigned in this class, and each path that reads it first checks it for null, then does
     * nothing or reports false when it is null.
     */
    AdNetwork[] mNetworkInterfaces;

    @Keep
    private void dispatchRequest(int cmd, Object[] args) throws JSONException {
        switch (cmd) {
            case kRequestInit: {
                // args[0] arrives as a plain Object[] of rows, which cannot be cast straight to
                // String[][], so each row is cast to String[] and copied into a new array; args[1]
                // is the testing flag.
                Object[] rows = (Object[]) args[0];
                String[][] networkParams = new String[rows.length][];
                for(int i = 0; i < rows.length; i++) {
                    networkParams[i] = (String[]) rows[i];
                }
                init(networkParams,(Boolean) args[1]);
                break;
            }

            case kRequestCache: {
                if(mNetworkInterfaces != null) {
                    // args[0] selects the network and args[1] the ad type; a banner or any other
                    // type caches nothing here.
                    AdNetwork network = mNetworkInterfaces[(Integer) args[0]];
                    switch ((Integer)args[1]) {
                        case kAD_TYPE_OFFER_WALL: {
                            network.cacheOfferWall();
                            break;
                        }
                        case kAD_TYPE_REWARDED_VIDEO: {
                            network.cacheRewardedVideo();
                            break;
                        }
                        case kAD_TYPE_INTERSTITIAL: {
                            network.cacheInterstitial();
                            break;
                        }
                    }
                }

                break;
            }

            case kRequestShow: {
                // Show layout: args[0] is the network index, args[1] the ad type, then up to three
                // strings in args[2] to args[4] whose meaning depends on the type.
                int adType = (Integer) args[1];
                if(mNetworkInterfaces != null) {
                    AdNetwork network = mNetworkInterfaces[(Integer) args[0]];
                    switch (adType) {
                        case kAD_TYPE_OFFER_WALL: {
                            network.showOfferWall((String) args[2]);
                            break;
                        }
                        case kAD_TYPE_REWARDED_VIDEO: {
                            // The currency name from args[3] is stored before the launch, so it is
                            // set whatever the network does afterwards.
                            mVideoCurrencyName = (String) args[3];
                            network.launchRewardedVideoWithCurrency((String) args[2],(String) args[3],(String) args[4]);
                            break;
                        }
                        case kAD_TYPE_INTERSTITIAL: {
                            // With no interstitial cached, the request is answered at once with a
                            // false responded value instead of launching.
                            if(!network.hasInterstitial()){
                                this.setAdNetworkResponded(false);
                            } else{
                                network.launchInterstitial((String) args[2], (String) args[3]);
                            }
                            break;
                        }
                    }
                }else{
                    // With no networks, rewarded video and interstitial requests are answered
                    // false at once; an offer wall request gets no response at all.
                    switch (adType) {
                        case kAD_TYPE_OFFER_WALL: {
                            break;
                        }
                        case kAD_TYPE_REWARDED_VIDEO: {
                            this.setAdNetworkResponded(false);
                            break;
                        }
                        case kAD_TYPE_INTERSTITIAL: {
                            this.setAdNetworkResponded(false);
                            break;
                        }
                    }
                }
                break;
            }

            case kRequestCheckVirtualCurrencyClient: {
                if(mNetworkInterfaces != null){
                    AdNetwork network = mNetworkInterfaces[(Integer) args[0]];
                    if(network != null) {
                        network.checkVirtualCurrencyClient((String) args[1]);
                    }
                }
                break;
            }

            // Billing resolutions carry one integer in args[0] and go to every non-null network,
            // not to a single indexed one.
            case kRequestPlayBillingResolution: {
                if(mNetworkInterfaces != null) {
                    for (AdNetwork net : mNetworkInterfaces) {
                        if(net != null) {
                            net.playBillingResolution((Integer)args[0]);
                        }
                    }
                }
                break;
            }

            case kRequestOtherBillingResolution: {
                if(mNetworkInterfaces != null) {
                    for (AdNetwork net : mNetworkInterfaces) {
                        if(net != null) {
                            net.otherBillingResolution((Integer)args[0]);
                        }
                    }
                }
                break;
            }

            case kRequestShowBanner: {
                showBanner((Boolean) args[0]);
                break;
            }

            case kRequestHideBanner: {
                hideBanner();
                break;
            }

            case kRequestCacheBanner: {
                cacheBanner();
                break;
            }

            case kRequestSetGDPRConsent: {
                Boolean has_consent = (Boolean) args[0];

                // Needs Lifecycle.gActivity to be set. The consent is stored as 1 or 0 under
                // SHARED_CONSENT_STATUS in a private preferences file. apply updates memory now
                // and disk later, and the subclass hook runs after that.
                SharedPreferences sp = Lifecycle.gActivity.getSharedPreferences("com.welletec.android.trunk", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putInt("SHARED_CONSENT_STATUS", (has_consent ? 1 : 0));
                edit.apply();

                setGDPRConsent(has_consent);
                break;
            }

            case kRequestSetCCPAConsent: {
                Boolean has_consent = (Boolean) args[0];
                // Unlike GDPR consent, this value is kept only in memory, in mHaveCCPAConsent.
                mHaveCCPAConsent = has_consent ? 1 : 0;

                setCCPAConsent(has_consent);													break;
            }

            case kRequestShowNetworkStatus: {
                showNetworkStatus();
                break;
            }

            case kRequestSetListenToReachability:{
                setListenToReachability((Boolean)args[0]);
                break;
            }

            case kRequestEnableTestSuite:{
                enableTestSuite();
                break;
            }

            case kRequestLaunchTestSuite:{
                launchTestSuite();
                break;
            }
        }
    }

    /**
     * Checks non-null networks in index order and returns true as soon as one can show the ad type
     * for the placement in args[1]. For any type other than rewarded video or interstitial, it
     * returns true at the first non-null network without asking it. For example, an offer wall
     * query with networks {null, n} returns true on reaching n. It returns false for any other
     * command, for a null array, or when no network can show.
     */
    @Keep
    private boolean canShow(int cmd, Object [] args){
        if(!(cmd == kRequestCanShow))
            return false;

        int adType = (int)args[0];
        String placement = (String)args[1];
        if(mNetworkInterfaces != null){
            for(int i = 0; i < mNetworkInterfaces.length; ++i){
                AdNetwork network = mNetworkInterfaces[i];
                if(network != null){
                    switch (adType) {
                        case kAD_TYPE_REWARDED_VIDEO: {
                            if(network.canShowRewardedVideo(placement)){
                                return true;
                            }
                            break;
                        }
                        case kAD_TYPE_INTERSTITIAL: {
                            if(network.canShowInterstitial(placement)){
                                return true;
                            }
                            break;
                        }
                        default:{
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Every response helper below goes through this call, with a kResponse code as the first
     * argument.
     */
    private native Object[] c(int cmd, Object[] args);

    abstract void showNetworkStatus();

    abstract void showBanner(boolean top);
    abstract void hideBanner();

    abstract void init(String[][] networkParams, boolean testing);

    abstract void cacheBanner();

    /**
     * Set from args[3] of each rewarded video show request; null until the first such request.
     */
    public String mVideoCurrencyName;

    /**
     * Command codes compared by the switch in dispatchRequest; kRequestCanShow is accepted only by
     * canShow.
     */
    public static final int kRequestInit = 0;
    public static final int kRequestCache = 1;
    public static final int kRequestShow = 2;
    public static final int kRequestCheckVirtualCurrencyClient = 3;
    public static final int kRequestPlayBillingResolution = 4;
    public static final int kRequestOtherBillingResolution = 5;
    public static final int kRequestShowBanner = 6;
    public static final int kRequestHideBanner = 7;
    public static final int kRequestShowNetworkStatus = 8;
    public static final int kRequestCanShow = 9;
    public static final int kRequestCacheBanner = 10;

    public static final int kRequestSetGDPRConsent = 11;
    public static final int kRequestSetListenToReachability = 12;
    public static final int kRequestSetCCPAConsent = 13;

    public static final int kRequestEnableTestSuite = 14;
    public static final int kRequestLaunchTestSuite = 15;


    /**
     * Ad types carried in args[1] of cache and show requests and in args[0] of canShow.
     * kAD_TYPE_BANNER has no case in either method, so caching ignores it and canShow takes the
     * default branch.
     */
    public static final int kAD_TYPE_OFFER_WALL = 0;
    public static final int kAD_TYPE_REWARDED_VIDEO = 1;
    public static final int kAD_TYPE_INTERSTITIAL = 2;
    public static final int kAD_TYPE_BANNER = 3;

    /**
     * Response codes passed as the first argument to c by the helpers below.
     */
    public static final int kResponseInitStateChanged = 0;
    public static final int kResponseAdNetworkHasCache = 1;
    public static final int kResponseAdNetworkResponded = 2;
    public static final int kResponseWaitForVideoReward = 3;
    public static final int kResponseVideoRewardReceived = 4;

    public static final int kResponseGetOfferWallCurrency = 5;

    public static final int kResponseIsVideoCurrencyPremium = 6;

    public static final int kResponseIsIdle = 7;

    public static final int kResponseBannerAdShowing = 8;

    public static final int kResponseOfferWallRewardReceived = 9;

    public static final int kResponseBannerAdClicked = 10;

    public static final int kResponseHaveAdInfo = 11;



    /**
     * State values sent as the second element of the array built by initStateResponse.
     */
    public static final Integer kInitState_NOT_CALLED = 0;
    public static final Integer kInitState_STARTED = 1;
    public static final Integer kInitState_FAILED = 2;
    public static final Integer kInitState_SUCCEEDED = 3;

    /**
     * -1 until a kRequestSetCCPAConsent request arrives, then 1 for consent or 0 for none.
     */
    protected int mHaveCCPAConsent = -1;

    /**
     * Linear search on the first column of each row. It returns the index of the first row whose
     * name matches exactly, or -1 when none does or the array is empty. For rows starting "a" and
     * "b" and the name "b", it returns 1.
     */
    protected int findNetworkParams (String[][] networkParams, String networkName){
        for (int i=0; i<networkParams.length; i++) {
            if (networkParams[i][0].equals(networkName)) {
                return i;
            }
        }
        return -1;
    }

    void initStateResponse(Integer networkIndex, Integer state, String message) {
        c(kResponseInitStateChanged, new Object[] { networkIndex, state, message });
    }

    public void bannerAdShowing( boolean showing,  boolean atTop, int height) {
        c(kResponseBannerAdShowing, new Object[] { showing, atTop, height});
    }

    public void bannerWasClicked() {
        // Sends no arguments: the array passed is null.
        c(kResponseBannerAdClicked, null);
    }

    public void SetHaveAdInfo(int adType, int infoType, String adNetwork, String instanceId, int errorCode){
        c(kResponseHaveAdInfo, new Object[] { adType, infoType, adNetwork, instanceId, errorCode });
    }

    void setAdNetworkHasCache(Integer jNetworkIdx, Integer adType, Boolean hasCache){
        c(kResponseAdNetworkHasCache, new Object[] { jNetworkIdx, adType, hasCache });
    }

    void setAdNetworkResponded(Boolean responded){
        c(kResponseAdNetworkResponded, new Object[] { responded });
    }

    abstract void setGDPRConsent(boolean jConsent);
    abstract void setCCPAConsent(boolean jConsent);
    abstract void setListenToReachability(boolean listen);

    abstract void enableTestSuite();
    abstract void launchTestSuite() throws JSONException;

    public void setWaitForVideoReward(Boolean waitForVideoReward, Boolean jWaitForPriceResponse) {
        c(kResponseWaitForVideoReward, new Object[] { waitForVideoReward, jWaitForPriceResponse });
    }

    public void setVideoRewardReceived(Double jAmount,String vcCurrency, String vcSubSource, Boolean isVirtual) {
        c(kResponseVideoRewardReceived,
            new Object[] { jAmount,vcCurrency, vcSubSource,isVirtual });
    }

    public String getOfferWallCurrency() {
        // Takes its result from the first element of the array c returns, so these getters need c
        // to return a non-null array whose first value has the cast type.
        Object[] ret = c(kResponseGetOfferWallCurrency,null);
        return (String)ret[0];
    }

    public boolean isVideoCurrencyPremium() {
        Object[] ret = c(kResponseIsVideoCurrencyPremium,null);
        return (Boolean)ret[0];
    }

    public boolean isIdle() {
        Object[] ret = c(kResponseIsIdle,null);
        return (Boolean)ret[0];
    }

    public void setOfferWallRewardReceived(Integer jNetwork, Integer jAmount, boolean finished) {
        c(kResponseOfferWallRewardReceived, new Object[] { jNetwork,jAmount, finished });
    }

    /**
     * Passes any response id and arguments through unchanged, for codes without a dedicated
     * helper.
     */
    void response(int responseId, Object[] args) {
        c(responseId, args);
    }
}
