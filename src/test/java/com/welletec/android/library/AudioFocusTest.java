/*
 * Each test launches the game, makes the engine's focus request by reflection, and waits until the
 * engine has heard music allowed once. It then drives the listener that the Robolectric audio
 * shadow recorded and compares the order of the engine's inputMusicAllowed arguments. After each
 * test the main activity is torn down and the test waits for nativeActivityDestroy.
 */
package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.GameHarness.engineGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import com.welletec.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The engine asks for audio focus; focus changes reach the engine as music allowed or not. */
@RunWith(RobolectricTestRunner.class)
public class AudioFocusTest {
	private GameHarness game;
	private ShadowAudioManager audio;

	@Before
	public void launchAndRequestFocus() {
		game = GameHarness.launch();
		audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager.class));
		// As the engine does, through JNI.
		ReflectionHelpers.callStaticMethod(FatApp.class, "requestAudioFocus",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		// This wait makes every musicAllowed list begin with "(true)", and the expected lists
		// below count on that first entry.
		GameHarness.runUntil(() -> engineGot("inputMusicAllowed(true)"));
	}

	@After
	public void finish() {
		game.finish();
	}

	/**
	 * The log is kept in order and the prefix is cut, so "inputMusicAllowed(false)" becomes
	 * "(false)".
	 */
	private static List<String> musicAllowed() {
		return engineCalls().stream().filter(c -> c.startsWith("inputMusicAllowed"))
				.map(c -> c.substring("inputMusicAllowed".length())).collect(Collectors.toList());
	}

	@Test
	public void focusIsRequestedAndItsLossAndGainReachTheEngine() {
		ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
		// The registered listener is the static FatApp.gAudioFocus itself, so the test can call it
		// directly instead of going through the audio service.
		assertSame(FatApp.gAudioFocus, request.listener);
		assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
		assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);
		// A transient loss followed by a gain adds "(false)" and then "(true)" to the initial
		// "(true)".
		request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(Arrays.asList("(true)", "(false)", "(true)"), musicAllowed());
	}

	@Test
	public void aPermanentLossGivesFocusUpUntilTheNextResume() {
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		// A permanent loss is expected to abandon focus with that same listener.
		assertSame(FatApp.gAudioFocus, audio.getLastAbandonedAudioFocusListener());
		// Focus no longer held: a late gain changes nothing.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(Arrays.asList("(true)", "(false)"), musicAllowed());
		// Only the pause and resume of the activity ask for focus again, which gives the third
		// "(true)".
		game.main.pause().resume();
		assertEquals(Arrays.asList("(true)", "(false)", "(true)"), musicAllowed());
	}
}
