/*
 * Plays a cached video through VideoPlayer on a launched game. A file written as
 * _crossPromo_intro.mp4 in the cache must be accepted for intro.mp4 when its CRC32 matches, and
 * refused when the CRC is off by one; a name neither cached nor bundled is refused. Playback needs
 * a texture and a first frame before RenderUpdate gives anything, and then runs until the
 * two-second media completes, from a player whose data source is the cached file.
 */
package com.welletec.android.library;

import static com.welletec.android.library.AudioHarness.engine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
	@Test
	public void cachedVideoPlaysToCompletion() throws Exception {
		// Robolectric's media player doesn't decode: every source is two seconds long.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		// Collects players made on any thread, so the one used for playback can be found
		// afterwards.
		List<MediaPlayer> players = new CopyOnWriteArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		GameHarness game = GameHarness.launch();
		// A cached video, read in more than one piece, whose CRC is negative as an int.
		byte[] data = new byte[3000];
		Arrays.fill(data, (byte) 7);
		CRC32 crc = new CRC32();
		crc.update(data);
		File file = new File(game.main.get().getCacheDir(), "_crossPromo_intro.mp4");
		Files.write(file.toPath(), data);
		// The engine passes the CRC as an int, so the long from CRC32 is narrowed; adding one
		// gives a mismatch for the same file.
		assertTrue(engine(() -> VideoPlayer.CanPlayVideoWithCRC("intro.mp4", (int) crc.getValue())));
		assertFalse(engine(() -> VideoPlayer.CanPlayVideoWithCRC("intro.mp4", (int) crc.getValue() + 1)));
		assertFalse(engine(() -> VideoPlayer.CanPlayVideo("absent.mp4"))); // neither cached nor bundled

		VideoPlayer video = engine(() -> VideoPlayer.CanPlayVideo("intro.mp4") ? new VideoPlayer() : null);
		assertNotNull(video);
		shadowOf(Looper.getMainLooper()).idle(); // joins the lifecycle actors
		video.CreateSurface(1); // the GL thread's texture
		engine(() -> {
			video.PlayVideo("intro.mp4");
			return null;
		});
		assertFalse(engine(video::IsComplete));
		// Null until the texture reports a frame.
		assertNull(video.RenderUpdate());
		video.onFrameAvailable(null); // the texture's first frame
		assertNotNull(video.RenderUpdate());
		// Polls the engine thread until it sees completion; a failed engine call becomes an
		// assertion error, since the condition cannot throw checked exceptions.
		GameHarness.runUntil(() -> {
			try {
				return engine(video::IsComplete);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Takes the last player made, which is the one made for this playback.
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(game.main.get(), Uri.fromFile(file)), shadowOf(player).getDataSource());
		engine(() -> {
			video.StopVideo();
			return null;
		});
		// Release runs on the test thread after the engine has stopped playback.
		video.Release();
	}
}
