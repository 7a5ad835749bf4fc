/*
 * Launches the game through the harness and checks that the engine's haptic calls reach the
 * vibrator shadow behind the main activity's system service. A medium impact gives a single 50 ms
 * buzz, a warning gives a pattern played once, and an unknown type changes nothing.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

/** The engine's haptic feedback through the vibrator the game took at start. */
@RunWith(RobolectricTestRunner.class)
public class HapticsTest {
	@Test
	public void eachTypeGivesItsVibration() {
		GameHarness game = GameHarness.launch();
		ShadowVibrator vibrator = shadowOf((Vibrator) game.main.get().getSystemService(Context.VIBRATOR_SERVICE));
		assertTrue(FatApp.canUseHapticFeedback());

		FatApp.triggerHapticFeedback(FatApp.HAPTIC_IMPACT_MEDIUM);
		assertTrue(vibrator.isVibrating());
		assertEquals(50L, vibrator.getMilliseconds());

		FatApp.triggerHapticFeedback(FatApp.HAPTIC_NOTIFY_WARNING);
		assertArrayEquals(new long[] { 0, 50, 60, 40 }, vibrator.getPattern());
		// A repeat index of -1 means the pattern plays through once and stops.
		assertEquals(-1, vibrator.getRepeat());

		// Type 99 is not one of the known constants, so the warning's pattern is still what the
		// shadow holds afterwards.
		FatApp.triggerHapticFeedback(99);
		assertArrayEquals(new long[] { 0, 50, 60, 40 }, vibrator.getPattern());
	}
}
