/*
 * Tests that touches on the game view reach the engine only when the renderer draws a frame, in
 * the order they came. Each test gets a fresh launch and ends it in finish. touch builds and sends
 * one event, sent spells out the engine call expected for one pointer, and touches filters the
 * engine log down to those calls. Downs that come before the surface has a size, or that land at
 * the top and bottom edges, are refused, and with multi-touch off only the first pointer gets
 * through.
 */
package com.welletec.android.library.viewmanager;

import static com.welletec.GameHarness.engineCalls;
import static org.junit.Assert.assertEquals;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.GameHarness;
import com.welletec.android.library.FatApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Touches on the game view, queued and flushed by the renderer's frames to the engine. */
@RunWith(RobolectricTestRunner.class)
public class GLViewTest {
	/**
	 * All three are set again by launch before each test.
	 */
	private GameHarness game;
	private GLView view;
	private GLSurfaceView.Renderer renderer;

	@Before
	public void launch() {
		game = GameHarness.launch();
		view = (GLView) game.main.get().mViewManager.getChildAt(0);
		// Taken from the view's private field so the tests can call the renderer's callbacks
		// directly, as the GL thread would.
		renderer = ReflectionHelpers.getField(view, "mRenderer");
	}

	@After
	public void finish() {
		game.finish();
	}

	/** One event with a pointer per y (ids 0, 1, ...) at x 10. */
	private void touch(int action, float... ys) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[ys.length];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ys.length];
		for (int i = 0; i < ys.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = 10;
			at[i].y = ys[i];
			at[i].pressure = 1;
			at[i].size = 1;
		}
		// Down time 1000 ms and event time 1500 ms. The engine gets the event time in seconds,
		// hence the 1.5 in sent, and pressure and size 1 come out as 1.0.
		MotionEvent e = MotionEvent.obtain(1000, 1500, action, ys.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}

	private static String sent(int action, int id, float y) {
		// The action is MotionEvent's code (0 down, 1 up, 2 move), so sent(2, 0, 120) is pointer 0
		// moving to y 120 at x 10.
		return "inputTouchEvent(1.5, " + action + ", " + id + ", 10.0, " + y + ", 1.0, 1.0)";
	}

	private static List<String> touches() {
		return engineCalls().stream().filter(c -> c.startsWith("inputTouchEvent")).collect(Collectors.toList());
	}

	@Test
	public void touchesAreQueuedAndFlushedOnEachFrame() {
		// The surface size has to come before the downs, or they are refused.
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		touch(MotionEvent.ACTION_DOWN, 100);
		touch(MotionEvent.ACTION_MOVE, 120);
		touch(MotionEvent.ACTION_UP, 130);
		assertEquals(List.of(), touches());
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList(sent(0, 0, 100), sent(2, 0, 120), sent(1, 0, 130)), touches());
	}

	@Test
	public void downsBeforeTheSurfaceSizeAndAtItsTopAndBottomEdgesAreRefused() {
		int height = view.getHeight();
		touch(MotionEvent.ACTION_DOWN, 100);
		// This down came before any surface size, so the frame sends nothing for it.
		renderer.onDrawFrame(null);
		renderer.onSurfaceChanged(null, view.getWidth(), height);
		// A refused down takes its up with it.
		for (float y : new float[] { 1.5f, 2, height - 3, height - 3.5f }) {
			// Of these, the downs at 1.5 and height - 3 are refused, and those at 2 and height -
			// 3.5 are kept.
			touch(MotionEvent.ACTION_DOWN, y);
			touch(MotionEvent.ACTION_UP, y);
		}
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList(sent(0, 0, 2), sent(1, 0, 2), sent(0, 0, height - 3.5f), sent(1, 0, height - 3.5f)),
				touches());
	}

	@Test
	public void withMultiTouchOffOnlyTheFirstPointerReachesTheEngine() {
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		// ACTION_POINTER_DOWN (5) with pointer index 1 shifted in by ACTION_POINTER_INDEX_SHIFT
		// (8): 5 | 256 = 261.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// Multi-touch is app-wide, so the finally block switches it back on.
		FatApp.SetMultiTouchEnabled(false);
		try {
			touch(MotionEvent.ACTION_DOWN, 100);
			touch(secondDown, 100, 200);
			touch(MotionEvent.ACTION_MOVE, 110, 210);
			renderer.onDrawFrame(null);
			// The second pointer's down and its move to 210 are dropped, leaving only pointer 0's
			// down and its move to 110.
			assertEquals(Arrays.asList(sent(0, 0, 100), sent(2, 0, 110)), touches());
		} finally {
			FatApp.SetMultiTouchEnabled(true);
		}
		touch(secondDown, 110, 220);
		renderer.onDrawFrame(null);
		// With multi-touch on again, a new second down gets through as id 1. It is entry 2, after
		// the two kept earlier.
		assertEquals(sent(0, 1, 220), touches().get(2));
	}
}
