/*
 * Sets up IronSource/LevelPlay mediation from a table of per-network parameter rows and forwards
 * banner, consent, test-suite and reachability calls to the SDK. init finds the "ironsource" row,
 * stores its index in the static AD_NETWORK_IRONSOURCE, and places an IronSourceWrapper in
 * mNetworkInterfaces at that index. It then reports STARTED, sets the user id, rewarded listener,
 * adapter debug and Facebook data-processing options, and calls LevelPlay.init, whose listener
 * reports SUCCEEDED or FAILED. It also registers a lifecycle actor that passes pause and resume to
 * IronSource. The banner methods reach the wrapper only through that array slot, guarded against
 * init not having run.
 */
package com.welletec.android.modules;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.facebook.ads.AdSettings;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayConfiguration;
import com.unity3d.mediation.LevelPlayInitError;
import com.unity3d.mediation.LevelPlayInitListener;
import com.unity3d.mediation.LevelPlayInitRequest;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public class IronSourceAdNetwork extends AdController {

	/**
	 * The row index of this network, shared statically; the >= 0 checks treat a negative value as
	 * "no ironsource row".
	 */
	public static int AD_NETWORK_IRONSOURCE;


	@Keep
	IronSourceAdNetwork() {
		super();
	}

	@Override
	void showNetworkStatus() {
		IntegrationHelper.validateIntegration(Lifecycle.gActivity);
	}

	@Keep
	@Override
	void init(String[][] networkParams, boolean testing) {
		// Sized to the row count, so the index findNetworkParams returns can be used directly as
		// the slot.
		mNetworkInterfaces = new AdNetwork[networkParams.length];

		int idx = findNetworkParams(networkParams, "ironsource");
		AD_NETWORK_IRONSOURCE = idx;

		if (idx >= 0) {
			// Fields read from the row: 1 app key, 2 banner ad unit id, 3 interstitial ad unit id,
			// 4 advertising id. The row needs at least five entries.
			String[] param = networkParams[idx];
			String appKey = param[1];
			String bannerAdUnitId = param[2];
			String interstitialAdUnitId = param[3];

			String idfa = param[4];	// ID for advertisers
			
			IronSourceWrapper wrapper = new IronSourceWrapper(
					this,
					testing,
					interstitialAdUnitId,
					bannerAdUnitId);
			mNetworkInterfaces[AD_NETWORK_IRONSOURCE] = wrapper;

			// On Amazon devices, when limit_ad_tracking reads 0, the advertising id from
			// Settings.Secure replaces the row's value. If the setting is absent, the default 2
			// keeps the row's value.
			if ("Amazon".equals(Build.MANUFACTURER)) {
				ContentResolver cr = Lifecycle.gApplicationContext.getContentResolver();
				if (Settings.Secure.getInt(cr, "limit_ad_tracking", 2) == 0) {
					idfa = Settings.Secure.getString(cr, "advertising_id");
				}
			}

			initStateResponse(AD_NETWORK_IRONSOURCE,
					kInitState_STARTED, appKey);

            // The user id is set only on Amazon devices, so elsewhere idfa goes unused.
            if ("Amazon".equals(Build.MANUFACTURER)) {
                IronSource.setUserId(idfa);
            }

			IronSource.setLevelPlayRewardedVideoListener(wrapper.mRewardedVideoDelegate.listener);

			IronSource.setAdaptersDebug(testing);

            // set up forbidding behavioural targeting for advertising
            if (mHaveCCPAConsent == 1) {
                AdSettings.setDataProcessingOptions(new String[]{});
            } else {
                AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
            }

			// Only interstitial and rewarded are passed as legacy formats; banners are not listed
			// here.
			List<LevelPlay.AdFormat> legacyAdFormats = Arrays.asList(
					LevelPlay.AdFormat.INTERSTITIAL,
					LevelPlay.AdFormat.REWARDED);

			LevelPlayInitRequest initRequest = new LevelPlayInitRequest.Builder(appKey)
					.withLegacyAdFormats(legacyAdFormats)
					.build();

			// On success the interstitial and banner delegates are enabled before SUCCEEDED is
			// reported.
			LevelPlayInitListener initListener = new LevelPlayInitListener() {

				@Override
				public void onInitFailed(@NonNull LevelPlayInitError error) {
					initStateResponse(AD_NETWORK_IRONSOURCE, kInitState_FAILED, error.getErrorMessage());
				}

				@Override
				public void onInitSuccess(@NonNull LevelPlayConfiguration configuration) {
					wrapper.mInterstitialDelegate.lpInitSucceeded();
					wrapper.mBannerDelegate.lpInitSucceeded();
					initStateResponse(AD_NETWORK_IRONSOURCE, kInitState_SUCCEEDED, "Succeeded");
				}
			};

			LevelPlay.init(Lifecycle.gActivity, initRequest, initListener);

			// Added once for each init that finds an ironsource row.
			Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
				@Override
				public void onPause() {
					super.onPause();
					IronSource.onPause(Lifecycle.gActivity);
				}

				@Override
				public void onResume() {
					super.onResume();
					IronSource.onResume(Lifecycle.gActivity);
				}
			});
		}
	}

	@Override
	void launchTestSuite() throws JSONException {
		IronSource.launchTestSuite(Lifecycle.gActivity);
	}

	@Override
	void setCCPAConsent(boolean consent) {
		// The value is inverted: consent true sets do_not_sell to "false".
		IronSource.setMetaData("do_not_sell", consent ? "false" : "true");
	}

	@Override
	void setGDPRConsent(boolean consent) {
		IronSource.setConsent(consent);
	}


	@Override
	void enableTestSuite() {
		IronSource.setMetaData("is_test_suite", "enable");
	}

	@Override
	void setListenToReachability(boolean listen) {
		IronSource.shouldTrackNetworkState(Lifecycle.gApplicationContext, listen);
	}

	/**
	 * Does nothing until init has created the array and the wrapper, nor when the params had no
	 * ironsource row.
	 */
	@Override
	void cacheBanner() {
		// Before init runs, AD_NETWORK_IRONSOURCE still holds the static default 0, so the array
		// null check is what stops early calls.
		if (mNetworkInterfaces != null && AD_NETWORK_IRONSOURCE >= 0) {
			if (mNetworkInterfaces[AD_NETWORK_IRONSOURCE] != null) {
				((IronSourceWrapper)mNetworkInterfaces[AD_NETWORK_IRONSOURCE]).cacheBanner();
			}
		}
	}

	@Override
	void showBanner(boolean top) {
		if (mNetworkInterfaces != null && AD_NETWORK_IRONSOURCE >= 0) {
			if (mNetworkInterfaces[AD_NETWORK_IRONSOURCE] != null) {
				((IronSourceWrapper)mNetworkInterfaces[AD_NETWORK_IRONSOURCE]).showBanner(top);
			}
		}
	}

	@Override
	void hideBanner() {
		if (mNetworkInterfaces != null && AD_NETWORK_IRONSOURCE >= 0) {
			if (mNetworkInterfaces[AD_NETWORK_IRONSOURCE] != null) {
				((IronSourceWrapper)mNetworkInterfaces[AD_NETWORK_IRONSOURCE]).hideBanner();
			}
		}
	}
	
}
