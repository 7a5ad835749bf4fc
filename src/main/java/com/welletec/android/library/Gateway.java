package com.welletec.android.library;

import android.content.Context;
import android.os.Looper;

/**
 * The Java side of the gateway between the activity and the game engine. The live main activity
 * is held by an ActivityHandle on the main looper, so events queued for one activity are dropped
 * once it is gone. The native methods are implemented by the engine.
 */
public class Gateway {

	private static final ActivityHandle gActivityHandle = new ActivityHandle(Looper.getMainLooper());

	private Gateway() {
	}

	public static MainActivity getActivity() {
		return gActivityHandle.get();
	}

	static void onActivityCreate(MainActivity activity) {
		gActivityHandle.set(activity);
	}

	static void onActivityDestroy() {
		gActivityHandle.reset();
	}

	/**
	 * Runs r on the main thread, as long as the current activity is still live then. Without an
	 * activity, r is dropped.
	 */
	public static void queueEvent(Runnable r) {
		gActivityHandle.queueEvent(r);
	}

	// Engine entry points.

	public static native void inputBackButtonPress(double uptimeSeconds);

	public static native void inputLocalNotificationAction(String tag, String identifier, boolean launched);

	public static native void inputMusicAllowed(boolean allowed);

	public static native void inputOnlineStatus(boolean available, boolean wifiOrEthernet);

	public static native void inputOptionsButtonPress(double uptimeSeconds);

	public static native void inputResponseToAskForReview(int response);

	public static native void inputTouchEvent(double time, int action, int pointerId, float x, float y, float pressure, float size);

	public static native void mainThreadOnInitialisation(boolean success);

	public static native void mainThreadPauseResume(boolean resume);

	public static native void mainThreadUpdate();

	public static native void nativeActivityCreate(Class<?> gateway, Context context);

	public static native void nativeActivityDestroy();

	public static native boolean onRenderDrawFrame();

	public static native void onRenderSurfaceChanged(int pixelWidth, int pixelHeight, int pixelsAbove, int pixelsLeft, int pixelsBelow, int pixelsRight);

	public static native void onRenderSurfaceCreated();
}
