/*
 * Tests two things the running game reacts to. One is the audio resource failure dialog, shown
 * once until the activity resumes again. The other is the low battery broadcast, followed through
 * the mainThreadPauseResume calls in the engine log. Each test launches its own game and finishes
 * it afterwards.
 */
package com.welletec.android.library.viewmanager;

import static com.welletec.GameHarness.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.welletec.GameHarness;
import com.welletec.android.library.FatApp;
import com.welletec.android.quarterback16.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The audio resource warning and the low battery broadcast while the game runs. */
@RunWith(RobolectricTestRunner.class)
public class GameViewControllerTest {
	private GameHarness game;

	@Before
	public void launch() {
		game = GameHarness.launch();
	}

	@After
	public void finish() {
		game.finish();
	}

	private static List<String> pauseResumes() {
		return engineCalls().stream().filter(c -> c.startsWith("mainThreadPauseResume")).collect(Collectors.toList());
	}

	private static void batteryLow() {
		// The broadcast is only delivered once the main looper is stepped.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		GameHarness.step();
	}

	@Test
	public void anAudioResourceFailureIsShownOncePerResume() {
		// Set straight on the app-wide state, so the finally block clears it again for the tests
		// after this one.
		FatApp.gAppState.mAudioResourceFailure = true;
		try {
			// This only posts the update; the step runs it and brings the dialog up.
			FatApp.gMainThreadHandler.postStateUpdate();
			GameHarness.step();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(dialog.isShowing());
			assertEquals(game.main.get().getText(R.string.lack_of_audio_resources_title), shadowOf(dialog).getTitle());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// After the dialog is confirmed, a further update in the same resume shows no new
			// dialog: the latest is still the first one.
			FatApp.gMainThreadHandler.postStateUpdate();
			GameHarness.step();
			assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

			// A pause and resume with the flag still set brings a fresh dialog up, without another
			// posted update.
			game.main.pause().resume();
			GameHarness.step();
			assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			FatApp.gAppState.mAudioResourceFailure = false;
			// Closes the dialog that the resume left showing.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	@Test
	public void lowBatteryPausesAndResumesTheRunningGame() {
		batteryLow();
		// The log must hold exactly these three calls, in this order.
		assertEquals(Arrays.asList("mainThreadPauseResume(true)", "mainThreadPauseResume(false)",
				"mainThreadPauseResume(true)"), pauseResumes());
	}

	@Test
	public void lowBatteryLeavesAGamePausedByLostFocusAlone() {
		game.main.windowFocusChanged(false);
		batteryLow();
		game.main.windowFocusChanged(true);
		// The log must match the running case exactly, even though focus was lost before the
		// broadcast and regained after it.
		assertEquals(Arrays.asList("mainThreadPauseResume(true)", "mainThreadPauseResume(false)",
				"mainThreadPauseResume(true)"), pauseResumes());
	}
}
