/*
 * Holds at most one MainActivity at a time and runs queued Runnables on its looper only while that
 * same activity is still the current one. Each set bumps a serial number that is stamped on every
 * queued message, so messages queued for an earlier activity are dropped after a reset and a new
 * set.
 */
package com.welletec.android.library;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

class ActivityHandle extends Handler {

	private MainActivity mActivity;
	private int mActivitySerialNumber;

	public ActivityHandle( Looper looper ) {
		super(looper);
		mActivity = null;
		mActivitySerialNumber = 0;
	}

	public synchronized MainActivity get() {
		return mActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		// A message carrying an old serial number came from an earlier activity, so its Runnable
		// is skipped.
		if ( msg.arg1 == mActivitySerialNumber ) 
			((Runnable)msg.obj).run();
		else
			Log.w( "Fatapps", "Activity recipient of message has been destroyed." );
	}

	public synchronized void queueDelayedEvent( Runnable r, int nDelay ) {
		// Nothing is queued while there is no activity, so events sent between reset and set are
		// lost.
		if ( mActivity != null )
			sendMessageDelayed( obtainMessage(0, mActivitySerialNumber, 0, r), nDelay );
	}

	public synchronized void queueEvent(Runnable r) {
		if ( mActivity != null )
			sendMessage( obtainMessage( 0, mActivitySerialNumber, 0, r ));
	}

	public synchronized void reset() {
		mActivity = null;
	}

	public synchronized void set( MainActivity activity ) {
		if ( mActivity == null ) {
			mActivity = activity;
			// For example, after set, reset and set again the serial goes from 1 to 2, so pending
			// messages stamped 1 are discarded.
			++mActivitySerialNumber;
		} else
			Log.e( "Fatapps", "Attempt to create a second concurrent Activity." );
	}

}
