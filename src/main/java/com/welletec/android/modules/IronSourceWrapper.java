/*
 * Adapts the ironSource/LevelPlay mediation SDK to the AdNetwork interface and forwards ad events
 * to an IronSourceAdNetwork controller. Each of the three inner delegates owns the state for one
 * ad format, and the outer methods only forward to them. Rewarded video uses the static IronSource
 * API and posts every callback to Lifecycle.gHandler. Interstitial and banner use LevelPlay
 * objects that only load after that delegate's lpInitSucceeded runs; a request made earlier is
 * stored in a loading flag and replayed then. Availability goes to setAdNetworkHasCache with slot
 * 1, 2 or 3 (rewarded, interstitial, banner), and events go to SetHaveAdInfo using the k* type and
 * status codes.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.banner.LevelPlayBannerAdView;
import com.unity3d.mediation.banner.LevelPlayBannerAdViewListener;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

public class IronSourceWrapper implements AdNetwork
{
    /**
     * Matches the close and reward callbacks, which can come in either order. mPlacement holds the
     * rewarded placement from onAdRewarded until the close pays it out. mWaitingForReward marks a
     * close that came first; a later reward or the 2000 ms timeout clears it.
     */
    class MyRewardedVideoDelegate {
        Placement mPlacement;
        boolean mWaitingForReward;
        /**
         * Each callback posts its work to Lifecycle.gHandler, so mPlacement and mWaitingForReward
         * are only read and written inside those posted runnables.
         */
        final LevelPlayRewardedVideoListener listener = new LevelPlayRewardedVideoListener() {

            @Override
            public void onAdAvailable(AdInfo adInfo) {
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        // Slot 1 is the rewarded-video cache flag; onAdUnavailable clears the same
                        // slot.
                        getController(IronSourceWrapper.this).setAdNetworkHasCache(IronSourceAdNetwork.AD_NETWORK_IRONSOURCE, 1,true);
                    }                         
                });
            }

            @Override
            public void onAdClicked(Placement place, AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdClicked:" + place);
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        ReportLegacyAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_CLICKED, 0);
                    }
                });
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdClosed");
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        // When the controller is idle the close is dropped completely: no reward,
                        // no responded call and no CLOSED report.
                        if(!getController(IronSourceWrapper.this).isIdle()) {
                            // The close came before any reward. Wait 2000 ms for onAdRewarded. If
                            // it does not come, report responded and grant 0.0 of a non-premium
                            // currency. For a premium currency nothing is granted on timeout.
                            if(mPlacement == null)
                            {
                                mWaitingForReward = true;
                                Lifecycle.gHandler.postDelayed(new Runnable() {
                                    public void run()  {
                                        // onAdRewarded clears this flag when it arrives in time,
                                        // which turns this delayed runnable into a no-op and
                                        // prevents a second payout.
                                        if(mWaitingForReward) {
                                            mWaitingForReward = false;
                                            getController(MyRewardedVideoDelegate.this.getWrapper()).setAdNetworkResponded(true);
                                            if(!getController(IronSourceWrapper.this).isVideoCurrencyPremium()) {
                                                getController(IronSourceWrapper.this).setVideoRewardReceived(0.0, getController(IronSourceWrapper.this).mVideoCurrencyName, null, false);
                                            }
                                        }
                                    }}
                                , 2000);
                            }
                            else if(mPlacement != null && !mWaitingForReward)
                            {
                                // The reward already arrived, so pay it now. A non-premium
                                // currency always gets 1.0 of the controller's mVideoCurrencyName;
                                // a premium currency gets the placement's own amount and name.
                                getController(MyRewardedVideoDelegate.this.getWrapper()).setAdNetworkResponded(true);

                                if(!getController(IronSourceWrapper.this).isVideoCurrencyPremium()) {
                                    getController(IronSourceWrapper.this).setVideoRewardReceived(1.0, getController(IronSourceWrapper.this).mVideoCurrencyName, null, false);
                                }
                                else
                                {
                                    getController(IronSourceWrapper.this).setVideoRewardReceived(mPlacement.getRewardAmount(), mPlacement.getRewardName(), null, false);
                                }
                                // Clearing the placement keeps a later close from paying this
                                // reward a second time.
                                mPlacement = null;
                            }
                            ReportLegacyAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_CLOSED, 0);
                        }
                    }
                });
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdOpened");
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        ReportLegacyAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_SHOW, 0);
                    }
                });
            }

            @Override
            public void onAdRewarded(Placement place, AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdRewarded:" + place);
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        // Always stored, because when no close is pending the payout happens later
                        // in onAdClosed from this field.
                        mPlacement = place;
                        // A close is already waiting, so pay now with the same rules as onAdClosed
                        // and clear both fields.
                        if(mWaitingForReward) {
                            mWaitingForReward = false;
                            getController(MyRewardedVideoDelegate.this.getWrapper()).setAdNetworkResponded(true);
                            if(!getController(IronSourceWrapper.this).isVideoCurrencyPremium()) {
                                getController(IronSourceWrapper.this).setVideoRewardReceived(1.0, getController(IronSourceWrapper.this).mVideoCurrencyName, null, false);
                            }
                            else
                            {
                                getController(IronSourceWrapper.this).setVideoRewardReceived(mPlacement.getRewardAmount(), mPlacement.getRewardName(), null, false);
                            }
                            mPlacement = null;
                        }
                        ReportLegacyAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_REWARD, 0);
                    }
                });
            }

            @Override
            public void onAdShowFailed(IronSourceError error, AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdShowFailed:" + error);
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        //need to flag the module that we've failed.
                        getController(IronSourceWrapper.this).setAdNetworkResponded(false);
                        // Reports -1 when the SDK passes no error object.
                        ReportLegacyAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_SHOW_FAIL, error != null?error.getErrorCode():-1);
                    }
                });
            }

            @Override
            public void onAdUnavailable() {
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        getController(IronSourceWrapper.this).setAdNetworkHasCache(IronSourceAdNetwork.AD_NETWORK_IRONSOURCE, 1,false);
                    }
                });
            }
        };


        /**
         * name and info are not read here; only placement decides which show call is used.
         */
        void launchRewardedVideoWithCurrency(String name, String info, String placement)
        {
            // placement must be non-null because length() is called on it; an empty string means
            // the default placement.
            if(placement.length() <= 0)
                placement = null;

            // Clears any pending close-before-reward state before a new show. mPlacement is only
            // cleared when a video is actually shown.
            mWaitingForReward = false;
            if(IronSource.isRewardedVideoAvailable()) {
                mPlacement = null;
                if(placement == null) {
                    IronSource.showRewardedVideo();
                }
                else {
                    IronSource.showRewardedVideo(placement);
                }
                MyLog("AdFramework-ironSource:launchRewardedVideoWithCurrency:RewardedVideo auto");
            }
            else {
                // With nothing available, the failure is reported asynchronously through the
                // handler, the same path the SDK callbacks use.
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {getController(IronSourceWrapper.this).setAdNetworkResponded(false);} 
                });
                MyLog("AdFramework-ironSource:launchRewardedVideoWithCurrency:Unavailable");
            }
        }           

        /**
         * Never triggers a load and only ever reports true; the false state comes only from
         * onAdUnavailable.
         */
        void requestAvailability()
        {
            MyLog("AdFramework-ironSource:requestAvailability:RewardedVideo auto");
            if(IronSource.isRewardedVideoAvailable())
            {
                Lifecycle.gHandler.post(new Runnable() {
                    public void run() {
                        getController(IronSourceWrapper.this).setAdNetworkHasCache(IronSourceAdNetwork.AD_NETWORK_IRONSOURCE, 1,true); 
                    }
                });
            }

        }
        /**
         * Returns the outer instance; callers use it interchangeably with IronSourceWrapper.this.
         */
        final IronSourceWrapper getWrapper() { 
            return IronSourceWrapper.this;
        }
    };

    // interstitial
    class MyInterstitialDelegate {
        /**
         * An empty id means lpInitSucceeded creates no ad object, so later loads and shows do
         * nothing.
         */
        private final String mInterstitialAdUnitId;
        private boolean mLPInitSuccess;
        /**
         * Set by requestInterstitial and cleared by load success or failure. A request made before
         * init stays set, and lpInitSucceeded loads it.
         */
        boolean mInterstitialLoading;
        LevelPlayInterstitialAd mInterstitialAd;
        /**
         * True only from launchInterstitial until the next requestInterstitial. It limits the
         * display-failure response to a launch that is actually pending.
         */
        boolean mNeedsResponse;
        /**
         * Reset on each launch and request. It lets SHOW be reported once per launch and is the
         * success value given to the controller on close.
         */
        boolean mAdShown;

        MyInterstitialDelegate(String adUnitID){
            mInterstitialAdUnitId = adUnitID;
        }
        final LevelPlayInterstitialAdListener mInterstitialAdListener = new LevelPlayInterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo levelPlayAdInfo) {
                // Unlike the rewarded listener, these callbacks call the controller directly
                // without posting to Lifecycle.gHandler.
                mInterstitialLoading = false;
                updateAvailability(true);
                // Logs whether isAdReady agrees with the load callback. The second check, 2000 ms
                // later, is scheduled only when logging is enabled.
                MyLog(new StringBuilder().append("AdFramework-ironSource:Interstitial:onAdLoadedA IsReallyReady: ").append(hasInterstitial() ? " YES" : " NO").toString());
                if(isOutputToLog(IronSourceWrapper.this)) {
                    Lifecycle.gHandler.postDelayed(new Runnable() {
                        public void run() {
                            MyLog(new StringBuilder().append("AdFramework-ironSource:Interstitial:onAdLoadedB IsReallyReady: ").append(hasInterstitial() ? " YES" : " NO").toString());
                        }
                    }
                    , 2000);
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError levelPlayAdError){
                MyLog("AdFramework-ironSource:Interstitial:onAdLoadFailed:" + levelPlayAdError);
                mInterstitialLoading = false;
                updateAvailability(false);
            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo){
                MyLog("AdFramework-ironSource:Interstitial:onAdDisplayed");
                if(!mAdShown) {
                    mAdShown = true;
                    ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_SHOW, 0);
                }
            }

            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdError levelPlayAdError, @NonNull LevelPlayAdInfo adInfo){
                MyLog("AdFramework-ironSource:Interstitial:onAdDisplayFailed:" + levelPlayAdError);
                // A display failure outside a pending launch is still reported as SHOW_FAIL but
                // does not touch the responded state.
                if(mNeedsResponse) {
                    getController(MyInterstitialDelegate.this.getWrapper()).setAdNetworkResponded(false);
                }
                ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_SHOW_FAIL, levelPlayAdError.getErrorCode());
            }

            @Override
            public void onAdClicked(@NonNull LevelPlayAdInfo adInfo){
                ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_CLICKED, 0);
            }

            @Override
            public void onAdClosed(@NonNull LevelPlayAdInfo adInfo) {
                MyLog("AdFramework-ironSource:Interstitial:onAdClosed");
                // A close after onAdDisplayed reports success; a close without it reports failure.
                getController(MyInterstitialDelegate.this.getWrapper()).setAdNetworkResponded(mAdShown);
                ReportAdInfo(adInfo,kAD_TYPE_INTERSTITIAL,kAD_INFO_CLOSED,0);
            }
        };

        private void updateAvailability(boolean available) {
            // Slot 2 is the interstitial cache flag.
            getController(MyInterstitialDelegate.this.getWrapper()).setAdNetworkHasCache(IronSourceAdNetwork.AD_NETWORK_IRONSOURCE, 2,available);
        }
        boolean hasInterstitial() 
        { 
            return ((mInterstitialAd != null) && mInterstitialAd.isAdReady()); 
        }       

        /**
         * name is unused. With no live activity nothing happens at all: no show, no responded
         * call, and the cache flag is left as it was.
         */
        void launchInterstitial(String name, String placement)
        { 
            Activity activity = Lifecycle.gActivity;
            mNeedsResponse = true;
            mAdShown = false;
            if ((activity != null) && !(activity.isDestroyed()))
            {
                if(mInterstitialAd != null) {
                    // placement must be non-null; a non-empty value is passed as the placement name.
                    if(placement.length() > 0)  {
                        mInterstitialAd.showAd(activity, placement);
                    } else {
                        mInterstitialAd.showAd(activity);
                    }
                }
                // The loaded ad is treated as used once a show is attempted, so cacheInterstitial
                // must run again before the next launch.
                updateAvailability(false);
            }
        }
        /**
         * Runs its body only once. It creates the ad object for a non-empty id and then replays a
         * load requested before init.
         */
        void lpInitSucceeded(){
            if(!mLPInitSuccess) {
                mLPInitSuccess = true;
                if(!mInterstitialAdUnitId.isEmpty()){
                    mInterstitialAd = new LevelPlayInterstitialAd(mInterstitialAdUnitId);
                    mInterstitialAd.setListener(mInterstitialAdListener);
                }
                if(mInterstitialLoading) {
                    if(mInterstitialAd!=null) mInterstitialAd.loadAd();
                }
            }
        }
        void requestInterstitial()
        {
            MyLog("AdFramework-ironSource:requestInterstitial:Interstitial request");
            // A request made while a load is in flight is ignored, so repeated cacheInterstitial
            // calls cause one load.
            if (!mInterstitialLoading){
                mNeedsResponse = false;
                mAdShown = false;
                mInterstitialLoading = true;
                if(mLPInitSuccess){
                    if(mInterstitialAd!=null) mInterstitialAd.loadAd();
                }
            }
        }

        final IronSourceWrapper getWrapper() { 
            return IronSourceWrapper.this;
        }
    }

    // banner
    class MyBannerDelegate implements View.OnLayoutChangeListener
    {
        /**
         * Set by lpInitSucceeded; until then requestBanner only records the wish to load in
         * mBannerLoading.
         */
        private boolean mLPInitSuccess;
        final private String mBannerAdUnitId;
        LevelPlayBannerAdView mBannerAdView;
        /**
         * mBannerShouldShow means the caller wants the banner visible, mBannerViewActive means the
         * ad view is attached to the shared container, and mBannerEnabled means updateBanner has
         * run since the last hide.
         */
        boolean mBannerShouldShow;
        boolean mBannerViewActive;
        boolean mBannerEnabled;
        boolean mBannerLoading;
        final LevelPlayBannerAdViewListener mBannerAdListener = new LevelPlayBannerAdViewListener() {
            @Override
            public void onAdLoaded(@NonNull LevelPlayAdInfo adInfo) {
                MyLog("AdFramework-IronSource:Banner:onAdLoaded");
                // Slot 3 is the banner cache flag. updateBanner attaches the view only when
                // mBannerShouldShow is set, so a plain cacheBanner just keeps the loaded view.
                getController(IronSourceWrapper.this).setAdNetworkHasCache(IronSourceAdNetwork.AD_NETWORK_IRONSOURCE, 3,true);
                updateBanner();
                if(mBannerShouldShow){
                    ReportAdInfo(adInfo, kAD_TYPE_BANNER, kAD_INFO_SHOW, 0);
                }
            }

            @Override
            public void onAdLoadFailed(@NonNull LevelPlayAdError ironSourceError) {
                // Clearing the flag lets a later cacheBanner or showBanner start a new load; any
                // existing ad view is kept.
                mBannerLoading = false;
                MyLog("AdFramework-IronSource:Banner:onAdLoadFailed:" + ironSourceError);
                getController(IronSourceWrapper.this).setAdNetworkHasCache(IronSourceAdNetwork.AD_NETWORK_IRONSOURCE, 3,false);
            }

            @Override
            public void onAdDisplayed(@NonNull LevelPlayAdInfo adInfo) {
            }

            @Override
            public void onAdDisplayFailed(@NonNull LevelPlayAdInfo adInfo, @NonNull LevelPlayAdError ironSourceError) {
                MyLog("AdFramework-IronSource:Banner:onAdDisplayFailed:" + ironSourceError);
            }

            @Override
            public void onAdClicked(@NonNull LevelPlayAdInfo adInfo) {
                MyLog("AdFramework-IronSource:Banner:onAdClicked");
                // Notifies the controller before the CLICKED event is reported.
                getController(IronSourceWrapper.this).bannerWasClicked();
                ReportAdInfo(adInfo, kAD_TYPE_BANNER, kAD_INFO_CLICKED, 0);
            }

            @Override
            public void onAdLeftApplication(@NonNull LevelPlayAdInfo adInfo) {
            }

            @Override
            public void onAdExpanded(@NonNull LevelPlayAdInfo adInfo) {
            }

            @Override
            public void onAdCollapsed(@NonNull LevelPlayAdInfo adInfo) {
            }
        };

        /**
         * Walks the view tree recursively. A group counts when it draws itself, is wider than tall
         * and is under 500 px high. The largest height and largest width are kept separately, so
         * they can come from different groups: 1080x150 and 720x168 give 1080x168. Returns true if
         * any group in the tree matched. The caller must zero mCalculatedHeight and
         * mCalculatedWidth first.
         */
        private boolean FindProperSize(ViewGroup vg)
        {
            final int vgHeight = vg.getHeight();
            final int vgWidth = vg.getWidth();
            boolean foundValidSize = false;

            if(!vg.willNotDraw() && (vgHeight < vgWidth) &&(vgHeight < 500) ){
                mCalculatedHeight = mCalculatedHeight < vgHeight?vgHeight:mCalculatedHeight;
                mCalculatedWidth = mCalculatedWidth < vgWidth?vgWidth:mCalculatedWidth;
                foundValidSize = true;
            }

            final int childCount  = vg.getChildCount();
            for(int i = 0; i < childCount; i++) {
                // scan the children (recursively)
                final View v = vg.getChildAt(i);
                if(v instanceof ViewGroup) {
                    boolean found = FindProperSize((ViewGroup) v);
                    foundValidSize = foundValidSize || found;
                }
                else {
                    // non-ViewGroup children are only logged
                    MyLog("AdFramework-IronSource:Banner:Non Viewgroup Item:" + v);
                }
            } 
            return foundValidSize;
        }

        /**
         * Each load replaces the current ad view, which is destroyed first. With an empty unit id
         * it returns early and leaves mBannerLoading unchanged.
         */
        private void loadBanner(){

            if(mBannerAdUnitId.isEmpty()) {
                return;
            }
            final Activity activity = Lifecycle.gActivity;

            if (mBannerAdView != null) {
                mBannerAdView.destroy();
                mBannerAdView = null;
            }

            // Clears the loading flag so a later request can retry once an activity exists.
            if ((activity == null) || activity.isDestroyed()) {
                mBannerLoading = false;
                return;
            }

            mBannerAdView = IronSourceBannerAdViewFactory.build(activity, mBannerAdUnitId);

            // The listener is set before loadAd so the load result is delivered to this delegate.
            mBannerAdView.setBannerListener(mBannerAdListener);
            MyLog("AdFramework-IronSource:Banner:requestBanner:loadBanner");
            mBannerAdView.loadAd();

        }

        /**
         * Guarded by mBannerLoading. Before init it only sets the flag, and lpInitSucceeded
         * performs the load.
         */
        private void requestBanner()
        {         
            if(!mBannerLoading) {

                mBannerLoading = true;
                if(mLPInitSuccess){
                    loadBanner();
                }

            }
        }

        /**
         * Runs its body only once and replays a banner request that arrived before init.
         */
        void lpInitSucceeded(){
         if(!mLPInitSuccess) {
                mLPInitSuccess = true;
                if(mBannerLoading) {
                    loadBanner();
                }
            }
        }
        

        /**
         * Written by FindProperSize and onLayoutChange, then used as the container size and as the
         * height reported to the controller.
         */
        int mCalculatedHeight = 0;
        int mCalculatedWidth = 0;
        /**
         * Listens on the shared banner container. It acts only when the height is positive and the
         * ad view is attached. It resizes the container to the measured size, centred, and reports
         * that height to the controller. For example, bounds of 1080x200 with no matching child
         * group give params of 1080x200.
         */
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom)
        {	
            int h = bottom - top;
            if(h > 0 && mBannerViewActive)
            {	
                MyLog("AdFramework-IronSource:Banner:Reported Height:" + h);

                // Recompute the size from the view hierarchy; fall back to the reported bounds.
                mCalculatedHeight = 0;
                mCalculatedWidth = 0;
                ViewGroup vg = (ViewGroup)v;
                if(FindProperSize(vg)) {
                    MyLog("AdFramework-IronSource:Banner:Recalculated Height:" + mCalculatedHeight);
                }   
                else
                {
                    mCalculatedHeight = h;
                    mCalculatedWidth = right - left;
                }
                LinearLayout.LayoutParams gravParams = new LinearLayout.LayoutParams(mCalculatedWidth, mCalculatedHeight);
                gravParams.gravity = Gravity.CENTER_HORIZONTAL;
                v.setLayoutParams(gravParams);
                onBannerAdShowing(true, mBannerAtTop, mCalculatedHeight);

            }
        }

        /**
         * setBannerPosition is called only when the requested side differs from this stored value,
         * which starts false, so a first showBanner(false) makes no call.
         */
        boolean mBannerAtTop;
        /**
         * Registers a lifecycle destroy handler and a layout listener on the shared banner
         * container. This happens each time a delegate is constructed.
         */
        MyBannerDelegate(String adUnitID) {
            mBannerAdUnitId = adUnitID;

            Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
                @Override
                public void onDestroy() {
                    // Detaches and destroys the view and resets the flags, so any later request
                    // starts from scratch. No bannerAdShowing(false) is reported here.
                    if (mBannerAdView != null) {
                        if (mBannerViewActive)
                        {
                            ADFBannerAdView.getBannerView().removeView(mBannerAdView);
                            mBannerViewActive = false;
                        }
                        mBannerAdView.destroy();
                        mBannerAdView = null;
                        mBannerLoading = false;
                    }
                    mBannerShouldShow = false;
                }
            }); 

            ADFBannerAdView.getBannerView().addOnLayoutChangeListener(this);
        }

        void cacheBanner(){		
            // mBannerLoading is not cleared on a successful load, so a loaded banner also blocks
            // this until hide, failure or destroy. An attached view blocks it too; a kept view that
            // is not attached is replaced by the new load.
            if (!mBannerViewActive && !mBannerLoading)
            {
                requestBanner();
            }
        }

        void hideBanner() {
            mBannerShouldShow = false;
            mBannerEnabled =false;
            // The ad view is kept after hiding, so a showBanner that comes before any cacheBanner
            // re-attaches it without a new load.
            if(mBannerViewActive) {		
                // Auto refresh is paused while detached, and updateBanner resumes it when the view
                // is attached again.
                mBannerAdView.pauseAutoRefresh();
                ADFBannerAdView.getBannerView().removeView(mBannerAdView);
                onBannerAdShowing(false, mBannerAtTop, 0);
                mBannerViewActive = false;
                // Clearing the loading flag re-enables cacheBanner, whose next load destroys and
                // replaces the kept view.
                mBannerLoading = false;
            }
        }

        void onBannerAdShowing(boolean showing, boolean isAtTop, int height) {
            MyLog("AdFramework-IronSource:Banner:onBannerAdShowing:" + (showing ? "Yes" : "No") + " with height:" + height); 
            // Passes the position and height through unchanged. hideBanner reports a height of 0.
            getController(IronSourceWrapper.this).bannerAdShowing(showing, isAtTop, height);
        }

        /**
         * With no ad view yet it requests one and returns; onAdLoaded then calls updateBanner,
         * which attaches it because mBannerShouldShow is already true. With a view already enabled
         * it does nothing.
         */
        void showBanner(boolean isAtTop) {
            mBannerShouldShow = true;

            if(mBannerAtTop != isAtTop) {
                ADFBannerAdView.setBannerPosition(isAtTop);
                mBannerAtTop = isAtTop;
            }

            if(mBannerAdView == null) {
                requestBanner();
                return;
            }

            if(!mBannerEnabled) {	
                updateBanner();	
            }

        }

        /**
         * Requires a non-null mBannerAdView; both callers only reach this once a view exists. It
         * hides the container, attaches the view at index 0 once, shows the container again and
         * resumes refresh.
         */
        void updateBanner() {
            if(mBannerShouldShow) {
                ADFBannerAdView.hideBannerView();
                if(!mBannerViewActive) {
                    mBannerViewActive = true;
                    FrameLayout.LayoutParams gravParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    gravParams.gravity = Gravity.CENTER_HORIZONTAL;
                    ADFBannerAdView.getBannerView().addView(mBannerAdView, 0, gravParams);
                }
                ADFBannerAdView.showBannerView();
                mBannerAdView.resumeAutoRefresh();
                mBannerEnabled = true;
            }
        }
        final IronSourceWrapper getWrapper() { 
            return IronSourceWrapper.this; 
        }
    };

    // object delegates
    MyInterstitialDelegate mInterstitialDelegate;
    /**
     * Created at field initialisation, while the other two delegates need ids and are built in the
     * constructor.
     */
    final MyRewardedVideoDelegate mRewardedVideoDelegate = new MyRewardedVideoDelegate();
    MyBannerDelegate mBannerDelegate;

    // delegate access
    static boolean isOutputToLog(IronSourceWrapper observer)
    {
        return observer.mOutputToLog;
    }

    /**
     * Static accessors that let the inner listeners reach the outer instance's private controller
     * and log flag.
     */
    static IronSourceAdNetwork getController(IronSourceWrapper i)
    {
        return i.mController;
    }

    // controller
    final private IronSourceAdNetwork mController;
    private final boolean mOutputToLog;

    /**
     * Building the wrapper also builds the banner delegate, which registers a destroy handler and
     * a layout listener on ADFBannerAdView.getBannerView() right away.
     */
    IronSourceWrapper(IronSourceAdNetwork controller, boolean outputToLog, String interstitialID, String bannerID){
        mController = controller;
        mOutputToLog = outputToLog;
        mInterstitialDelegate = new MyInterstitialDelegate(interstitialID);
        mBannerDelegate = new MyBannerDelegate(bannerID);
    }

    void MyLog(String message) { if (mOutputToLog) Log.i("FatApp", message); }

    /**
     * Used by the interstitial and banner delegates with LevelPlayAdInfo; ReportLegacyAdInfo does
     * the same for the rewarded path's AdInfo.
     */
    void ReportAdInfo(LevelPlayAdInfo adInfo, int objectType, int statusType, int failCode){
        mController.SetHaveAdInfo(objectType, statusType, adInfo.getAdNetwork(),adInfo.getInstanceId(),failCode);
    }
    void ReportLegacyAdInfo(AdInfo adInfo, int objectType, int statusType, int failCode){
        mController.SetHaveAdInfo(objectType, statusType, adInfo.getAdNetwork(),adInfo.getInstanceId(),failCode);
    }

    /**
     * Passed unchanged as the objectType argument of SetHaveAdInfo; the kAD_INFO_* values below
     * are passed as statusType.
     */
    private final int kAD_TYPE_REWARDED_VIDEO = 2;
    private final int kAD_TYPE_INTERSTITIAL = 4;
    private final int kAD_TYPE_BANNER = 6;

    private final int kAD_INFO_CLICKED = 1;
    private final int kAD_INFO_SHOW = 2;
    private final int kAD_INFO_SHOW_FAIL = 3;
    private final int kAD_INFO_REWARD = 4;
    private final int kAD_INFO_CLOSED = 10;

    // Interstitial
    public boolean canShowInterstitial(String tag){ 
        // The tag is passed as the placement name; returns true when that placement is not capped.
        return !IronSource.isInterstitialPlacementCapped(tag);
    }

    public void cacheInterstitial(){ 
        mInterstitialDelegate.requestInterstitial();
    }
    public boolean hasInterstitial(){ 
        return mInterstitialDelegate.hasInterstitial();
    }

    public void launchInterstitial(String name, String placement){
        mInterstitialDelegate.launchInterstitial(name,placement);
    }

    // RewardedVideo 
    public boolean canShowRewardedVideo(String tag) { 
        return !IronSource.isRewardedVideoPlacementCapped(tag);
    }

    public void cacheRewardedVideo(){
        // Does not start a load; it only reports availability again when a video is already
        // available.
        mRewardedVideoDelegate.requestAvailability();
    }

    public void launchRewardedVideoWithCurrency (String currency, String amount, String placement){
        mRewardedVideoDelegate.launchRewardedVideoWithCurrency(currency, amount,placement);
    }

    // OfferWall
    public void cacheOfferWall(){}
    /**
     * The offer wall and billing methods below have empty bodies.
     */
    public void showOfferWall(String name){}

    //Not used but required by an interface
    public void otherBillingResolution(int result){}
    public void checkVirtualCurrencyClient(String message){}
    public void playBillingResolution(int resultCode){}

    // banner
    void cacheBanner(){
        // The banner entry points are package-private, unlike the public interstitial and rewarded
        // methods.
        mBannerDelegate.cacheBanner();
    }
    void hideBanner(){
        mBannerDelegate.hideBanner();
    }
    void showBanner(boolean isAtTop){
        mBannerDelegate.showBanner(isAtTop);
    }
}
