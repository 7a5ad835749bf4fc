package com.welletec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.welletec.android.library.FatApp;
import com.welletec.android.quarterback16.QuarterbackActivity;
import com.welletec.android.quarterback16.R;
import com.welletec.fatappframework.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/**
 * Starts the game as the launcher does (icon intent, LauncherActivity, the main activity it starts)
 * and runs the main looper with the game and audio threads until a condition holds. Each test class
 * runs in a JVM of its own (surefire reuseForks=false), since the process-wide state stays.
 */
public final class GameHarness {
	public final ActivityController<LauncherActivity> launcher;
	public final ActivityController<QuarterbackActivity> main;

	private GameHarness(ActivityController<LauncherActivity> launcher, ActivityController<QuarterbackActivity> main) {
		this.launcher = launcher;
		this.main = main;
	}

	public static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), LauncherActivity.class));
	}

	/** Launches from the launcher icon and waits until the game has started and the splash is gone. */
	public static GameHarness launch() {
		return launch(launcherIntent());
	}

	public static GameHarness launch(Intent launcherIntent) {
		Application application = RuntimeEnvironment.getApplication();
		ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup();
		Intent mainIntent = shadowOf(application).getNextStartedActivity();
		ActivityController<QuarterbackActivity> main =
				Robolectric.buildActivity(QuarterbackActivity.class, mainIntent).setup().windowFocusChanged(true);
		GameHarness game = new GameHarness(launcher, main);
		game.runUntil(() -> engineGot("mainThreadPauseResume(true)")
				&& main.get().findViewById(R.id.SplashScreen) == null && FatApp.isPrivacyComplete());
		return game;
	}

	/** Lets the threads work, then runs the main looper 100 ms on. */
	public static void step() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Steps until the condition holds; fails after 30 s of the main looper's clock. */
	public static void runUntil(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			step();
		}
		throw new AssertionError("condition not met; engine calls: " + engineCalls());
	}

	/** The calls that reached the engine stand-in, as "name(args)". */
	public static List<String> engineCalls() {
		return ShadowLog.getLogsForTag("Engine").stream().map(item -> item.msg).collect(Collectors.toList());
	}

	public static boolean engineGot(String call) {
		return engineCalls().contains(call);
	}

	/** Pauses, stops and destroys the main activity, and waits until the engine hears of it. */
	public void finish() {
		main.pause().stop().destroy();
		runUntil(() -> engineGot("nativeActivityDestroy()"));
	}
}
