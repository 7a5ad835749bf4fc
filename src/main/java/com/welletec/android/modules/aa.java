/*
 * Connects native code with a set of ad network adapters. Native code calls b with a request code
 * and parameters to initialise, cache, show or configure ads, and calls bb to ask whether an ad
 * can be shown. The notifier methods pack their arguments into Object arrays in a fixed order and
 * pass them, with a response code, to the native method c. Requests aimed at one network carry its
 * index into mNetworkInterfaces as params[0], while billing resolutions go to every non-null
 * adapter. Subclasses supply the init, banner, consent and test-suite behaviour through the
 * abstract methods.
 */
package com.welletec.android.modules;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

import org.json.JSONException;

public abstract class aa {

    /**
     * Takes a code from the kResponse constants and an argument array, which may be null as in
     * bannerWasClicked; the query helpers read element 0 of the array it returns.
     */
    private native Object[] c(int fn, Object[] params);

    /**
     * Each wrapper below passes exactly one of these codes as the first argument to c, with its
     * own fixed parameter order.
     */
    public static final int
            kResponseInitStateChanged = 0,
            kResponseAdNetworkHasCache = 1,
            kResponseAdNetworkResponded = 2,
            kResponseWaitForVideoReward = 3,
            kResponseVideoRewardReceived = 4,
            kResponseGetOfferWallCurrency = 5,
            kResponseIsVideoCurrencyPremium = 6,
            kResponseIsIdle = 7,
            kResponseBannerAdShowing = 8,
            kResponseOfferWallRewardReceived = 9,
            kResponseBannerAdClicked = 10,
            kResponseHaveAdInfo = 11;

    // Query entry point invoked from native code.
    @Keep
    private boolean bb(int request, Object[] params) {
        // Only kRequestCanShow is answered here; every other request yields false.
        switch(request) {
            case kRequestCanShow:
                int adType = ((Integer)params[0]);
                String placementName = ((String)params[1]);
                // With no adapter array the loop is skipped and false is returned.
                if(mNetworkInterfaces != null) {
                    for (int i = 0; i < mNetworkInterfaces.length; i++) {
                        AdNetwork networkInterface = mNetworkInterfaces[i];
                        if (networkInterface != null) {
                            // Java matches case labels by value, so the leading default still
                            // catches only offer wall, banner or unknown types, and those return
                            // true at the first non-null adapter without asking it anything.
                            switch (adType) {
                                default: return true;
                                case kAD_TYPE_REWARDED_VIDEO:
                                    // Adapters are tried in array order and the first that can
                                    // show for the placement ends the search; e.g. with slots
                                    // [null, A, B] where only B can show, slot 0 is skipped, A
                                    // breaks out of the inner switch, and B returns true.
                                    if(networkInterface.canShowRewardedVideo(placementName)) {
                                        return true;
                                    }
                                    break;
                                case kAD_TYPE_INTERSTITIAL:
                                    if(networkInterface.canShowInterstitial(placementName)) {
                                        return true;
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Reached when the array is null, when every slot is null, or when no adapter can
                // show the requested type.
                return false;
            default:
                break;
        }
        return false;
    }

    public static final int
            kAD_TYPE_OFFER_WALL            = 0,
            kAD_TYPE_REWARDED_VIDEO        = 1,
            kAD_TYPE_INTERSTITIAL          = 2,
            kAD_TYPE_BANNER                = 3;

    // Request entry point invoked from native code.
    @Keep
    private void b(int request, Object[] params) throws JSONException {
        switch(request) {
            case kRequestInit:
            {
                // params[0] arrives as an Object[] of String[] rows, one per network, and is
                // copied element by element so init receives a String[][] whatever the runtime
                // type of the outer array.
                String[][] networkParams = new String[((Object[]) params[0]).length][];
                for (int i = 0; i < ((Object[]) params[0]).length; i++) {
                    networkParams[i] = (String[]) ((Object[]) params[0])[i];
                }
                // params[1] is the under-age flag and must be a non-null Boolean, because it is
                // unboxed here.
                init(networkParams, (Boolean) params[1]);
                break;
            }

            case kRequestCache:
            {
                if(mNetworkInterfaces != null) {
                    // params[0] indexes the adapter array, so an index outside it throws
                    // ArrayIndexOutOfBoundsException; banner and unknown ad types match no case
                    // and cache nothing.
                    AdNetwork networkInterface = mNetworkInterfaces[((Integer) params[0])];
                    int adType = (Integer) params[1];
                    switch (adType) {
                        case kAD_TYPE_OFFER_WALL:
                            networkInterface.cacheOfferWall();
                            break;

                        case kAD_TYPE_REWARDED_VIDEO:
                            networkInterface.cacheRewardedVideo();
                            break;

                        case kAD_TYPE_INTERSTITIAL:
                            networkInterface.cacheInterstitial();
                            break;
                    }
                }
                break;
            }
            case kRequestShow:
            {
                // Parameter layout: [0] adapter index, [1] ad type, [2] placement, and for
                // rewarded video [3] currency name and [4] a third string; interstitials use only
                // [2] and [3].
                int adType = (Integer) params[1];
                if(mNetworkInterfaces != null) {
                    AdNetwork networkInterface = mNetworkInterfaces[((Integer) params[0])];
                    switch (adType) {
                        case kAD_TYPE_OFFER_WALL:
                            networkInterface.showOfferWall((String) params[2]);
                            break;

                        case kAD_TYPE_REWARDED_VIDEO:
                            // The currency name is kept in mVideoCurrencyName as soon as the show
                            // is requested, before the adapter is launched.
                            mVideoCurrencyName = (String) params[3];
                            networkInterface.launchRewardedVideoWithCurrency((String) params[2], (String) params[3], (String) params[4]);
                            break;

                        case kAD_TYPE_INTERSTITIAL:
                            // When no interstitial is loaded, a responded-false notice is sent at
                            // once instead of launching.
                            if (!networkInterface.hasInterstitial()) {
                                setAdNetworkResponded(false);
                            }
                            else {
                                networkInterface.launchInterstitial((String) params[2], (String) params[3]);
                            }
                            break;
                    }
                } else {
                    // Without adapters, video and interstitial requests still report responded
                    // false, while offer wall requests send no response.
                    switch (adType) {
                        case kAD_TYPE_OFFER_WALL:
                            break;

                        case kAD_TYPE_REWARDED_VIDEO:
                            setAdNetworkResponded(false);
                            break;

                        case kAD_TYPE_INTERSTITIAL:
                            setAdNetworkResponded(false);
                            break;
                    }
                }
                break;
            }
            case kRequestShowBanner:
            {
                boolean show = (Boolean)params[0];
                showBanner(show);
                break;
            }
            case kRequestHideBanner:
            {
                hideBanner();
                break;
            }
            case kRequestShowNetworkStatus:
            {
                showNetworkStatus();
                break;
            }
            case kRequestCacheBanner:
            {
                cacheBanner();
                break;
            }
            case kRequestSetGDPRConsent:
            {
                // Consent is saved as 1 or 0 under SHARED_CONSENT_STATUS in private preferences
                // before the subclass receives it; apply() writes to disk asynchronously, and
                // Lifecycle.gActivity must be non-null at this point.
                SharedPreferences prefs = Lifecycle.gActivity.getSharedPreferences(
                        "com.welletec.android.trunk",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEdit = prefs.edit();
                boolean consent = ((Boolean)params[0]);
                prefEdit.putInt("SHARED_CONSENT_STATUS", consent?1:0);
                prefEdit.apply();
                setGDPRConsent(consent);
                break;
            }
            case kRequestSetCCPAConsent:
            {
                boolean consent = ((Boolean)params[0]);
                // Stored as 1 or 0, replacing the initial -1.
                mHaveCCPAConsent = consent?1:0;
                setCCPAConsent(consent);
                break;
            }
            case kRequestSetListenToReachability:
            {
                boolean listen = ((Boolean)params[0]);
                setListenToReachability(listen);
                break;
            }
            case kRequestCheckVirtualCurrencyClient:
            {
                if(mNetworkInterfaces != null) {
                    // A null adapter at this index is skipped.
                    AdNetwork networkInterface = mNetworkInterfaces[((Integer) params[0])];
                    if (networkInterface != null) {
                        networkInterface.checkVirtualCurrencyClient((String)(params[1]));
                    }
                }
                break;
            }
            case kRequestPlayBillingResolution: {
                if(mNetworkInterfaces != null) {
                    // Billing resolution codes go to every non-null adapter, not to one chosen by
                    // index.
                    for (AdNetwork networkInterface : mNetworkInterfaces) {
                        if (networkInterface != null) {
                            networkInterface.playBillingResolution((Integer) params[0]);
                        }
                    }
                }
                break;
            }
            case kRequestOtherBillingResolution: {
                if(mNetworkInterfaces != null) {
                    for (AdNetwork networkInterface : mNetworkInterfaces) {
                        if (networkInterface != null) {
                            networkInterface.otherBillingResolution((Integer) params[0]);
                        }
                    }
                }
                break;
            }
            case kRequestEnableTestSuite: {
                enableTestSuite();
                break;
            }
            case kRequestLaunchTestSuite: {
                launchTestSuite();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds -1 until a CCPA request arrives, then 1 for consent and 0 for refusal; subclasses can
     * read it.
     */
    protected int mHaveCCPAConsent = -1;


    /**
     * Returns the index of the first row whose column 0 equals a_NetworkName, or -1 if none does;
     * e.g. rows {x, k} and {y, k2} with name y give 1. Every row needs a non-null first entry,
     * since equals is called on it, and an empty array or a null name yields -1.
     */
    protected int findNetworkParams(String[][] a_NetworkParams, String a_NetworkName) {
        int i;
        for(i = 0; i < a_NetworkParams.length; i++) {
            if(a_NetworkParams[i][0].equals(a_NetworkName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * These are the codes the switches in b and bb match on; bb handles only kRequestCanShow and b
     * handles all the others.
     */
    public static final int
            kRequestInit                         = 0,
            kRequestCache                        = 1,
            kRequestShow                         = 2,
            kRequestCheckVirtualCurrencyClient   = 3,
            kRequestPlayBillingResolution        = 4,
            kRequestOtherBillingResolution       = 5,
            kRequestShowBanner                   = 6,
            kRequestHideBanner                   = 7,
            kRequestShowNetworkStatus            = 8,
            kRequestCanShow                      = 9,
            kRequestCacheBanner                  = 10,
            kRequestSetGDPRConsent               = 11,
            kRequestSetListenToReachability      = 12,
            kRequestSetCCPAConsent               = 13,
            kRequestEnableTestSuite              = 14,
            kRequestLaunchTestSuite              = 15;

    /**
     * The states are boxed as Integer so they fit the Integer state parameter of initStateResponse
     * directly.
     */
    public static final Integer
            kInitState_NOT_CALLED = 0,
            kInitState_STARTED = 1,
            kInitState_FAILED = 2,
            kInitState_SUCCEEDED = 3;

    /**
     * Receives the per-network rows built from kRequestInit; findNetworkParams can find a
     * network's row by its name.
     */
    abstract void init(String[][] params, boolean bUnderAge);

    abstract void cacheBanner();
    abstract void showBanner(boolean show);
    abstract void hideBanner();
    abstract void showNetworkStatus();
    abstract void setGDPRConsent(boolean consent);
    abstract void setCCPAConsent(boolean consent);
    abstract void setListenToReachability(boolean listen);
    abstract void launchTestSuite() throws JSONException;
    abstract void enableTestSuite();

    public void bannerAdShowing(boolean a_Showing, boolean a_Animated, int ypos) {
        {
            Object[] params = new Object[3];
            params[0] = a_Showing;
            params[1] = a_Animated;
            params[2] = ypos;
            c(kResponseBannerAdShowing, params);
        }
    }

    public void bannerWasClicked() {
        // A click carries no data, so null is passed as the argument array.
        c(kResponseBannerAdClicked, null);
    }

    public void SetHaveAdInfo(int a_UseNetwork, int a_HasCache, String a_Cp, String a_RewardType, int a_Amount) {
        Object[] params = new Object[5];
        params[0] = a_UseNetwork;
        params[1] = a_HasCache;
        params[2] = a_Cp;
        params[3] = a_RewardType;
        params[4] = a_Amount;
        c(kResponseHaveAdInfo, params);
    }

    public boolean isIdle() {
        // The cast assumes element 0 of the returned array is a Boolean; unboxing throws
        // NullPointerException if that element is null.
        return ((Boolean)c(kResponseIsIdle, null)[0]);
    }

    public boolean isVideoCurrencyPremium() {
        return ((Boolean)c(kResponseIsVideoCurrencyPremium, null)[0]);
    }

    public String getOfferWallCurrency() {
        return ((String)c(kResponseGetOfferWallCurrency, null)[0]);
    }

    /**
     * The package-private notifiers send through this method, which passes the code and array on
     * unchanged.
     */
    void response(int type, Object[] params) {
        c(type, params);
    }

    void setAdNetworkHasCache(Integer adNetwork, Integer adType, Boolean hasCache) {
        Object[] params = new Object[3];
        params[0] = adNetwork;
        params[1] = adType;
        params[2] = hasCache;
        response(kResponseAdNetworkHasCache, params);
    }

    /**
     * b sends false here whenever a show request cannot go ahead.
     */
    void setAdNetworkResponded(Boolean responded) {
        Object[] params = new Object[1];
        params[0] = responded;
        response(kResponseAdNetworkResponded, params);
    }

    public void setOfferWallRewardReceived(Integer amount, Integer currencyMode, boolean bSetLaunchState) {
        Object[] params = new Object[3];
        params[0] = amount;
        params[1] = currencyMode;
        params[2] = bSetLaunchState;
        response(kResponseOfferWallRewardReceived, params);
    }

    void initStateResponse(Integer state, Integer launchAtStart, String reason) {
        Object[] params = new Object[3];
        params[0] = state;
        params[1] = launchAtStart;
        params[2] = reason;
        response(kResponseInitStateChanged, params);
    }

    public void setWaitForVideoReward(Boolean waitForVideoReward, Boolean videoRewardReceived) {
        Object[] params = new Object[2];
        params[0] = waitForVideoReward;
        params[1] = videoRewardReceived;
        response(kResponseWaitForVideoReward, params);
    }

    public void setVideoRewardReceived(Double amount, String currencyName, String premium, Boolean valid) {
        Object[] params = new Object[4];
        params[0] = amount;
        params[1] = currencyName;
        params[2] = premium;
        params[3] = valid;
        response(kResponseVideoRewardReceived, params);
    }

    /**
     * Overwritten with params[3] by every rewarded video show request.
     */
    public String mVideoCurrencyName;
    /**
     * Slots are indexed by the network index in request params; b and bb treat a null array as
     * having no networks, and their loops skip null slots.
     */
    AdNetwork[] mNetworkInterfaces;
}
