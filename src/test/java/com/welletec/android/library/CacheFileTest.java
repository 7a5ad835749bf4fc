/*
 * The first test launches so the game thread sets the cache dir, then writes four bytes, reads
 * them back and removes the file. The second test sets FatApp.gCacheDir itself without a launch
 * and checks that a directory with the file's name neither gets replaced nor counts as a file.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The engine's cache files, in the cache dir the game thread took at start. */
@RunWith(RobolectricTestRunner.class)
public class CacheFileTest {
	@Test
	public void engineWritesReadsAndRemovesACacheFile() {
		GameHarness game = GameHarness.launch();
		// Zero and a negative byte are included so the round trip covers them.
		byte[] data = { 7, 0, -1, 42 };
		FatApp.WriteCacheFile("save.bin", data);
		assertTrue(new File(game.main.get().getCacheDir(), "save.bin").isFile());
		assertTrue(FatApp.HaveCacheFile("save.bin"));
		assertArrayEquals(data, FatApp.ReadCacheFile("save.bin"));
		FatApp.RemoveCacheFile("save.bin");
		assertFalse(FatApp.HaveCacheFile("save.bin"));
		// A missing file reads as null, not as an empty array.
		assertNull(FatApp.ReadCacheFile("save.bin"));
	}

	@Test
	public void aDirectoryOfThatNameIsNoCacheFile() {
		FatApp.gCacheDir = RuntimeEnvironment.getApplication().getCacheDir();
		File dir = new File(FatApp.gCacheDir, "taken");
		assertTrue(dir.mkdirs());
		FatApp.WriteCacheFile("taken", new byte[] { 1 });
		// The write left the directory in place.
		assertTrue(dir.isDirectory());
		assertFalse(FatApp.HaveCacheFile("taken"));
		assertNull(FatApp.ReadCacheFile("taken"));
	}
}
