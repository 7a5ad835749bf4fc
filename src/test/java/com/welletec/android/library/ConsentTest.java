package com.welletec.android.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.ump.UserMessagingPlatform;
import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The consent service's answers, as the engine asks for them once the game runs. */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
	@Test
	public void engineGetsTheConsentAnswers() {
		GameHarness.launch();
		assertTrue(FatApp.isPrivacyComplete());
		assertFalse(FatApp.getConsentGDPRApplies());
		UserMessagingPlatform.setPrivacyOptionsRequired(RuntimeEnvironment.getApplication(), true);
		assertTrue(FatApp.getConsentGDPRApplies());
		FatApp.showConsentPreferences();
		// This runs the main looper 100 ms so the posted preferences work happens; the test only
		// checks that nothing throws.
		GameHarness.step();
	}
}
