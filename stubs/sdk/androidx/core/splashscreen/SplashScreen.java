// Stand-in for AndroidX Core's SplashScreen: not the real library; installing it does nothing, the
// activity keeps its own theme and draws as usual.
package androidx.core.splashscreen;

import android.app.Activity;

public final class SplashScreen {
	private SplashScreen() {
	}

	public static SplashScreen installSplashScreen(Activity activity) {
		return new SplashScreen();
	}
}
