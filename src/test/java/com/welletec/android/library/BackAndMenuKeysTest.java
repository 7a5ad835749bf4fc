/*
 * One test covers three cases in turn. In a started game, back and menu reach the engine stamped
 * with uptime in seconds. An actor added to the lifecycle multi-actor that handles back keeps the
 * press from the engine. An activity that is only created, without the launcher path, finishes on
 * back and sends the engine nothing.
 */
package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static com.welletec.GameHarness.engineGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;

import com.welletec.GameHarness;
import com.welletec.android.quarterback16.QuarterbackActivity;
import com.welletec.fatapptrunk.lifecycle.RecordingActor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BackAndMenuKeysTest {
	@Test
	public void backAndMenuReachTheEngineOnceTheGameStarted() {
		GameHarness game = GameHarness.launch();
		MainActivity main = game.main.get();
		// Uptime in milliseconds divided by 1000.0, so 12345 ms gives "(12.345)". It is read
		// before the presses, and the engine is expected to get the same value.
		String seconds = "(" + SystemClock.uptimeMillis() / 1000.0 + ")";
		main.onBackPressed();
		// False means no options menu is shown, but the press still has to reach the engine.
		assertFalse(main.onPrepareOptionsMenu(null));
		assertTrue(engineGot("inputBackButtonPress" + seconds));
		assertTrue(engineGot("inputOptionsButtonPress" + seconds));
		assertFalse(main.isFinishing());

		// The actors get back first; one that handles it keeps it from the engine.
		RecordingActor actor = new RecordingActor();
		actor.handlesBack = true;
		main.mLifecycleMultiActor.addActor(actor);
		// The log is cleared so that the check below sees only what follows the actor's back
		// press.
		ShadowLog.clear();
		main.onBackPressed();
		assertEquals("back", actor.calls.get(actor.calls.size() - 1));
		assertFalse(engineCalls().toString().contains("inputBackButtonPress"));
		game.finish();

		// Before its game has started, menu does nothing and back exits.
		Activity next = Robolectric.buildActivity(QuarterbackActivity.class).create().get();
		ShadowLog.clear();
		next.onPrepareOptionsMenu(null);
		next.onBackPressed();
		assertTrue(next.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(next).getResultCode());
		assertFalse(engineCalls().toString().contains("ButtonPress"));
	}
}
