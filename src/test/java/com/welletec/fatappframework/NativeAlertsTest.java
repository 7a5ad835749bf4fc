/*
 * Drives NativeAlerts.showAlert as the engine would and checks two things: the dialog, through
 * Robolectric's ShadowAlertDialog, and the line the engine shadow logs, through
 * GameHarness.engineGot. The strings passed are a title, a message, a default text and three
 * button labels. A null default text leaves out the input field, and an empty or null label hides
 * its button. A clicked button reports its index and the matching entry of CHOICES, not its label.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.welletec.GameHarness;
import com.welletec.android.quarterback16.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The engine's alerts shown as dialogs, and their outcome handed back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class NativeAlertsTest {
	private static final String[] CHOICES = { "no", "later", "yes" };

	/** Calls showAlert from a thread of its own, as the engine does, and shows what it put up. */
	private static AlertDialog engineAlert(int tag, String... what) throws InterruptedException {
		// The logged lines repeat the tag, the 2 and "team-name" given here.
		Thread engine = new Thread(() -> NativeAlerts.showAlert(tag, 2, "team-name", what, CHOICES));
		engine.start();
		engine.join();
		// Joining only waits for showAlert to return. The step lets the main thread put the dialog
		// up before it is fetched.
		GameHarness.step();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void alertWithTextFieldAnswersTheEngine() throws Exception {
		GameHarness game = GameHarness.launch();
		AlertDialog alert = engineAlert(7, "Team name", "Name your team", "Eagles", "Cancel", "Later", "OK");
		assertTrue(alert.isShowing());
		assertEquals("Team name", shadowOf(alert).getTitle().toString());
		assertEquals("Name your team", shadowOf(alert).getMessage().toString());
		EditText edit = alert.findViewById(R.id.plain_text_input_edittext);
		assertEquals("Eagles", edit.getText().toString());
		assertEquals("Later", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());

		edit.setText("Hawks");
		// The neutral button reports index 1 and "later" from CHOICES, along with the field's
		// edited text.
		alert.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		GameHarness.step();
		assertFalse(alert.isShowing());
		assertTrue(GameHarness.engineGot("dismissed(7, 2, team-name, 1, later, Hawks)"));
		game.finish();
	}

	@Test
	public void onlySuppliedPartsShownAndCancelledByBackOrWithoutActivity() throws Exception {
		GameHarness game = GameHarness.launch();
		AlertDialog alert = engineAlert(8, "Saved", "", null, "", null, "OK");
		assertNull(alert.findViewById(R.id.plain_text_input_edittext));
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHarness.step();
		assertTrue(GameHarness.engineGot("dismissed(8, 2, team-name, 2, yes, null)"));

		alert = engineAlert(10, "Quit?", "", null, "No", null, "Yes");
		// Back cancels the alert rather than dismissing it.
		alert.onBackPressed();
		GameHarness.step();
		assertFalse(alert.isShowing());
		assertTrue(GameHarness.engineGot("cancelled(10, 2, team-name)"));
		game.finish();

		// After finish there is no activity to show the alert in, and the engine is told it was
		// cancelled.
		engineAlert(9, "Late", "No one to show it", null, null, null, "OK");
		assertTrue(GameHarness.engineGot("cancelled(9, 2, team-name)"));
	}
}
