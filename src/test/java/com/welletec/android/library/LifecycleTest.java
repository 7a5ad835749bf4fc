/*
 * Drives the launched game's main activity through focus, pause, stop, restart, save and restore,
 * and checks two listeners against it. One is a recording actor added late to Lifecycle.gActors,
 * which must first replay every state already reached. The other is the engine calls the harness
 * logs, narrowed to pause/resume and music permission. Audio focus is switched on by calling the
 * private FatApp.requestAudioFocus through reflection, because resume reports music to the engine
 * only after that.
 */
package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import com.welletec.GameHarness;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.RecordingActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
	/** The engine calls since the last look, with the pause/resume and music ones only. */
	private static String engineSaid() {
		// Keeps only the two kinds of call and renames their prefixes, so expectations read as
		// game(...) and music(...).
		String said = engineCalls().stream()
				.filter(call -> call.startsWith("mainThreadPauseResume") || call.startsWith("inputMusicAllowed"))
				.map(call -> call.replace("mainThreadPauseResume", "game").replace("inputMusicAllowed", "music"))
				.toList().toString();
		// Clearing the log makes the next call report only newer engine calls; the first call
		// after launch exists just to discard the launch's own calls.
		ShadowLog.clear();
		return said;
	}

	@Test
	public void actorsAndTheEngineFollowTheActivity() throws Exception {
		GameHarness game = GameHarness.launch();
		engineSaid();
		// An actor added once the game runs, as billing, Facebook, video and ads are, catches up.
		RecordingActor actor = new RecordingActor();
		Lifecycle.gActors.addActor(actor);
		assertEquals("[create, start, resume, focus true]", actor.take());

		game.main.windowFocusChanged(false).windowFocusChanged(true);
		assertEquals("[game(false), game(true)]", engineSaid());
		// Audio focus is asked for on resume only once the game wanted it.
		game.main.pause().resume();
		assertEquals("[game(false), game(true)]", engineSaid());
		Method requestAudioFocus = FatApp.class.getDeclaredMethod("requestAudioFocus", boolean.class);
		requestAudioFocus.setAccessible(true);
		// A static method, so invoke takes null as its receiver; true asks for focus as the game
		// would.
		requestAudioFocus.invoke(null, true);
		GameHarness.step();
		assertEquals("[music(true)]", engineSaid());
		ShadowAudioManager audio = shadowOf((AudioManager) Lifecycle.gApplicationContext.getSystemService(Context.AUDIO_SERVICE));
		game.main.pause();
		// Pausing gives up focus through the same listener object that FatApp holds.
		assertSame(FatApp.gAudioFocus, audio.getLastAbandonedAudioFocusListener());
		game.main.stop().restart().resume();
		// Music is reported again on resume because the game asked for focus earlier.
		assertEquals("[game(false), game(true), music(true)]", engineSaid());
		Bundle saved = new Bundle();
		game.main.saveInstanceState(saved).restoreInstanceState(saved);
		assertEquals("[focus false, focus true, pause, resume, pause, stop, restart, start, resume, save, restore]", actor.take());

		game.finish();
		assertEquals("[pause, stop, destroy]", actor.take());
		// Finishing lets the game thread fall back to Initialised, after which the game's request
		// for audio focus has been cleared.
		GameHarness.runUntil(() -> FatApp.gGameThread.mCurrentRunLevel == FatAppGameThread.RunLevel_Initialised);
		assertFalse(FatApp.gGameRequestedAudioFocus);
	}
}
