// Stand-in for Unity LevelPlay's LevelPlayAdSize: not the real library; the banner size the app
// asks for.
package com.unity3d.mediation;

public enum LevelPlayAdSize {
	BANNER
}
