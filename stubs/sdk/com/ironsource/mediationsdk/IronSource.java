// Stand-in for the ironSource mediation SDK's IronSource: not the real library; no ad network is
// reached, so rewarded video is never available, and what the app sets is kept for tests to read.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public class IronSource {

	/** The error code of a show with no ad to show. */
	public static final int NO_ADS_TO_SHOW = 1;

	// The last values the app set; nothing is sent anywhere.
	public static String userId;
	public static boolean adaptersDebug;
	public static Boolean consent;
	public static final Map<String, String> metaData = new HashMap<>();
	public static boolean trackNetworkState;
	public static boolean paused;

	private static LevelPlayRewardedVideoListener sRewardedVideoListener;

	public static void setUserId(String id) {
		userId = id;
	}

	public static void setAdaptersDebug(boolean enabled) {
		adaptersDebug = enabled;
	}

	public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
		sRewardedVideoListener = listener;
	}

	public static void setConsent(boolean hasConsent) {
		consent = hasConsent;
	}

	public static void setMetaData(String key, String value) {
		synchronized (metaData) {
			metaData.put(key, value);
		}
	}

	public static void shouldTrackNetworkState(Context context, boolean track) {
		trackNetworkState = track;
	}

	public static void onPause(Activity activity) {
		paused = true;
	}

	public static void onResume(Activity activity) {
		paused = false;
	}

	public static void launchTestSuite(Activity activity) {
		Log.i("IronSource", "launchTestSuite: the stand-in SDK has no test suite to show");
	}

	public static boolean isInterstitialPlacementCapped(String placementName) {
		return false;
	}

	public static boolean isRewardedVideoPlacementCapped(String placementName) {
		return false;
	}

	public static boolean isRewardedVideoAvailable() {
		return false;
	}

	public static void showRewardedVideo() {
		showRewardedVideo(null);
	}

	/** There is never an ad, so the listener hears of a failed show from the main looper. */
	public static void showRewardedVideo(String placementName) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (sRewardedVideoListener != null) {
				sRewardedVideoListener.onAdShowFailed(new IronSourceError(NO_ADS_TO_SHOW, "No ads to show"), new AdInfo("", ""));
			}
		});
	}
}
