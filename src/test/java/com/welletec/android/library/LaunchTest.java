package com.welletec.android.library;

import static com.welletec.GameHarness.engineCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;

import com.welletec.GameHarness;
import com.welletec.android.quarterback16.QuarterbackActivity;
import com.welletec.fatappframework.ConfigKeys;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void theLauncherIconStartsTheGame() {
		long launched = SystemClock.uptimeMillis();
		GameHarness game = GameHarness.launch();
		MainActivity main = game.main.get();

		// The launcher started the activity marked as main, and closes once that can draw.
		assertEquals(QuarterbackActivity.class.getName(), main.getIntent().getComponent().getClassName());
		assertTrue(game.launcher.get().isFinishing());
		// The splash was shown, and went no sooner than 3 s after the start.
		assertTrue(ShadowLog.getLogsForTag("ViewManager").stream().anyMatch(item -> item.msg.equals("showCover action")));
		assertTrue(SystemClock.uptimeMillis() - launched >= 3000);
		// Game and audio threads run; the game is Ready and bound with the product name, version and ids.
		assertTrue(FatApp.gGameThread.isAlive() && FatApp.gAudioResourceThread.isAlive());
		assertEquals(FatAppGameThread.RunLevel_Ready, FatApp.gGameThread.mCurrentRunLevel);
		String bound = ", Quarterback, 1.0, " + FatAppProcess.getInstance().getConfigString(ConfigKeys.kUniqueUserID)
				+ ", com.welletec.android.quarterback16, ";
		assertTrue(engineCalls().stream().anyMatch(call -> call.startsWith("bindNativeCode(") && call.contains(bound)));

		// A second main activity while this one is live is refused.
		Activity second = Robolectric.buildActivity(QuarterbackActivity.class).create().get();
		assertTrue(second.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(second).getResultCode());
		assertSame(main, Lifecycle.gActivity);
		assertSame(main, Gateway.getActivity());
	}
}
