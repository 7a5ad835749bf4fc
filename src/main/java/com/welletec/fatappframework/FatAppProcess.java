/*
 * A process-wide singleton gathers the app's identity into a code-keyed string table for native
 * code and loads the native library. init must run first, after Lifecycle has its application
 * context and activity. It fills the table under a lock, opens the game-save preferences, and then
 * loads the library so the native methods can be called. Native code reads the table back through
 * the private kept static methods, and it can also get the handler, the context and runnables that
 * call back into native code.
 */
package com.welletec.fatappframework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Handler;
import android.util.SparseArray;

import androidx.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;

import java.util.UUID;

public class FatAppProcess {
	private static final FatAppProcess sInstance;
	static {
        // Set before the instance is built, so the setting applies process-wide to HTTP
        // connections opened later.
        System.setProperty("http.keepAlive", "false");
		sInstance = new FatAppProcess();
	}
	
	public static FatAppProcess getInstance() {
		return sInstance;
	}

	/**
	 * Guards infoValues and the version fields. getInfoValues takes the same lock when native code
	 * reads the table.
	 */
	private final Object lock = new Object();
	
	private SharedPreferences gameSavePrefs;
	private String gameSaveName;
	private int versionCode;
	private int perforceNumber;
	private final SparseArray<String> infoValues = new SparseArray<String>(0x10);
	public final DisplayHolder displayInfo = new DisplayHolder();
	public final InputQueue mInputQueue = new InputQueue();
	
	public void init() {
		final Context context = Lifecycle.gApplicationContext;
		final SharedPreferences prefs = context.getSharedPreferences(
				"com.welletec.android.framework.FatAppProcess", Context.MODE_PRIVATE);
		final Resources r = context.getResources();
		final String pkg = context.getPackageName();
		displayInfo.display = Lifecycle.gActivity.getWindowManager().getDefaultDisplay();
		synchronized (lock) {
			String uuid = prefs.getString("UniqueUserID", null);
			// The ID is created on first launch and saved with commit, which writes synchronously,
			// so later runs reuse the same value.
			if(uuid == null) {
				final SharedPreferences.Editor editor = prefs.edit();
				uuid = UUID.randomUUID().toString();
				editor.putString("UniqueUserID", uuid);
				editor.commit();
			}
			infoValues.append(ConfigKeys.kUniqueUserID, uuid);
			infoValues.append(ConfigKeys.kBundleID, pkg);
			
			final int appNameId = r.getIdentifier("app_name", "string", pkg);
			infoValues.append(ConfigKeys.kProductName,
					appNameId == 0 ? "??" : r.getString(appNameId));

			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			String versionName = "";
			try {
				versionName = context.getPackageManager().getPackageInfo(pkg, 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			infoValues.append(ConfigKeys.kVersionName, versionName);

			final int pfId = r.getIdentifier("Perforce_Number", "string", pkg);
			final int svnId = r.getIdentifier("SVN_Number", "string", pkg);
			// Missing build-number resources fall back to placeholder strings.
			final String pNum = pfId == 0 ? "P-?????" : r.getString(pfId);
			final String sNum = svnId == 0 ? "S-?????" : r.getString(svnId);
			
			int perforceNumber = 0;
			try {
				// P-12345 parses to 12345. The placeholder P-????? leaves ?????, which throws and
				// keeps 0.
				perforceNumber = Integer.parseInt(pNum.replaceAll("P-", ""));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// For example, Ver P-12345 S-678.
			final String version = "Ver " + pNum + " " + sNum;
			infoValues.append(ConfigKeys.kBuildID, version);
			
			this.versionCode = versionCode;
			this.perforceNumber = perforceNumber;
		}
		
		// Only the first init derives the name, from the activity's local class name plus
		// $gamesave; later calls reuse it.
		if (gameSaveName == null) {
			gameSaveName = Lifecycle.gActivity.getLocalClassName()+"$gamesave";
		}
		gameSavePrefs = context.getSharedPreferences(gameSaveName, Context.MODE_PRIVATE);
		// Loaded last, so the native methods b, c and e cannot be called before init completes.
		System.loadLibrary("FatApp");
	}
	
	public String getConfigString(int code) {
		synchronized (lock) {
			return infoValues.get(code);
		}
	}
	
	public String getNativeConfigString(int code) {
		// Sends a one-element request to native code and returns its single answer.
		return b(new int[]{code})[0];
	}
	
	public int getPerforceNumber() {
		return perforceNumber;
	}
	
	public SharedPreferences getGameSavePrefs() {
		return gameSavePrefs;
	}

	public native String[] b(int[] items);

	@SuppressWarnings("unused")
	@Keep
	private static String[] getInfoValues(int[] items) {
		// Keys absent from the table give null entries at the matching positions.
		String[] result = new String[items.length];
		synchronized(sInstance.lock) {
			for(int i=0; i<items.length; i++) {
				result[i] = sInstance.infoValues.get(items[i]);
			}
			return result;
		}
	}

	@SuppressWarnings("unused")
	@Keep
	private static Handler getHandler() {
		return Lifecycle.gHandler;
	}

	@SuppressWarnings("unused")
	@Keep
	private static Runnable createRunnable(final long callback) {
		// The long is passed back unchanged to c when the runnable runs, on whichever thread
		// executes it.
		return new Runnable() {
			@Override
			public void run() {
				c(callback);
			}
		};
	}

	@SuppressWarnings("unused")
	@Keep
	private static Object getContext() {
		return Lifecycle.gApplicationContext;
	}

	static native void c(long callback);
	
	static native void e();
}
