package com.welletec.android.library.audiostub;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.android.library.AudioHarness.drawFrame;
import static com.welletec.android.library.AudioHarness.engine;
import static com.welletec.android.library.AudioHarness.settle;
import static com.welletec.android.library.AudioHarness.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.welletec.GameHarness;
import com.welletec.android.library.FatApp;
import com.welletec.android.library.MusicInterface;
import com.welletec.android.library.opensl.OpenSLSoundPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AudioResourceThreadTest {
	/** The pool's calls to the engine since the mark, timestamps left off. */
	private static List<String> since(int mark) {
		return engineCalls().stream().skip(mark).filter(c -> c.startsWith("native") && !c.startsWith("nativePoll"))
				.map(c -> c.replaceAll("^(native(ClosePlayer|PauseAudio|ResumeAudio)\\(.*), \\d+\\)$", "$1)")).collect(Collectors.toList());
	}

	@Test
	public void poolsSettleOneStepPerTickAndFollowAudioPauseResume() throws Exception {
		GameHarness game = GameHarness.launch();
		int mark = engineCalls().size();
		OpenSLSoundPool sound = (OpenSLSoundPool) engine(() -> OpenSLSoundPool.init(new int[] {2, 8, 4, 44100}));
		engine(() -> {
			MusicInterface.init(new int[] {1, 1});
			return null;
		});
		MusicResourcePool music = MusicInterface.gResourcePool;
		settle();
		mark++; // nativeConstruct
		// A tick is one step of the first pool not yet up: the session, the first player, the second
		// player, then up.
		List<String> opened = Arrays.asList("nativeOpenSession(0)", "nativeOpenPlayer(0, 0)", "nativeOpenPlayer(0, 1)");
		assertEquals(opened.subList(0, 1), since(mark));
		tick();
		assertEquals(opened.subList(0, 2), since(mark));
		tick();
		assertEquals(opened, since(mark));
		assertEquals(AudioResourcePool.STATE_DOWN, sound.mState);
		tick();
		// The sound pool is up; only now is the music pool stepped: one player, then up.
		assertEquals(AudioResourcePool.STATE_UP, sound.mState);
		assertEquals(AudioResourcePool.STATE_DOWN, music.mNextState);
		tick();
		assertEquals(AudioResourcePool.STATE_DOWN, music.mState);
		tick();
		assertEquals(AudioResourcePool.STATE_UP, music.mState);
		assertEquals(opened, since(mark));

		// Audio resumes after the first frame: every pool hears it.
		mark = engineCalls().size();
		drawFrame(game.main.get());
		assertEquals(Arrays.asList("nativeResumeAudio(0)"), since(mark));

		// A pool shut down while up is paused, stepped down a tick at a time, then destroyed.
		mark = engineCalls().size();
		engine(() -> {
			OpenSLSoundPool.shutdown(sound);
			return null;
		});
		settle();
		List<String> dropped = Arrays.asList("nativePauseAudio(0)", "nativeClosePlayer(0, 0)", "nativeClosePlayer(0, 1)",
				"nativeCloseSession(0)", "nativeDestroy(0)");
		assertEquals(dropped.subList(0, 1), since(mark));
		tick();
		assertEquals(dropped.subList(0, 2), since(mark));
		tick();
		assertEquals(dropped.subList(0, 3), since(mark));
		tick();
		assertEquals(dropped, since(mark));

		// The activity paused: the music pool is brought down.
		game.main.pause();
		GameHarness.runUntil(() -> music.mState == AudioResourcePool.STATE_DOWN && music.mNextState == AudioResourcePool.STATE_DOWN);

		// With no pool left, audio is ready while the activity is resumed and not once it pauses.
		engine(() -> {
			MusicInterface.shutdown();
			return null;
		});
		tick(); // the thread's own last step down
		game.main.resume();
		GameHarness.runUntil(() -> FatApp.gAppState.mAudioReady);
		game.main.pause();
		settle();
		assertFalse(FatApp.gAppState.mAudioReady);
	}
}
