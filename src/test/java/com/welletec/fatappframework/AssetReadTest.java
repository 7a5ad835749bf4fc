/*
 * Tests reading assets through ResourceAccess: open by name, read a block at any position, ask the
 * length and error state, then close. The probe asset is ten bytes, and the reads show each byte
 * as the digit of its own position.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welletec.GameHarness;
import com.welletec.android.library.FatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The engine reads assets through the ResourceAccess it was handed at bind time. */
@RunWith(RobolectricTestRunner.class)
public class AssetReadTest {
	/**
	 * Keeps only the bytes the read reported. For example, position 8 with count 4 on ten bytes
	 * gets 2, giving "89".
	 */
	private static String read(ResourceAccess access, Object file, long pos, int count) {
		byte[] data = new byte[count];
		int got = access.read(file, pos, data);
		return new String(data, 0, got, StandardCharsets.US_ASCII);
	}

	@Test
	public void engineReadsAnAssetFromAnyPosition() {
		GameHarness.launch();
		ResourceAccess access = FatApp.gResourceAccess;
		// only probe.zip.ogg ships: the .zip name falls back to it
		Object file = access.openForRead("probe.zip", false);
		// Starts mid-file, then reads back from 0, so the position need not move forward.
		assertEquals("3456", read(access, file, 3, 4));
		assertEquals(10, access.length(file));
		assertEquals("0123", read(access, file, 0, 4));
		assertEquals("89", read(access, file, 8, 4));
		assertEquals(0, access.error(file));
		access.close(file);
	}

	@Test
	public void readingRules() {
		// Built straight on the application, without a launch.
		ResourceAccess access = new ResourceAccess(RuntimeEnvironment.getApplication());
		assertNull(access.openForRead("missing.bin", true));
		// Opened by its full name here, with no fallback needed.
		Object file = access.openForRead("probe.zip.ogg", true);
		// forward skip, then back (reopen), then past the end
		assertEquals("78", read(access, file, 7, 2));
		assertEquals("2345", read(access, file, 2, 4));
		// Position 12 is past the ten bytes, so nothing is read and the error state stays 0.
		assertEquals("", read(access, file, 12, 4));
		assertEquals(0, access.error(file));
		// A null file gives length -1 and reads 0 bytes rather than failing.
		assertEquals(-1, access.length(null));
		assertEquals(0, access.read(null, 0, new byte[4]));
	}
}
