/*
 * Tests the config values FatAppProcess hands the game after a launch: fixed product strings, and
 * a user id in UUID form that is kept across init. It also covers a batch lookup by key codes and
 * a value asked of the engine.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ConfigValuesTest {
	@Test
	public void theGameGetsItsConfigValues() throws Exception {
		GameHarness game = GameHarness.launch();
		FatAppProcess process = FatAppProcess.getInstance();
		String userId = process.getConfigString(ConfigKeys.kUniqueUserID);
		// fromString throws if the id is not in UUID form, which fails the test.
		UUID.fromString(userId);
		assertEquals("Quarterback", process.getConfigString(ConfigKeys.kProductName));
		assertEquals("1.0", process.getConfigString(ConfigKeys.kVersionName));
		assertEquals("Ver P-1 S-1", process.getConfigString(ConfigKeys.kBuildID));
		assertEquals("com.welletec.android.quarterback16", process.getConfigString(ConfigKeys.kBundleID));
		assertEquals(1, process.getPerforceNumber());

		// The engine asks for several at once; a code never stored gives null.
		Method getInfoValues = FatAppProcess.class.getDeclaredMethod("getInfoValues", int[].class);
		getInfoValues.setAccessible(true);
		// Answers keep the order of the codes, with null in the slot of code 1, which was never
		// stored.
		assertArrayEquals(new String[] { "Quarterback", null, userId },
				(String[]) getInfoValues.invoke(null, (Object) new int[] { ConfigKeys.kProductName, 1, ConfigKeys.kUniqueUserID }));
		// A value the engine holds is asked for by its code.
		process.getNativeConfigString(ConfigKeys.kBuildID);
		// The request shows in the engine log as b with the key's code.
		assertTrue(GameHarness.engineGot("b([13129])"));

		// The next launch's init keeps the user id.
		process.init();
		// Calling init again does not make a new id.
		assertEquals(userId, process.getConfigString(ConfigKeys.kUniqueUserID));
		game.finish();
	}
}
