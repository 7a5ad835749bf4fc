/*
 * Passes the system's low battery broadcast to a listener through a receiver registered on the
 * main activity. The mRegistered flag pairs each register with one unregister, so repeated or
 * unmatched calls touch the activity at most once.
 */
package com.welletec.android.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener of the system's low battery broadcast while registered.
 */
public class LowBatteryWarning {

	public interface Listener {
		void onLowBatteryWarning();
	}

	private final MainActivity mActivity;
	private final Listener mListener;
	private boolean mRegistered;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on the main thread, since the receiver is registered without a handler.
			mListener.onLowBatteryWarning();
		}
	};

	public LowBatteryWarning(MainActivity activity, Listener listener) {
		mActivity = activity;
		mListener = listener;
	}

	/**
	 * Registering twice does nothing.
	 */
	public void register() {
		if (!mRegistered) {
			mActivity.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
			mRegistered = true;
		}
	}

	public void unregister() {
		// Guarded, since unregistering a receiver that is not registered makes the activity throw
		// IllegalArgumentException.
		if (mRegistered) {
			mActivity.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}
