package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FatAppGameThreadTest {
	private final List<String> steps = Collections.synchronizedList(new ArrayList<>());
	private FatAppGameThread thread;

	/** Lets the game thread and then the main looper work until the steps hold the expected ones. */
	private void expect(String expected) throws InterruptedException {
		for (int i = 0; i < 500 && steps.size() < expected.split(",").length; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, String.join(",", steps));
		steps.clear();
	}

	@Test
	public void runLevelsStepOneAtATime() throws InterruptedException {
		FatApp.gMainThreadHandler = new FatApp.MainThreadHandler();
		thread = new FatAppGameThread(() -> thread.readyForInitialization());
		thread.mOneTimeInitRunnable = () -> steps.add("init");
		thread.mInitialisedToReadyRunnable = () -> steps.add("up");
		thread.mReadyToInitialisedRunnable = () -> steps.add("down");
		thread.runOnMainThreadWhenInitialised(() -> steps.add("main initialised"));
		thread.runOnMainThreadWhenReady(() -> steps.add("main ready"));
		// Ready asked for before the thread runs: it passes through Initialised.
		thread.requestRunLevel(FatAppGameThread.RunLevel_Ready);
		thread.start();
		expect("init,up,main initialised,main ready");
		assertEquals(FatAppGameThread.RunLevel_Ready, thread.mCurrentRunLevel);

		thread.requestRunLevel(FatAppGameThread.RunLevel_Initialised);
		expect("down");
		assertEquals(FatAppGameThread.RunLevel_Initialised, thread.mCurrentRunLevel);
		// Out of Ready, a readiness callback waits for the next Ready.
		thread.runOnMainThreadWhenReady(() -> steps.add("main ready again"));
		thread.requestRunLevel(FatAppGameThread.RunLevel_Ready);
		expect("up,main ready again");

		// Ready left again before the main thread got to the callback: it is dropped.
		thread.requestRunLevel(FatAppGameThread.RunLevel_Initialised);
		expect("down");
		thread.runOnMainThreadWhenReady(() -> steps.add("stale"));
		thread.requestRunLevel(FatAppGameThread.RunLevel_Ready);
		while (!steps.contains("up")) {
			Thread.sleep(10);
		}
		thread.requestRunLevel(FatAppGameThread.RunLevel_Initialised);
		while (!steps.contains("down")) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		expect("up,down");
		thread.mHandler.getLooper().quitSafely();
	}
}
