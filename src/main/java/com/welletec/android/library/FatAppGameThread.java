/*
 * Runs the game thread's run-level state machine: Uninitialised (-1), Initialised (0) and Ready
 * (1), with Ready able to drop back to Initialised. Any thread may request a level; the request is
 * stored under mMonitor and an updateRunLevel is posted to this thread's handler, which steps one
 * level at a time through performRunLevelChange until the current level meets the request. The
 * step up from Uninitialised runs the one-time init once; the other steps run the injected
 * transition runnables. Main-thread work can be queued for a level, and readiness work is skipped
 * if Ready no longer holds when it runs.
 */
package com.welletec.android.library;

import java.util.ArrayList;

public class FatAppGameThread extends PreparedLooperThread {

	public Runnable mInitialisedToReadyRunnable;

	public static final int RunLevel_Initialised = 0;
	public static final int RunLevel_Ready = 1;
	public static final int RunLevel_Uninitialised = -1;

	public Runnable mOneTimeInitRunnable;
	// Transition is done in the game thread if one is required.
	//

	public Runnable mReadyToInitialisedRunnable;

	private final Object mMonitor = new Object();

	// Variables shared by both game thread and main thread must be protected by
	// mMonitor.

	private boolean mRunLevelChangeQueued = true; // Indicates whether a call to updateRunLevel()
													// has been posted to the
													// Handler or not, and may
													// be changed only while
													// holding mMonitor.
	private ArrayList<Runnable> mOneTimeInitCallbacks = new ArrayList<Runnable>();
	/**
	 * Each list becomes null once its level is reached, and callbacks queued after that are posted
	 * at once; mReadinessCallbacks is recreated when Ready drops back to Initialised.
	 */
	private ArrayList<Runnable> mReadinessCallbacks = new ArrayList<Runnable>();

	int mCurrentRunLevel = RunLevel_Uninitialised; // changed only by this thread, while holding mMonitor
	int mNextRunLevel = RunLevel_Uninitialised; // set by updateRunLevel() on this thread
	int mRequestedRunLevel = RunLevel_Uninitialised; // may be read and changed only while holding mMonitor.

	public FatAppGameThread(final Runnable onStart) {

		super(onStart);
	}

	/**
	 * Called only from updateRunLevel on this thread. Each transition runnable runs outside
	 * mMonitor, so other threads can request levels or queue callbacks meanwhile; the level and
	 * callback list are swapped under the lock, and callbacks are posted after it is released.
	 */
	private void performRunLevelChange() {
		switch (mCurrentRunLevel) {
		case RunLevel_Uninitialised:
			mOneTimeInitRunnable.run();
			// Dropped after use; this case is reached once, since no step returns to
			// Uninitialised.
			mOneTimeInitRunnable = null;

			ArrayList<Runnable> pendingOneTimeInitCallbacks;

			synchronized (mMonitor) {
				mCurrentRunLevel = RunLevel_Initialised;
				pendingOneTimeInitCallbacks = mOneTimeInitCallbacks;
				mOneTimeInitCallbacks = null;
			}

			for (Runnable r : pendingOneTimeInitCallbacks) {
				FatApp.gMainThreadHandler.post(r);
			}
			break;

		case RunLevel_Initialised:
			mInitialisedToReadyRunnable.run();

			ArrayList<Runnable> pendingReadinessCallbacks;

			synchronized (mMonitor) {
				mCurrentRunLevel = RunLevel_Ready;
				pendingReadinessCallbacks = mReadinessCallbacks;
				mReadinessCallbacks = null;
			}

			for (Runnable r : pendingReadinessCallbacks) {
				// Each readiness callback is re-checked on the main thread and skipped if Ready no
				// longer holds.
				runOnMainThreadIfReadyStatePersists(r);
			}
			break;

		case RunLevel_Ready:
			mReadyToInitialisedRunnable.run();
			synchronized (mMonitor) {
				mCurrentRunLevel = RunLevel_Initialised;
				mReadinessCallbacks = new ArrayList<Runnable>();
			}
			break;

		default:
			throw new RuntimeException("gCurrentRunLevel invalid");
		}

		// Consistency check: the step just taken must land on the level updateRunLevel chose.
		if (mCurrentRunLevel != mNextRunLevel) {
			throw new RuntimeException("run-level request invalid");
		}
	}

	/**
	 * Loops until no step is needed: with current -1 and request 1, it sets next 0 and runs init,
	 * sets next 1 and goes Ready, then finds nothing to do and returns. Clearing
	 * mRunLevelChangeQueued on each pass lets a request arriving during a transition post a new
	 * update, which then simply finds nothing to do.
	 */
	private void updateRunLevel() {
		for (;;) {
			synchronized (mMonitor) {
				switch (mCurrentRunLevel) {
				case RunLevel_Uninitialised:
					if (mRequestedRunLevel > mCurrentRunLevel)
						mNextRunLevel = RunLevel_Initialised;
					break;

				case RunLevel_Initialised:
					if (mRequestedRunLevel > mCurrentRunLevel)
						mNextRunLevel = RunLevel_Ready;
					break;

				case RunLevel_Ready:
					if (mRequestedRunLevel < mCurrentRunLevel)
						mNextRunLevel = RunLevel_Initialised;
					break;
				}

				mRunLevelChangeQueued = false;
				if (mCurrentRunLevel == mNextRunLevel) {
					return;
				}
			}

			performRunLevelChange();
		}
	}

	/**
	 * mRunLevelChangeQueued starts true, so requestRunLevel never posts before this first
	 * updateRunLevel runs and clears it; requests made earlier are stored and acted on here.
	 */
	public void readyForInitialization() {
		mHandler.post(() -> updateRunLevel());
	}

	/**
	 * Repeating the current request does nothing, and a new post is skipped while an update is
	 * already pending; the post itself happens outside the lock.
	 */
	public void requestRunLevel(int runLevel) {
		boolean postUpdate = false;

		synchronized (mMonitor) {
			if (mRequestedRunLevel != runLevel) {
				mRequestedRunLevel = runLevel;

				if (!mRunLevelChangeQueued) {
					mRunLevelChangeQueued = true;
					postUpdate = true;
				}
			}
		}

		if (postUpdate) {
			mHandler.post(() -> updateRunLevel());
		}
	}

	public void runOnMainThreadIfReadyStatePersists(final Runnable r) {
		FatApp.gMainThreadHandler.post(() -> {
			synchronized (mMonitor) {
				// All three fields must agree on Ready, so a pending or requested drop makes r be
				// skipped.
				if ((mCurrentRunLevel != RunLevel_Ready) ||
						(mNextRunLevel != RunLevel_Ready) ||
						(mRequestedRunLevel != RunLevel_Ready)) {
					return;
				}
			}
			r.run();
		});
	}

	public void runOnMainThreadUnlessReadyStatePersists(final Runnable r) {
		FatApp.gMainThreadHandler.post(() -> {
			synchronized (mMonitor) {
				// The opposite test: r runs unless Ready fully holds.
				if ((mCurrentRunLevel == RunLevel_Ready) &&
						(mNextRunLevel == RunLevel_Ready) &&
						(mRequestedRunLevel == RunLevel_Ready)) {
					return;
				}
			}
			r.run();
		});
	}

	/**
	 * Before one-time init completes, r is held and later posted by performRunLevelChange;
	 * afterwards it is posted at once, so either way it runs on the main thread.
	 */
	public void runOnMainThreadWhenInitialised(Runnable r) {
		synchronized (mMonitor) {
			if (mOneTimeInitCallbacks != null) {
				mOneTimeInitCallbacks.add(r);
				return;
			}
		}

		FatApp.gMainThreadHandler.post(r);
	}

	/**
	 * Same pattern for Ready, except that this list is recreated on each drop from Ready, so
	 * callbacks queued then wait for the next Ready; held callbacks are re-checked by
	 * runOnMainThreadIfReadyStatePersists, while ones posted directly are not.
	 */
	public void runOnMainThreadWhenReady(Runnable r) {
		synchronized (mMonitor) {
			if (mReadinessCallbacks != null) {
				mReadinessCallbacks.add(r);
				return;
			}
		}

		FatApp.gMainThreadHandler.post(r);
	}
}
