/*
 * Checks local notifications end to end, with the engine's calls made from a thread of their own.
 * Registering asks for POST_NOTIFICATIONS and makes one channel. Queueing schedules an alarm,
 * firing it posts a notification, and sending its content intent starts an activity. That intent,
 * given either to a fresh launch or through LauncherActivity to a running game, must reach the
 * engine as inputLocalNotificationAction once a frame has been drawn. Cancelling all then clears
 * both alarms and posted notifications.
 */
package com.welletec.android.library;

import static com.welletec.android.library.NativeGatewayTest.fromEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.welletec.GameHarness;
import com.welletec.fatappframework.LauncherActivity;
import com.welletec.notifications.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

/** Local notifications scheduled by the engine, shown by the alarm, and a tap handed back to the engine. */
@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsTest {
	/**
	 * The engine call a tap must produce: the unixtime matches the first queued notification, and
	 * %s is filled with true after a cold start and false for a game already running.
	 */
	private static final String TAPPED = "inputLocalNotificationAction(untitled, 1700000000, %s)";

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
	private final ShadowNotificationManager shown = shadowOf(app.getSystemService(NotificationManager.class));

	/** The engine queues a notification; its alarm fires; returns what it posted. */
	private Notification queueAndFire(int unixtime, String message) throws Exception {
		// Read before queueing because the alarm is due the passed 60 seconds after this moment,
		// that is now + 60_000 ms.
		long now = ShadowSystem.currentTimeMillis();
		fromEngine(() -> NativeGateway.queueLocalNotification(unixtime, message, 60, 0));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(now + 60_000, alarm.getTriggerAtMs());
		alarms.fireAlarm(alarm);
		GameHarness.step();
		// Takes the newest posted notification, since several may be showing at once.
		Notification posted = shown.getAllNotifications().get(shown.size() - 1);
		assertEquals(message, posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.fatapp_local_notfn_small_icon, posted.getSmallIcon().getResId());
		assertEquals(app.getColor(R.color.fatapp_local_notfn_color), posted.color);
		return posted;
	}

	/** Taps a posted notification; returns the intent it starts. */
	private Intent tap(Notification posted) throws Exception {
		// Sending the content intent does what a tap does; the step lets the main looper act on it
		// before the started activity is read.
		posted.contentIntent.send();
		GameHarness.step();
		return shadowOf(app).getNextStartedActivity();
	}

	/** Draws a frame as the GL thread would, so that audio (and with it the notification) may go on. */
	private static void drawFrame(MainActivity activity) throws Exception {
		GLSurfaceView.Renderer renderer =
				ReflectionHelpers.getField(ReflectionHelpers.getField(activity.mViewManager, "mGLView"), "mRenderer");
		fromEngine(() -> renderer.onDrawFrame(null));
	}

	@Test
	public void tapLaunchesTheGameAndReachesTheEngine() throws Exception {
		GameHarness game = GameHarness.launch();
		fromEngine(NativeGateway::registerLocalNotifications);
		assertEquals(Manifest.permission.POST_NOTIFICATIONS,
				shadowOf(game.main.get()).getLastRequestedPermission().requestedPermissions[0]);
		assertEquals(1, shown.getNotificationChannels().size());

		Intent tap = tap(queueAndFire(1700000000, "Kick-off in 5"));
		// The first game is finished before relaunching, so the tap reaches a cold start and the
		// flag is expected to be true.
		game.finish();

		GameHarness again = GameHarness.launch(tap);
		drawFrame(again.main.get());
		GameHarness.runUntil(() -> GameHarness.engineGot(String.format(TAPPED, true)));
	}

	@Test
	public void tapWhileRunningReachesTheEngineAndCancelClearsAll() throws Exception {
		GameHarness game = GameHarness.launch();
		fromEngine(NativeGateway::registerLocalNotifications);
		// Due in an hour, this alarm stays behind the 60-second ones that queueAndFire peeks and
		// fires, and it is still scheduled when everything is cancelled.
		fromEngine(() -> NativeGateway.queueLocalNotification(1800000000, "Later", 3600, 0));
		Notification first = queueAndFire(1700000000, "Kick-off in 5");
		queueAndFire(1750000000, "Half time"); // posted later, it must not take over the first's tap
		Intent tap = tap(first);

		// The tap comes through the launcher while the game is up behind it.
		game.main.pause().windowFocusChanged(false);
		Robolectric.buildActivity(LauncherActivity.class, tap).setup();
		game.main.resume().windowFocusChanged(true);
		drawFrame(game.main.get());
		// False marks a tap that arrived while the game was already running.
		GameHarness.runUntil(() -> GameHarness.engineGot(String.format(TAPPED, false)));

		fromEngine(NativeGateway::cancelAllLocalNotifications);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(0, shown.size());
		game.finish();
	}
}
