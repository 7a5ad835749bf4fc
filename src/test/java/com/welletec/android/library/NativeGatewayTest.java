/*
 * Exercises the engine-facing calls of NativeGateway against a game launched before each test.
 * Calls go through fromEngine, which runs them on a new thread, waits for it, then steps the
 * harness so that work posted to the main looper is done before asserting. Exit with confirmation
 * shows a single dialog whose buttons keep or finish the game; exit without it starts the home
 * screen. Links open through a chooser and store links directly, and isAppInstalled is true only
 * for a package with a launcher activity.
 */
package com.welletec.android.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.welletec.GameHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/** The exit request, opening a link or the store, and whether an app is installed, asked by the running game. */
@RunWith(RobolectricTestRunner.class)
public class NativeGatewayTest {
	/**
	 * Made anew in launch for every test.
	 */
	private GameHarness game;

	/** Runs r on a thread of its own, as the engine calls in from its threads, then lets the main looper run. */
	static void fromEngine(Runnable r) throws InterruptedException {
		// Joining before stepping means whatever r posted to the main looper is already queued
		// when the harness runs it.
		Thread engine = new Thread(r);
		engine.start();
		engine.join();
		GameHarness.step();
	}

	private static ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	@Before
	public void launch() {
		game = GameHarness.launch();
	}

	@After
	public void finish() {
		// exitRequest's Yes may already have finished and destroyed the activity, so it is
		// finished here only if still alive.
		if (!game.main.get().isDestroyed()) {
			game.finish();
		}
	}

	@Test
	public void exitRequest() throws Exception {
		MainActivity activity = game.main.get();
		// With confirmation: one "Exit?" dialog however often asked; No keeps the game.
		fromEngine(() -> {
			NativeGateway.requestToExit(true);
			// The second request comes while the first dialog is showing and must not add another.
			NativeGateway.requestToExit(true);
		});
		assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Exit?", shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GameHarness.step();
		assertFalse(ask.isShowing());
		assertFalse(activity.isFinishing());

		// Without confirmation: the home screen, the game left running.
		fromEngine(() -> NativeGateway.requestToExit(false));
		Intent home = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(activity.isFinishing());

		// Once closed, the dialog can be asked for anew, and Yes finishes the game.
		fromEngine(() -> NativeGateway.requestToExit(true));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A different dialog object shows the closed one is not shown again.
		assertNotSame(ask, again);
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameHarness.step();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void openLinkAndStore() throws Exception {
		fromEngine(() -> NativeGateway.openURL("https://example.com/news"));
		Intent chooser = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the VIEW intent in its EXTRA_INTENT.
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());

		fromEngine(() -> NativeGateway.openMarket("market://details?id=com.example.game"));
		Intent market = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse("market://details?id=com.example.game"), market.getData());
	}

	@Test
	public void appInstalledOnlyWithALaunchIntent() {
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName main = new ComponentName("com.example.launchable", "com.example.launchable.Main");
		// com.example.launchable gets an activity with a MAIN/LAUNCHER filter, com.example.service
		// is installed with no activity, and com.example.absent is never installed.
		packages.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(main, launcher);
		PackageInfo service = new PackageInfo();
		service.packageName = "com.example.service";
		packages.installPackage(service);

		assertTrue(NativeGateway.isAppInstalled("com.example.launchable"));
		assertFalse(NativeGateway.isAppInstalled("com.example.service"));
		assertFalse(NativeGateway.isAppInstalled("com.example.absent"));
	}
}
