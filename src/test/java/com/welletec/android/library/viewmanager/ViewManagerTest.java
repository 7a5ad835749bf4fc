package com.welletec.android.library.viewmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.Configuration;

import com.welletec.GameHarness;
import com.welletec.android.quarterback16.QuarterbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** An orientation change runs ViewManager's orientation change tasks. */
@RunWith(RobolectricTestRunner.class)
public class ViewManagerTest {
	@Test
	public void orientationChangeTasksRunOnlyWhenTheLiveActivitysOrientationChanges() {
		GameHarness game = GameHarness.launch();
		int[] runs = { 0 };
		game.main.get().mViewManager.mOrientationChangeTasks.add(() -> runs[0]++);
		Configuration config = new Configuration(game.main.get().getResources().getConfiguration());

		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		game.main.configurationChange(new Configuration(config));
		assertEquals(1, runs[0]);
		// A change the activity handles, with the orientation as it was.
		config.keyboardHidden = config.keyboardHidden == Configuration.KEYBOARDHIDDEN_YES
				? Configuration.KEYBOARDHIDDEN_NO : Configuration.KEYBOARDHIDDEN_YES;
		game.main.configurationChange(new Configuration(config));
		assertEquals(1, runs[0]);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		game.main.configurationChange(new Configuration(config));
		assertEquals(2, runs[0]);
		// A refused second instance, still finishing, takes the change without running the tasks, and
		// calls super as the framework demands (it clears mCalled before and throws if still false).
		ActivityController<QuarterbackActivity> second = Robolectric.buildActivity(QuarterbackActivity.class).create();
		ReflectionHelpers.setField(Activity.class, second.get(), "mCalled", false);
		second.configurationChange(new Configuration(config));
		assertTrue(ReflectionHelpers.getField(second.get(), "mCalled"));
		assertEquals(2, runs[0]);
		game.finish();
	}
}
