package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welletec.GameHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/** The autohaptic warning at game start on a listed model, until its button is pressed. */
@RunWith(RobolectricTestRunner.class)
public class AutohapticWarningTest {

	/** The warning's caption and button, in its one layout. */
	private static ViewGroup body(Dialog warning) {
		return (ViewGroup) ((ViewGroup) warning.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void warnsOnListedModelUntilItsButtonIsPressed() {
		ShadowBuild.setModel("SGH-T999");
		GameHarness game = GameHarness.launch();
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning.isShowing());
		assertEquals("Vibration", shadowOf(warning).getTitle().toString());
		assertTrue(((TextView) body(warning).getChildAt(0)).getText().toString().contains("Quarterback"));
		warning.dismiss();

		// Checked as each game start does: the model must match exactly, and the warning comes
		// back as long as its button has not been pressed.
		ShadowBuild.setModel("sgh-t999");
		FatAppAlerts.checkAutohaptic();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowBuild.setModel("SGH-T999");
		FatAppAlerts.checkAutohaptic();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		Dialog again = ShadowDialog.getLatestDialog();
		body(again).getChildAt(1).performClick();
		assertFalse(again.isShowing());
		game.finish();

		GameHarness.launch();
		assertEquals(2, ShadowDialog.getShownDialogs().size());
	}
}
