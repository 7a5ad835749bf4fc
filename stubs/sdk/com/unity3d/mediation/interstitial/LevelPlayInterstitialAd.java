// Stand-in for Unity LevelPlay's LevelPlayInterstitialAd: not the real library; no network fills
// it, so loads fail, it is never ready and a show fails.
package com.unity3d.mediation.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public class LevelPlayInterstitialAd {

	private final String mAdUnitId;
	private LevelPlayInterstitialAdListener mListener;

	public LevelPlayInterstitialAd(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setListener(LevelPlayInterstitialAdListener listener) {
		mListener = listener;
	}

	/** The listener hears of the failure from the main looper. */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) {
				mListener.onAdLoadFailed(new LevelPlayAdError(LevelPlayAdError.NO_FILL, "No fill for interstitial " + mAdUnitId));
			}
		});
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd(Activity activity) {
		showAd(activity, null);
	}

	/** There is never an ad, so the listener hears of a failed show from the main looper. */
	public void showAd(Activity activity, String placementName) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) {
				mListener.onAdDisplayFailed(new LevelPlayAdError(LevelPlayAdError.NO_AD_TO_SHOW, "No ad to show for interstitial " + mAdUnitId),
						new LevelPlayAdInfo("", ""));
			}
		});
	}
}
