package com.welletec.fatapptrunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welletec.fatapptrunk.lifecycle.IntentBuffer;
import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;

/**
 * Process-wide globals. The application sets the context and the main-thread handler; the live
 * main activity sets the activity and its content view, and clears them when destroyed.
 */
public class Lifecycle {

	public static Activity gActivity;

	/**
	 * Actors that follow whichever main activity is live; each main activity adds this to its own
	 * actors.
	 */
	public static final LifecycleMultiActor gActors = new LifecycleMultiActor();

	public static Context gApplicationContext;

	public static View gContentView;

	public static Handler gHandler;

	/**
	 * The intent that last started the launcher activity.
	 */
	public static final IntentBuffer gLauncherIntent = new IntentBuffer();

	private Lifecycle() {
	}
}
