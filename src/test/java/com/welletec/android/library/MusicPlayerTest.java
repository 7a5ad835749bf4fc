package com.welletec.android.library;

import static com.welletec.android.library.AudioHarness.drawFrame;
import static com.welletec.android.library.AudioHarness.engine;
import static com.welletec.android.library.AudioHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.welletec.GameHarness;
import com.welletec.android.library.audiostub.AudioResourcePool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
	private static State state(MediaPlayer player) {
		return shadowOf(player).getState();
	}

	@Test
	public void assetTrackPlaysThroughThePoolFollowingAudio() throws Exception {
		List<MediaPlayer> players = new CopyOnWriteArrayList<>(); // made by the pool on the audio thread
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Robolectric's media player doesn't decode: every source is a minute long and prepares at once.
		// Once failing is set, a new source fails a second into playback.
		AtomicBoolean failing = new AtomicBoolean();
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(60000, 0);
			if (failing.get()) {
				info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
			return info;
		});
		GameHarness game = GameHarness.launch();
		drawFrame(game.main.get()); // audio resumes with the first frame drawn

		// players 2, tracks 2: both tracks asked to play while the pool is still coming up
		MusicPlayer[] music = engine(() -> {
			MusicInterface.init(new int[] {2, 2});
			MusicPlayer first = new MusicPlayer("silence.wav");
			first.setLoops(true);
			first.setVolume(0.5f);
			first.play();
			MusicPlayer second = new MusicPlayer("silence.wav");
			second.play();
			return new MusicPlayer[] {first, second};
		});
		GameHarness.runUntil(() -> players.size() == 2 && state(players.get(0)) == State.STARTED
				&& state(players.get(1)) == State.STARTED);
		MediaPlayer player = players.get(0);
		assertTrue(engine(music[0]::isPlaying));
		assertTrue(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		engine(() -> {
			music[1].release();
			return null;
		});

		engine(() -> {
			music[0].setTime(30.5);
			music[0].pause();
			return null;
		});
		GameHarness.runUntil(() -> state(player) == State.PAUSED);
		assertEquals(30500, player.getCurrentPosition());
		assertFalse(engine(music[0]::isPlaying));
		engine(() -> {
			music[0].play();
			return null;
		});
		GameHarness.runUntil(() -> state(player) == State.STARTED);

		// Paused with the activity: the pool lets its players go and, on resume, starts the track
		// again where it was.
		game.main.pause();
		AudioResourcePool pool = MusicInterface.gResourcePool;
		GameHarness.runUntil(() -> pool.mState == AudioResourcePool.STATE_DOWN && pool.mNextState == AudioResourcePool.STATE_DOWN);
		assertEquals(State.END, state(player));
		game.main.resume();
		drawFrame(game.main.get());
		GameHarness.runUntil(() -> players.size() == 4 && state(players.get(2)) == State.STARTED);
		assertTrue(players.get(2).getCurrentPosition() >= 30500);

		engine(() -> {
			music[0].stop();
			return null;
		});
		GameHarness.runUntil(() -> state(players.get(2)) == State.PAUSED);
		assertFalse(engine(music[0]::isPlaying));

		// A player that fails while playing is not started again when asked to play: a device's
		// start() would throw in its error state, where Robolectric's lets it through.
		failing.set(true);
		MusicPlayer broken = engine(() -> {
			MusicPlayer next = new MusicPlayer("silence.wav");
			next.play();
			return next;
		});
		GameHarness.runUntil(() -> state(players.get(3)) == State.ERROR);
		engine(() -> {
			broken.play();
			return null;
		});
		settle();
		assertEquals(State.ERROR, state(players.get(3)));

		// A track that is not an asset gives a player that does nothing.
		MusicPlayer absent = engine(() -> {
			MusicPlayer none = new MusicPlayer("absent.wav");
			none.play();
			return none;
		});
		assertFalse(engine(absent::isPlaying));
		engine(() -> {
			absent.release();
			broken.release();
			music[0].release();
			MusicInterface.shutdown();
			return null;
		});
		GameHarness.runUntil(() -> state(players.get(2)) == State.END);
	}
}
