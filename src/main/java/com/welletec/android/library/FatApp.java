/*
 * Bridges the Android main thread, a game thread and an audio resource thread to native code.
 * mainThreadInitialise builds the shared handler and services once, splits one-time setup into
 * three stages (main thread, game thread, then main thread again) and starts both worker threads,
 * whose starts together trigger game-thread initialisation. An interlock on
 * gActivityReadinessInterlockMonitor pairs mainThreadActivityReady with the game thread's move to
 * the ready level, so each side waits for the other. The @Keep static methods cover cache files,
 * locale, proxy, haptics, sharing and privacy flags, are kept under code shrinking so they stay
 * reachable by name, and many read statics set during initialisation.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.LocaleList;
import android.os.Vibrator;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.welletec.android.library.audiostub.AudioResourceThread;
import com.welletec.android.library.opensl.OpenSLSoundPool;
import com.welletec.fatappframework.ConfigKeys;
import com.welletec.fatappframework.FatAppAlerts;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.FrameworkGlue;
import com.welletec.fatappframework.FrameworkOneTimeInit;
import com.welletec.fatappframework.InputQueue;
import com.welletec.fatappframework.ResourceAccess;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.OneTimeInit;
import com.welletec.android.quarterback16.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class FatApp {

	/**
	 * Per-run status flags, all false at start; oneTimeInit replaces gAppState with a fresh
	 * instance.
	 */
	public static class AppState {
		public boolean mAudioReady = false;

		public boolean mAudioResourceFailure = false;

		public boolean mFrameDrawn = false;
	}

	/**
	 * Wraps Lifecycle.gHandler with plain posts, coalesced frame and state updates, and the two
	 * task lists those updates and the render flush run.
	 */
	public static class MainThreadHandler {

		/**
		 * Coalesces repeated posts: post() enqueues only when mUpdate flips from false to true, so
		 * many calls before the main thread gets to it yield one run. run() clears the flag before
		 * update(), so a post made while update() is running queues one more run instead of being
		 * lost.
		 */
		private abstract static class UpdateRunnable implements Runnable {

			private final AtomicBoolean mUpdate = new AtomicBoolean();

			public void post() {
				if (mUpdate.compareAndSet(false, true)) {
					Lifecycle.gHandler.post(this);
				}
			}

			public abstract void update();

			@Override
			public void run() {
				mUpdate.set(false);
				update();
			}
		}

		private final UpdateRunnable mStateUpdate = new UpdateRunnable() {

			@Override
			public void update() {
				// Walks the shared list on the main thread without a lock; a task that adds or
				// removes state tasks from here would make the ArrayList iterator throw
				// ConcurrentModificationException, so tasks must not change the list while it is
				// walked.
				for (Runnable r : getAppStateTaskList()) {
					r.run();
				}
			}
		};

		private final UpdateRunnable mFrameUpdate = new UpdateRunnable() {

			@Override
			public void update() {
				Gateway.mainThreadUpdate();
			}
		};

		public void addAppStateTask(Runnable r) {
			getAppStateTaskList().add(r);
		}

		/**
		 * Locked on the list itself, the same monitor FlushRenderThreadQueue holds, so a render
		 * flush never sees the list change mid-walk from another thread.
		 */
		public void addPreRenderTask(Runnable r) {
			synchronized (getRenderThreadTaskList()) {
				getRenderThreadTaskList().add(r);
			}
		}

		public void post(Runnable r) {
			Lifecycle.gHandler.post(r);
		}

		public void postDelayed(Runnable r, long delayMillis) {
			Lifecycle.gHandler.postDelayed(r, delayMillis);
		}

		/**
		 * Many calls before the main thread runs produce a single Gateway.mainThreadUpdate.
		 */
		public void postFrameUpdate() {
			mFrameUpdate.post();
		}

		public void postStateUpdate() {
			mStateUpdate.post();
		}

		public void removeAppStateTask(Runnable r) {
			getAppStateTaskList().remove(r);
		}

		public void removePreRenderTask(Runnable r) {
			synchronized (getRenderThreadTaskList()) {
				getRenderThreadTaskList().remove(r);
			}
		}
	}

	/**
	 * Collects the tasks of one initialisation stage and runs them in insertion order on whichever
	 * thread calls run(); tasks added after that call are not run by it.
	 */
	private static class OneTimeInitStage implements OneTimeInit.Stage, Runnable {

		public List<Runnable> mList = new ArrayList<Runnable>();

		@Override
		public void addTask(Runnable r) {
			mList.add(r);
		}

		@Override
		public void run() {
			for (Runnable r : mList) {
				r.run();
			}
		}
	}

	public static AppState gAppState;
	public static AudioFocus gAudioFocus = new AudioFocus();
	public static AudioResourceThread gAudioResourceThread;
	public static BillingBridge gBillingBridge;
	static boolean gBlacklistedProcessDetected;
	/**
	 * Null until oneTimeInit sets it; new File(null, name) then treats name as a plain relative
	 * path, so cache-file calls belong after initialisation.
	 */
	public static File gCacheDir;
	static int gCapabilityInt = 0;
	public static FatAppGameThread gGameThread;
	/**
	 * Written only on the main thread by the task requestAudioFocus posts, just before gAudioFocus
	 * is told.
	 */
	static boolean gGameRequestedAudioFocus;
	public static MainThreadHandler gMainThreadHandler;
	static String gProductName;
	public static ResourceAccess gResourceAccess;

	// Activity readiness interlock
	//
	static final int ACTIVITY_NOT_READY = 0;
	/**
	 * States of gActivityReadyInterlock: the main thread moves it to SIGNAL, the game thread
	 * answers with ACKNOWLEDGE, and leaving the ready level resets it to NOT_READY.
	 */
	static final int ACTIVITY_READY_SIGNAL = 1;
	static final int ACTIVITY_READY_ACKNOWLEDGE = 2;

	/**
	 * Guards gActivityReadyInterlock; every read and write of it happens inside a synchronized
	 * block on this object.
	 */
	static final Object gActivityReadinessInterlockMonitor = new Object();
	static int gActivityReadyInterlock = ACTIVITY_NOT_READY;

	// vibration
	//
	static Vibrator gVibratorService = null;
	/**
	 * Values accepted by triggerHapticFeedback; any other value vibrates nothing.
	 */
	static final int HAPTIC_SELECTION = 0;
	static final int HAPTIC_IMPACT_LIGHT = 1;
	static final int HAPTIC_IMPACT_MEDIUM = 2;
	static final int HAPTIC_IMPACT_HEAVY = 3;
	static final int HAPTIC_NOTIFY_SUCCESS = 4;
	static final int HAPTIC_NOTIFY_WARNING = 5;
	static final int HAPTIC_NOTIFY_FAILURE = 6;
	/**
	 * Set once in mainThreadInitialise and reported by canUseHapticFeedback.
	 */
	static boolean gHapticCanVibrate = false;

	// privacy preferences
	//
	static boolean gPrivacyComplete = false;

	private FatApp() {
	}

	/**
	 * Drains one-shot tasks from gRenderThreadQueue until poll returns null, so tasks queued by
	 * those tasks during the drain also run in this call, then runs every persistent pre-render
	 * task.
	 */
	public static void FlushRenderThreadQueue() {
		for (;;) {
			Runnable r = gRenderThreadQueue.poll();
			if (r == null) {
				break;
			}
			r.run();
		}
		synchronized (gRenderThreadTaskList) {
			for (Runnable r : gRenderThreadTaskList) {
				r.run();
			}
		}
	}

	@Keep
	public static boolean HaveCacheFile(final String name) {
		// exists() alone is also true for directories; isFile() excludes them.
		File f = new File(gCacheDir, name);
		return f.exists() && f.isFile();
	}

	@Keep
	public static byte[] ReadCacheFile(final String name) {
		File f = new File(gCacheDir, name);

		// Missing, non-file or unreadable entries give null rather than an exception, and an I/O
		// error below also gives null, so callers cannot tell absence from a read failure.
		if (!f.exists() ||
				!f.isFile() ||
				!f.canRead()) {
			return null;
		}

		try {
			try (FileInputStream in = new FileInputStream(f)) {
				// Buffer sized to the file's length at the moment of reading.
				byte[] b = new byte[(int) f.length()];
				in.read(b);
				return b;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Keep
	public static void RemoveCacheFile(final String name) {
		File f = new File(gCacheDir, name);
		// A missing file is ignored, and the boolean from delete() is not checked, so a failed
		// delete is silent.
		if (f.exists()) {
			f.delete();
		}
	}

	@Keep
	public static void SetMultiTouchEnabled(boolean enabled) {
		FatAppProcess.getInstance().mInputQueue.setMultiTouchEnabled(enabled);
	}

	@Keep
	public static void WriteCacheFile(final String name, final byte[] data) {
		File f = new File(gCacheDir, name);

		// An existing directory or unwritable file is left untouched; otherwise FileOutputStream
		// creates the file, or truncates an existing one before writing.
		if (f.exists() &&
				(!f.isFile() ||
						!f.canWrite())) {
			return;
		}

		try {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(data);
			}
		} catch (IOException e) {
			// Write errors are printed and swallowed; the caller gets no signal.
			e.printStackTrace();
		}
	}

	/**
	 * Passes configuration, device data and Java objects to the native side in one call;
	 * oneTimeInit treats a false return as fatal.
	 */
	private static native boolean bindNativeCode(
			final int capabilities,
			final int sdkVersion,
			final String deviceClass,
			final String productName,
			final String versionName,
			final String uniqueUserID,
			final String bundleID,
			final Object resourceAccess,
			final Object facebookManager,
			final Object billingProxy,
			final Class<?> videoPlayerClass);

	@Keep
	public static boolean canUseHapticFeedback() {
		return gHapticCanVibrate;
	}

	/**
	 * Reports true on the first running process whose name starts with the fixed prefix; a missing
	 * ActivityManager or a null process list gives false.
	 */
	static boolean checkForBlacklistedProcesses(Context ctx) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am != null) {
			List<RunningAppProcessInfo> list = am.getRunningAppProcesses();
			if (list != null) {
				for (int i = 0; i < list.size(); ++i) {
					RunningAppProcessInfo pi = list.get(i);
					if (pi.processName.startsWith("idv.aqua.bulldog")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Keep
	public static boolean getConsentGDPRApplies() {
		return Gateway.getActivity().consentPreferencesRequired();
	}

	@Keep
	public static String getCurrentLanguage() {
		// Only the first, highest-priority locale counts. Its toString() form is language_COUNTRY
		// with any script after '#', so Chinese maps by script first, then by region: zh_TW_#Hans
		// gives zh-Hans, zh_CN or zh_SG gives zh-Hans, and zh_TW or bare zh gives zh-Hant.
		// Portuguese becomes pt-PT only for Portugal, otherwise pt. Any other locale is returned
		// as toString() gives it, for example en_US with an underscore.
		Configuration config = Lifecycle.gApplicationContext.getResources().getConfiguration();
		LocaleList list = config.getLocales();
		String s, ts;
		Locale l = list.get(0);
		s = l.toString();
		if (s.startsWith("zh")) {
			ts = s.substring(2);
			if (ts.contains("Hans")) {
				return "zh-Hans";
			}
			if (ts.contains("Hant")) {
				return "zh-Hant";
			}
			if (ts.contains("CN") || ts.contains("SG")) {
				return "zh-Hans";
			}
			return "zh-Hant";
		}
		if (s.startsWith("pt")) {
			ts = s.substring(2);
			if (ts.contains("PT")) {
				ts = "pt-PT";
			} else {
				ts = "pt";
			}
			return ts;
		}
		return s;
	}

	@Keep
	private static Object[] getHTTPProxy() {
		// Returns [host, port]: host is the http.proxyHost property or null, port an Integer or
		// null. A missing or non-numeric http.proxyPort makes Integer.valueOf throw
		// NumberFormatException, which leaves the port null.
		final Object[] proxy = { null, null };
		proxy[0] = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		try {
			proxy[1] = Integer.valueOf(proxyPort);
		} catch (NumberFormatException e) {
		}
		return proxy;
	}

	@Keep
	public static Object getMusicInterfaceClass() {
		return MusicInterface.class;
	}

	@Keep
	public static Object getMusicPlayerClass() {
		return MusicPlayer.class;
	}

	@Keep
	public static String getNativeTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Each call of the returned Runnable posts one decrement to the main thread, so the counter is
	 * only touched there and needs no lock. With 2, the first call leaves 1, the second reaches 0
	 * and runs andThen; any further call drives it negative and never runs andThen again.
	 */
	@NonNull
	private static Runnable getRunAfter(final int numberOfCallbacksToBatch, Runnable andThen) {
		// ensure that andThen only runs once all callbacks have run

		int[] remaining = { numberOfCallbacksToBatch };

		return () -> {
			FatApp.gMainThreadHandler.post(() -> {
				if (--remaining[0] == 0) {
					andThen.run();
				}
			});
		};
	}

	@Keep
	public static Object getSoundInterfaceClass() {
		return OpenSLSoundPool.class;
	}

	static ArrayList<Runnable> getAppStateTaskList() {
		return gAppStateTaskList;
	}

	static ArrayList<Runnable> getRenderThreadTaskList() {
		return gRenderThreadTaskList;
	}

	@Keep
	public static boolean isPrivacyComplete() {
		return gPrivacyComplete;
	}

	/**
	 * Posts immediate, then sleeps the calling thread for 5000 ms before posting delayed, holding
	 * the caller that long; an interrupt cuts the wait short, and delayed is still posted.
	 */
	private static void postWithDelay(Runnable immediate, Runnable delayed) {
		Lifecycle.gHandler.post(immediate);
		try {
			Thread.sleep(5000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Lifecycle.gHandler.post(delayed);
	}

	@Keep
	private static void requestAudioFocus(final boolean focus) {
		// Hops to the main thread whichever thread calls this, so the flag write and the
		// gAudioFocus callback happen there, in that order.
		gMainThreadHandler.post(() -> {
			gGameRequestedAudioFocus = focus;
			gAudioFocus.onGameRequestedAudioFocus();
		});
	}

	// Android OS interface
	//
	public static void mainThreadActivityReady() {
		// Main-thread half of the interlock: after signalling, it blocks until
		// mInitialisedToReadyRunnable on the game thread answers with ACKNOWLEDGE; wait() releases
		// the monitor so that answer can be written. The loop also absorbs spurious wakeups, and
		// interrupts are printed and waited through.
		synchronized (gActivityReadinessInterlockMonitor) {
			gActivityReadyInterlock = ACTIVITY_READY_SIGNAL;
			gActivityReadinessInterlockMonitor.notify();

			while (gActivityReadyInterlock != ACTIVITY_READY_ACKNOWLEDGE) {
				try {
					gActivityReadinessInterlockMonitor.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void mainThreadInitialise(final Runnable onInit, final Runnable onReady) {
		final Activity activity = Lifecycle.gActivity;

		// gMainThreadHandler doubles as the done-once flag, so only the first call does anything.
		if (gMainThreadHandler != null) {
			return;
		}

		// lightweight initialisation (synchronous on Main thread).
		//
		gMainThreadHandler = new MainThreadHandler();

		gResourceAccess = new ResourceAccess(Lifecycle.gApplicationContext);

		// haptic feedback
		gVibratorService = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		gHapticCanVibrate = ((gVibratorService != null) && gVibratorService.hasVibrator());

		// billing
		gBillingBridge = new BillingBridge();

		// stages of one-time initialisation

		final OneTimeInitStage stage_alpha = new OneTimeInitStage(); // Main thread
		final OneTimeInitStage stage_beta = new OneTimeInitStage(); // Game thread
		final OneTimeInitStage stage_omega = new OneTimeInitStage(); // Main thread

		// The input forwarder is installed on the main thread only after stage_beta, so touch
		// events and review responses reach Gateway only once oneTimeInit has bound native code;
		// accelerometer and clear-touch-count calls are dropped.
		stage_omega.addTask(new Runnable() {

			@Override
			public void run() {
				FatAppProcess.getInstance().mInputQueue.forwarder = new InputQueue.Forwarder() {

					@Override
					public void forwardAccelerometerUpdate(float x, float y, float z) {
					}

					@Override
					public void forwardAskForReviewResponse(int val) {
						Gateway.inputResponseToAskForReview(val);
					}

					@Override
					public void forwardClearTouchCount() {
					}

					@Override
					public void forwardTouchEvent(
							double time, int action, int pointerId,
							float x, float y, float pressure, float size) {
						Gateway.inputTouchEvent(time, action, pointerId, x, y, pressure, size);
					}
				};
			}
		});

		final FrameworkOneTimeInit frameworkOneTimeInit = new FrameworkOneTimeInit(
				Lifecycle.gApplicationContext.getString(R.string.app_name),
				stage_alpha, stage_beta, stage_omega);
		// The framework adds its tasks to the stages before stage_alpha runs here, so its
		// main-thread tasks are part of this synchronous run.
		FrameworkGlue.gInstance.addInitialisationTasks(frameworkOneTimeInit);

		stage_alpha.run();

		// Added after the framework's tasks, so oneTimeInit runs last in stage_beta, on the game
		// thread.
		stage_beta.addTask(() -> {
			oneTimeInit(activity);
		});

		// both threads share one batch: initialisation starts once both have started
		final Runnable runAfter = getRunAfter(2, () -> gGameThread.readyForInitialization());

		// Both threads get the same runAfter as their onStart; the second firing calls
		// readyForInitialization, which posts the first updateRunLevel to the game thread.
		gAudioResourceThread = new AudioResourceThread(runAfter);

		gGameThread = new FatAppGameThread(runAfter);
		gGameThread.mOneTimeInitRunnable = stage_beta;

		// Runs on the step from Initialised to Ready. While it waits for the main thread's signal
		// it holds the game thread's looper, so any other game-thread work posted meanwhile waits
		// too.
		gGameThread.mInitialisedToReadyRunnable = () -> {
			// wait for the Activity to signal readiness, then acknowledge it
			//
			synchronized (gActivityReadinessInterlockMonitor) {
				while (gActivityReadyInterlock != ACTIVITY_READY_SIGNAL) {
					try {
						gActivityReadinessInterlockMonitor.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				gActivityReadyInterlock = ACTIVITY_READY_ACKNOWLEDGE;
				gActivityReadinessInterlockMonitor.notify();
			}
		};

		// Runs on the step from Ready back to Initialised; resetting to NOT_READY makes the next
		// step to Ready wait for a fresh mainThreadActivityReady.
		gGameThread.mReadyToInitialisedRunnable = () -> {
			// takedown the Activity
			//
			synchronized (gActivityReadinessInterlockMonitor) {
				gActivityReadyInterlock = ACTIVITY_NOT_READY;
			}
			Gateway.nativeActivityDestroy();
		};

		// Queued before the threads start, so stage_omega lands in mOneTimeInitCallbacks and is
		// posted to the main thread after stage_beta finishes.
		gGameThread.runOnMainThreadWhenInitialised(stage_omega);

		// Threads start last, after every static and runnable they read has been set.
		gAudioResourceThread.start();
		gGameThread.start();
	}

	/**
	 * Runs as the last stage_beta task on the game thread. It sets gCacheDir and a fresh
	 * gAppState, reads the product, version, user and bundle identifiers from the process
	 * configuration, and binds native code; a false bind throws RuntimeException out of the stage.
	 */
	protected static void oneTimeInit(Activity activity) {
		gCacheDir = activity.getCacheDir();

		gAppState = new AppState();

		FacebookManager facebookManager = FacebookManager.getInstance();

		FatAppProcess process = FatAppProcess.getInstance();
		gProductName = process.getConfigString(ConfigKeys.kProductName);
		String versionName = process.getConfigString(ConfigKeys.kVersionName);
		String uniqueUserID = process.getConfigString(ConfigKeys.kUniqueUserID);
		String bundleID = process.getConfigString(ConfigKeys.kBundleID);

		// Constructed for its side effects; the instance is not kept.
		new Connectivity(activity);

		if (!bindNativeCode(
				gCapabilityInt,
				Build.VERSION.SDK_INT,
				Build.MODEL,
				gProductName,
				versionName,
				uniqueUserID,
				bundleID,
				gResourceAccess,
				facebookManager,
				gBillingBridge.getNativeProxy(),
				VideoPlayer.class)) {
			throw new RuntimeException("Failed to bind native code");
		}

	}

	@Keep
	public static void setPrivacyComplete() {
		gPrivacyComplete = true;
	}

	@Keep
	public static void showConsentPreferences() {
		Gateway.getActivity().showConsentPreferences();
	}

	@Keep
	public static void showShareSheet(int[] argb, int width, int height, String message, String url) {
		// take the bitmap described by 'argb' and show a 'share' sheet
		// (described by 'message' and 'url' -- either may be null),
		// and allow the user to share the exact image
		// with a social app of their choice
		try {
			// The image always goes to images/screenshot_image.png under the cache dir, replacing
			// any previous one. argb must hold at least width*height pixels for
			// Bitmap.createBitmap, and if the directory cannot be made the sheet is shown with no
			// image.
			File cache = new File(Lifecycle.gActivity.getCacheDir(), "images");
			File imageFile = new File(cache, "screenshot_image.png");
			boolean haveImage = false;

			if ((argb != null) && (cache.exists() || cache.mkdirs())) {
				Bitmap b = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
				FileOutputStream out = new FileOutputStream(imageFile);
				// PNG is lossless, so the image stays exactly as it appeared in-game
				boolean success = b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();

				if (!success) {
					imageFile.delete();
					throw new RuntimeException("Bitmap.Compress failed");
				}
				haveImage = true;
			}

			// Caption: message and url joined by a space when both exist, so "Beat me" and "u"
			// give "Beat me u"; either alone is used as is, and both null gives null.
			String text = null;

			if (message != null) {
				text = (url != null) ? (message + " " + url) : message;
			} else if (url != null) {
				text = url;
			}

			FatAppAlerts.showShareSheet(text, null, haveImage ? imageFile : null);
		} catch (Exception e) {
			// Runtime exceptions, including the compress failure, pass through unchanged; checked
			// ones such as IOException are wrapped, so callers only ever see RuntimeException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			}
			throw new RuntimeException(e);
		}
	}

	@Keep
	public static void triggerHapticFeedback(final int typeEnum) {
		// Checking this first also keeps gVibratorService from being used while null, since the
		// flag is true only when the service exists.
		if (gHapticCanVibrate == false)
			return;

		switch (typeEnum) {
		default:
			break; // do nothing.

		case HAPTIC_SELECTION:
			gVibratorService.vibrate(10L);
			break;

		case HAPTIC_IMPACT_LIGHT:
			gVibratorService.vibrate(25L);
			break;

		case HAPTIC_IMPACT_MEDIUM:
			gVibratorService.vibrate(50L);
			break;

		case HAPTIC_IMPACT_HEAVY:
			gVibratorService.vibrate(80L);
			break;

		// Patterns alternate off and on durations in milliseconds, starting with a delay, and
		// repeat -1 plays them once: {0, 40, 50, 50} starts at once, buzzes 40, pauses 50, then
		// buzzes 50.
		case HAPTIC_NOTIFY_SUCCESS: {
			// two very slight soft taps
			long t[] = { 0, 40, 50, 50 };
			gVibratorService.vibrate(t, -1);
			break;
		}

		case HAPTIC_NOTIFY_WARNING: {
			// one very slight soft tap then two very slight harder taps
			long t[] = { 0, 50, 60, 40 };
			gVibratorService.vibrate(t, -1);
			break;
		}

		// Eight entries give four buzzes of 30, 30, 30 and 20 ms with 30 ms gaps, 200 ms in all.
		case HAPTIC_NOTIFY_FAILURE: {
			// 4 small, harsh taps
			long t[] = { 0, 30, 30, 30, 30, 30, 30, 20 };
			gVibratorService.vibrate(t, -1);
			break;
		}
		}
	}

	/**
	 * One-shot tasks from any thread for the render thread, held lock-free until
	 * FlushRenderThreadQueue drains them.
	 */
	public static final ConcurrentLinkedQueue<Runnable> gRenderThreadQueue = new ConcurrentLinkedQueue<Runnable>();

	/**
	 * Persistent tasks that run on every flush until removed, guarded by their own monitor.
	 */
	private static final ArrayList<Runnable> gRenderThreadTaskList = new ArrayList<>();
	/**
	 * Run each time mStateUpdate fires; touched without a lock.
	 */
	private static final ArrayList<Runnable> gAppStateTaskList = new ArrayList<>();
}
