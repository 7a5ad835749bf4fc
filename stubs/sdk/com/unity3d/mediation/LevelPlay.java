// Stand-in for Unity LevelPlay's LevelPlay: not the real library; init has no server to ask and
// succeeds.
package com.unity3d.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LevelPlay {

	public enum AdFormat {
		INTERSTITIAL,
		REWARDED
	}

	/** The listener hears of the success from the main looper. */
	public static void init(Activity activity, LevelPlayInitRequest initRequest, LevelPlayInitListener listener) {
		new Handler(Looper.getMainLooper()).post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
	}
}
