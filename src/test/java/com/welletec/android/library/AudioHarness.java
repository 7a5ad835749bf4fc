package com.welletec.android.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * What the audio and video tests do as the engine and the GL thread would, once the game has been
 * launched (GameHarness.launch()), and the audio resource thread's 20 ms ticks on the fake clock.
 */
public final class AudioHarness {
	private AudioHarness() {
	}

	/** Runs a call of the engine's on the game thread and waits for its answer. */
	public static <T> T engine(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		FatApp.gGameThread.mHandler.post(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	/** Waits until the audio resource thread has run what is due, then runs what it posted to the main thread. */
	public static void settle() throws Exception {
		FutureTask<Void> task = new FutureTask<>(() -> {}, null);
		FatApp.gAudioResourceThread.mHandler.post(task);
		task.get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One tick of the audio resource thread: the clock 20 ms on. */
	public static void tick() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		settle();
	}

	/** Draws one frame with the game view's renderer, as the GL thread does. */
	public static void drawFrame(Activity activity) throws Exception {
		GLSurfaceView view = find(activity.getWindow().getDecorView());
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		renderer.onDrawFrame(null);
		shadowOf(Looper.getMainLooper()).idle();
		settle();
	}

	private static GLSurfaceView find(View view) {
		if (view instanceof GLSurfaceView) {
			return (GLSurfaceView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GLSurfaceView found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
