package com.welletec.android.library.viewmanager;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.GameHarness.engineGot;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Insets;
import android.opengl.GLSurfaceView;
import android.view.DisplayCutout;
import android.view.InsetsController;
import android.view.InsetsState;

import com.welletec.GameHarness;
import com.welletec.android.library.FatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The game view's renderer, called as the GL thread would. Audio resumes on the audio
 * thread, whose delayed posts a warm process loses, so one launch here.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkGLRendererTest {
	@Test
	public void surfaceAndFirstFrameReachTheEngineAndLetAudioResume() throws Exception {
		GameHarness game = GameHarness.launch();
		GLView view = (GLView) game.main.get().mViewManager.getChildAt(0);
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(view, "mRenderer");
		// A notch of 10 px at the top, as the window manager reports it.
		InsetsController insets = game.main.get().getWindow().getDecorView().getViewRootImpl().getInsetsController();
		InsetsState state = new InsetsState(insets.getState(), true);
		state.setDisplayCutout(new DisplayCutout(Insets.of(0, 10, 0, 0), null, null, null, null));
		insets.onStateChanged(state);
		GameHarness.step();
		int width = view.getWidth(), height = view.getHeight();

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, width, height);
		assertTrue(engineCalls().toString(), engineGot("onRenderSurfaceCreated()"));
		// Portrait: the top inset is raised to a twentieth of the height.
		assertTrue(engineCalls().toString(),
				engineGot("onRenderSurfaceChanged(" + width + ", " + height + ", " + height / 20 + ", 0, 0, 0)"));

		GameHarness.runUntil(() -> FatApp.gAppState.mAudioReady);
		assertFalse(ReflectionHelpers.<Boolean>getField(FatApp.gAudioResourceThread, "mAudioResumed"));
		renderer.onDrawFrame(null);
		assertTrue(FatApp.gAppState.mFrameDrawn);
		GameHarness.runUntil(() -> ReflectionHelpers.<Boolean>getField(FatApp.gAudioResourceThread, "mAudioResumed"));
		assertTrue(engineGot("mainThreadUpdate()"));

		// The engine reports its rendering ready; the main thread hears of it while the game is ready.
		ReflectionHelpers.callStaticMethod(Class.forName("com.welletec.android.library.NativeGateway"),
				"postRenderingInitialisedOnMainThread", ReflectionHelpers.ClassParameter.from(boolean.class, true));
		GameHarness.runUntil(() -> engineGot("mainThreadOnInitialisation(true)"));
	}
}
