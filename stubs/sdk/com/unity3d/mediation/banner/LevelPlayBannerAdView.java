// Stand-in for Unity LevelPlay's LevelPlayBannerAdView: not the real library; a plain, empty view
// in which no ad ever loads.
package com.unity3d.mediation.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdSize;

public class LevelPlayBannerAdView extends FrameLayout {

	private final String mAdUnitId;
	private LevelPlayAdSize mAdSize;
	private LevelPlayBannerAdViewListener mListener;

	public LevelPlayBannerAdView(Context context, String adUnitId) {
		super(context);
		mAdUnitId = adUnitId;
	}

	public void setAdSize(LevelPlayAdSize adSize) {
		mAdSize = adSize;
	}

	public void setBannerListener(LevelPlayBannerAdViewListener listener) {
		mListener = listener;
	}

	/** No network fills it: the listener hears of the failure from the main looper. */
	public void loadAd() {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mListener != null) {
				mListener.onAdLoadFailed(new LevelPlayAdError(LevelPlayAdError.NO_FILL, "No fill for banner " + mAdUnitId + " (" + mAdSize + ")"));
			}
		});
	}

	/** Nothing is shown, so there is nothing to refresh. */
	public void pauseAutoRefresh() {
	}

	public void resumeAutoRefresh() {
	}

	/** The listener hears nothing more. */
	public void destroy() {
		mListener = null;
	}
}
