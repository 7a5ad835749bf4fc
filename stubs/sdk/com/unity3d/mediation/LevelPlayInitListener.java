// Stand-in for Unity LevelPlay's LevelPlayInitListener: not the real library; hears how init ended.
package com.unity3d.mediation;

public interface LevelPlayInitListener {

	void onInitFailed(LevelPlayInitError error);

	void onInitSuccess(LevelPlayConfiguration configuration);
}
