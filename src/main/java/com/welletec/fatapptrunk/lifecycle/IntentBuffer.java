package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the latest intent of an activity, and the responders run each time one arrives.
 */
public class IntentBuffer {

	public Intent mIntent;

	/**
	 * A responder may remove itself while the responders are being run.
	 */
	public final List<Runnable> mResponders = new CopyOnWriteArrayList<Runnable>();

	public void addResponder(Runnable r) {
		mResponders.add(r);
	}

	public void removeResponder(Runnable r) {
		mResponders.remove(r);
	}
}
