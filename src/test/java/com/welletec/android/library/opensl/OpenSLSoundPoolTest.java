package com.welletec.android.library.opensl;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.GameHarness.engineGot;
import static com.welletec.android.library.AudioHarness.drawFrame;
import static com.welletec.android.library.AudioHarness.engine;
import static com.welletec.android.library.AudioHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpenSLSoundPoolTest {
	private static boolean engineGotStart(String call) {
		return engineCalls().stream().anyMatch(c -> c.startsWith(call));
	}

	@Test
	public void soundPoolFollowsAudioResumeAndPause() throws Exception {
		GameHarness game = GameHarness.launch();
		drawFrame(game.main.get());

		// players 2, buffers 8, sources 4, 44100 Hz
		OpenSLSoundPool pool = (OpenSLSoundPool) engine(() -> OpenSLSoundPool.init(new int[] {2, 8, 4, 44100}));
		settle();
		assertTrue(engineGot("nativeConstruct(2, 8, 4, 44100)"));
		// Audio is already resumed: the pool is resumed when it joins, and brought up.
		assertTrue(engineGotStart("nativeResumeAudio(0, "));
		GameHarness.runUntil(() -> engineGot("nativeOpenPlayer(0, 1)") && engineGotStart("nativePoll(0, "));
		assertTrue(engineGot("nativeOpenSession(0)"));

		// Ids handed to the engine are its mixer's indices plus one, and go back less one.
		int source = engine(pool::generateSource);
		int buffer = engine(pool::generateBuffer);
		assertEquals(2, source);
		assertEquals(3, buffer);
		engine(() -> {
			pool.bufferData(buffer, true, 16, 1234L);
			pool.sourceBuffer(source, buffer);
			pool.setVolume(source, 0.5f);
			pool.play(source);
			return null;
		});
		assertTrue(engineGot("nativeBufferData(0, 2, true, 16, 1234)"));
		assertTrue(engineGot("nativeSourceBuffer(0, 1, 2)"));
		assertTrue(engineGot("nativeSetVolume(0, 1, 0.5)"));
		assertTrue(engineGot("nativePlay(0, 1)"));

		// The activity paused: audio paused, then the players and the session closed.
		game.main.pause();
		GameHarness.runUntil(() -> engineGot("nativeCloseSession(0)"));
		assertTrue(engineGotStart("nativePauseAudio(0, "));
		assertTrue(engineGotStart("nativeClosePlayer(0, 0, ") && engineGotStart("nativeClosePlayer(0, 1, "));

		engine(() -> {
			OpenSLSoundPool.shutdown(pool);
			return null;
		});
		GameHarness.runUntil(() -> engineGot("nativeDestroy(0)"));
	}
}
