package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;

import com.welletec.GameHarness;
import com.welletec.android.library.FatApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** The document store and the external assets, as the engine asks for them through its ResourceAccess. */
@RunWith(RobolectricTestRunner.class)
public class DocStoreTest {

	/** Runs the call on a thread of its own, as the engine does, then lets the main looper run. */
	private static <T> T fromEngine(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		new Thread(task).start();
		T answer = task.get();
		GameHarness.step();
		return answer;
	}

	@Test
	public void docStoreAndExAssetsUnderExternalFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // Robolectric's default is "removed"
		GameHarness game = GameHarness.launch();
		ResourceAccess access = FatApp.gResourceAccess;
		File files = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		File docStore = new File(files, "docstore");
		// Beside the app's external directory: on a device .../Android/data/<package>.exassets/files.
		File appDir = files.getParentFile();
		File exAssets = new File(new File(appDir.getParentFile(), appDir.getName() + ".exassets"), files.getName());

		assertEquals(docStore.getAbsolutePath(), fromEngine(access::getDocStorePath));
		assertTrue(fromEngine(access::haveDocStore));
		assertTrue(docStore.isDirectory());
		assertTrue(fromEngine(access::getFreeSpace) > 0);
		assertEquals(exAssets.getAbsolutePath(), fromEngine(access::getExAssetPath));
		assertFalse(fromEngine(access::haveExAssets));
		assertTrue(exAssets.mkdirs());
		assertTrue(fromEngine(access::haveExAssets));
		fromEngine(() -> { access.requireDocStore(); return null; });
		assertEquals(0, ShadowAlertDialog.getShownDialogs().size());

		// Without external storage: nothing is there, and requiring the store ends the game.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertFalse(fromEngine(access::haveDocStore));
		assertEquals(0L, (long) fromEngine(access::getFreeSpace));
		assertFalse(fromEngine(access::haveExAssets));
		fromEngine(() -> { access.requireDocStore(); return null; });
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No external storage", shadowOf(error).getTitle().toString());
		Activity activity = game.main.get();
		assertFalse(activity.isFinishing());
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		GameHarness.step();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
