package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;

/**
 * A thread with its own looper. mHandler is made once the looper is prepared, and then the
 * runnable given at construction runs on this thread, so it may already post to mHandler.
 */
public class PreparedLooperThread extends Thread {

	protected volatile Handler mHandler;

	private final Runnable mOnPrepared;

	public PreparedLooperThread(Runnable onPrepared) {
		mOnPrepared = onPrepared;
	}

	@Override
	public void run() {
		Looper.prepare();
		mHandler = new Handler(Looper.myLooper());
		if (mOnPrepared != null) {
			mOnPrepared.run();
		}
		Looper.loop();
	}
}
