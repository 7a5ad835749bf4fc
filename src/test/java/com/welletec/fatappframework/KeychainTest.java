/*
 * Checks that keychain values outlive cleared app data. A value set while external storage is
 * mounted lands in the KeychainSimulation preferences and in a store directory at mMangledPath,
 * and after the preferences are cleared a read finds it again. Each test starts with storage
 * mounted and mMangledPath null, and restartWithDataCleared repeats that reset along with emptying
 * the preferences.
 */
package com.welletec.fatappframework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.welletec.android.framework.FatAppKeychain;
import com.welletec.fatapptrunk.Lifecycle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class KeychainTest {
	private SharedPreferences prefs;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		KeychainSimulation.mMangledPath = null;
		prefs = Lifecycle.gApplicationContext.getSharedPreferences(
				"com.welletec.android.framework.KeychainSimulation", Context.MODE_PRIVATE);
	}

	/** A new process after the app's data was cleared: the preferences are gone, the external store stays. */
	private void restartWithDataCleared() {
		// commit writes at once, so the clear is done before the next read.
		prefs.edit().clear().commit();
		KeychainSimulation.mMangledPath = null;
	}

	@Test
	public void valuesSurviveARestartWithClearedData() {
		FatAppKeychain.SetKCS("PlayerToken", "token-1 {Zz~}");
		assertEquals("token-1 {Zz~}", prefs.getString("PlayerToken", null));
		restartWithDataCleared();
		assertEquals("token-1 {Zz~}", FatAppKeychain.GetKCS("PlayerToken"));
		// read back into the preferences
		assertEquals("token-1 {Zz~}", prefs.getString("PlayerToken", null));

		FatAppKeychain.RemoveKCS("PlayerToken");
		// Removal reaches the external store too, since a restart does not bring the value back.
		assertNull(FatAppKeychain.GetKCS("PlayerToken"));
		restartWithDataCleared();
		assertNull(FatAppKeychain.GetKCS("PlayerToken"));
	}

	@Test
	public void anAlteredStoreFileIsNotBelieved() throws IOException {
		KeychainSimulation.SetKCS("Coins", "100");
		File[] files = new File(KeychainSimulation.mMangledPath).listFiles();
		assertEquals(2, files.length); // the store's marker and the value
		for (File file : files) {
			if (!file.getName().equals(KeychainSimulation.mIdentifierFileName)) {
				// Appends one byte to the value file and leaves the marker alone.
				try (FileWriter writer = new FileWriter(file, true)) {
					writer.write('9');
				}
			}
		}
		// Before a restart the altered file makes no difference. After it, with only the file to
		// go on, the value is refused.
		assertEquals("100", KeychainSimulation.GetKCS("Coins"));
		restartWithDataCleared();
		assertNull(KeychainSimulation.GetKCS("Coins"));
	}

	@Test
	public void withoutExternalStorageValuesLiveInThePreferencesOnly() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		KeychainSimulation.SetKCS("Name", "Sam");
		assertEquals("Sam", KeychainSimulation.GetKCS("Name"));
		restartWithDataCleared();
		assertNull(KeychainSimulation.GetKCS("Name"));
	}
}
