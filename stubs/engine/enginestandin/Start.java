// The host's part of a launch, as a phone does it, with the native game engine stood in for by the
// shadows beside this file: the launcher icon's intent to LauncherActivity, the intent that it starts
// into the main activity, the main looper run until the game has started and the splash is gone, then
// pause, stop and destroy. It prints the log (the "Engine" lines included) and the views on screen at
// each step. The default test run leaves it out; run it with: mvn test -Dtest=enginestandin.Start
package enginestandin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welletec.android.library.FatApp;
import com.welletec.android.quarterback16.QuarterbackActivity;
import com.welletec.android.quarterback16.R;
import com.welletec.fatappframework.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final Duration kStep = Duration.ofMillis(100); // of the main looper's clock
	private static final long kSleepMillis = 20; // real time, for the game and audio threads
	private static final int kMaxSteps = 150;

	@Test
	public void start() throws InterruptedException {
		ShadowLog.stream = System.out;
		Application application = RuntimeEnvironment.getApplication();

		// The launcher icon's intent, as the home screen sends it.
		Intent launcherIntent = new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(application, LauncherActivity.class));
		ActivityController<LauncherActivity> launcher =
				Robolectric.buildActivity(LauncherActivity.class, launcherIntent).setup();
		printViews("launcher", launcher.get());

		Intent mainIntent = shadowOf(application).getNextStartedActivity();
		System.out.println("Start: launcher started " + mainIntent);
		assertNotNull("the launcher started no activity", mainIntent);

		ActivityController<QuarterbackActivity> main =
				Robolectric.buildActivity(QuarterbackActivity.class, mainIntent).setup().windowFocusChanged(true);
		Activity activity = main.get();
		printViews("main activity set up", activity);

		// The game has started once its view controller resumed it, the splash is gone and the
		// consent flow has ended.
		boolean started = false;
		for (int step = 1; step <= kMaxSteps && !started; step++) {
			run();
			printViews("step " + step, activity);
			started = engineGot("mainThreadPauseResume(true)")
					&& activity.findViewById(R.id.SplashScreen) == null
					&& FatApp.isPrivacyComplete();
		}
		System.out.println("Start: game started " + started + ", launcher finishing " + launcher.get().isFinishing());
		assertTrue("the game did not start", started);

		main.pause();
		printViews("paused", activity);
		main.stop();
		printViews("stopped", activity);
		main.destroy();
		// The engine hears of the destroy from the game thread.
		for (int step = 1; step <= kMaxSteps && !engineGot("nativeActivityDestroy()"); step++) {
			run();
		}
		printViews("destroyed", activity);
		assertTrue("the engine was not told of the destroy", engineGot("nativeActivityDestroy()"));
	}

	private static void run() throws InterruptedException {
		Thread.sleep(kSleepMillis);
		shadowOf(Looper.getMainLooper()).idleFor(kStep);
	}

	private static boolean engineGot(String call) {
		return ShadowLog.getLogsForTag(Engine.TAG).stream().anyMatch(item -> item.msg.equals(call));
	}

	private static void printViews(String step, Activity activity) {
		System.out.println("Start: " + step + ": " + describe(activity.getWindow().getDecorView()));
	}

	/** The view's class and id name, then its children in brackets. */
	private static String describe(View view) {
		String name = view.getClass().getName();
		StringBuilder text = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		if (view.getId() != View.NO_ID) {
			try {
				text.append('#').append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Resources.NotFoundException e) {
				text.append('#').append(Integer.toHexString(view.getId()));
			}
		}
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) view;
			text.append('[');
			for (int i = 0; i < group.getChildCount(); i++) {
				text.append(i > 0 ? ", " : "").append(describe(group.getChildAt(i)));
			}
			text.append(']');
		}
		return text.toString();
	}
}
