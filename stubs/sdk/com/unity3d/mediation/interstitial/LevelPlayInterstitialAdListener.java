// Stand-in for Unity LevelPlay's LevelPlayInterstitialAdListener: not the real library; the
// interstitial events the app listens to.
package com.unity3d.mediation.interstitial;

import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

public interface LevelPlayInterstitialAdListener {

	void onAdLoaded(LevelPlayAdInfo adInfo);

	void onAdLoadFailed(LevelPlayAdError error);

	void onAdDisplayed(LevelPlayAdInfo adInfo);

	void onAdDisplayFailed(LevelPlayAdError error, LevelPlayAdInfo adInfo);

	void onAdClicked(LevelPlayAdInfo adInfo);

	void onAdClosed(LevelPlayAdInfo adInfo);
}
