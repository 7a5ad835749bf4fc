package com.welletec.android.library;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Vibrator;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

/** Haptic feedback on a device without a vibrator (a JVM of its own: the game reads the vibrator once). */
@RunWith(RobolectricTestRunner.class)
public class HapticsWithoutVibratorTest {
	@Test
	public void noVibratorNoFeedback() {
		ShadowVibrator vibrator = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Vibrator.class));
		vibrator.setHasVibrator(false);
		GameHarness.launch();
		assertFalse(FatApp.canUseHapticFeedback());
		FatApp.triggerHapticFeedback(FatApp.HAPTIC_IMPACT_HEAVY);
		assertFalse(vibrator.isVibrating());
	}
}
