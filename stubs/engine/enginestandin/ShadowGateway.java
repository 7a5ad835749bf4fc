// Stands in for the native game engine (the game's logic is a native library that is not here): the
// natives of com.welletec.android.library.Gateway, logged under the tag "Engine". A frame is always
// drawn; the rest return nothing.
package enginestandin;

import android.content.Context;

import com.welletec.android.library.Gateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Gateway.class, isInAndroidSdk = false)
public class ShadowGateway {
	@Implementation
	protected static void inputBackButtonPress(double time) {
		Engine.log("inputBackButtonPress", time);
	}

	@Implementation
	protected static void inputLocalNotificationAction(String tag, String id, boolean launched) {
		Engine.log("inputLocalNotificationAction", tag, id, launched);
	}

	@Implementation
	protected static void inputMusicAllowed(boolean allowed) {
		Engine.log("inputMusicAllowed", allowed);
	}

	@Implementation
	protected static void inputOnlineStatus(boolean available, boolean wifiOrEthernet) {
		Engine.log("inputOnlineStatus", available, wifiOrEthernet);
	}

	@Implementation
	protected static void inputOptionsButtonPress(double time) {
		Engine.log("inputOptionsButtonPress", time);
	}

	@Implementation
	protected static void inputResponseToAskForReview(int response) {
		Engine.log("inputResponseToAskForReview", response);
	}

	@Implementation
	protected static void inputTouchEvent(double time, int action, int pointerId, float x, float y,
			float pressure, float size) {
		Engine.log("inputTouchEvent", time, action, pointerId, x, y, pressure, size);
	}

	@Implementation
	protected static void mainThreadOnInitialisation(boolean initialised) {
		Engine.log("mainThreadOnInitialisation", initialised);
	}

	@Implementation
	protected static void mainThreadPauseResume(boolean resume) {
		Engine.log("mainThreadPauseResume", resume);
	}

	@Implementation
	protected static void mainThreadUpdate() {
		Engine.log("mainThreadUpdate");
	}

	@Implementation
	protected static void nativeActivityCreate(Class<?> gateway, Context context) {
		Engine.log("nativeActivityCreate", gateway, context);
	}

	@Implementation
	protected static void nativeActivityDestroy() {
		Engine.log("nativeActivityDestroy");
	}

	@Implementation
	protected static boolean onRenderDrawFrame() {
		Engine.log("onRenderDrawFrame");
		return true;
	}

	/**
	 * The log line lists the six values in call order, so a surface of 1080 by 1920 with 96 pixels
	 * above logs as onRenderSurfaceChanged(1080, 1920, 96, 0, 0, 0), the exact string the renderer
	 * test matches.
	 */
	@Implementation
	protected static void onRenderSurfaceChanged(int pixelWidth, int pixelHeight, int pixelsAbove, int pixelsLeft,
			int pixelsBelow, int pixelsRight) {
		Engine.log("onRenderSurfaceChanged", pixelWidth, pixelHeight, pixelsAbove, pixelsLeft, pixelsBelow,
				pixelsRight);
	}

	@Implementation
	protected static void onRenderSurfaceCreated() {
		Engine.log("onRenderSurfaceCreated");
	}
}
