package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An actor that passes each callback on to its actors, in the order they were added. It records
 * how far the activity has come (created, started, resumed, focused), so an actor added later is
 * first brought up to that state. Used on the main thread; actors may be added from within a
 * callback.
 */
public class LifecycleMultiActor implements LifecycleActor {

	private final CopyOnWriteArrayList<LifecycleActor> mActors = new CopyOnWriteArrayList<LifecycleActor>();

	private boolean mCreated;
	private boolean mStarted;
	private boolean mResumed;
	private boolean mHasFocus;
	private Bundle mSavedInstanceState;

	/**
	 * The state is recorded before each callback is passed on, so an actor added during a callback
	 * gets that callback once, from here.
	 */
	public void addActor(LifecycleActor actor) {
		mActors.add(actor);
		if (mCreated) {
			actor.onCreate(mSavedInstanceState);
			if (mStarted) {
				actor.onStart();
				if (mResumed) {
					actor.onResume();
				}
			}
			if (mHasFocus) {
				actor.onWindowFocusChanged(true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mCreated = true;
		mSavedInstanceState = savedInstanceState;
		for (LifecycleActor actor : mActors) {
			actor.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onStart() {
		mStarted = true;
		for (LifecycleActor actor : mActors) {
			actor.onStart();
		}
	}

	@Override
	public void onRestart() {
		for (LifecycleActor actor : mActors) {
			actor.onRestart();
		}
	}

	@Override
	public void onResume() {
		mResumed = true;
		for (LifecycleActor actor : mActors) {
			actor.onResume();
		}
	}

	@Override
	public void onPause() {
		mResumed = false;
		for (LifecycleActor actor : mActors) {
			actor.onPause();
		}
	}

	@Override
	public void onStop() {
		mStarted = false;
		for (LifecycleActor actor : mActors) {
			actor.onStop();
		}
	}

	@Override
	public void onDestroy() {
		mCreated = false;
		mStarted = false;
		mResumed = false;
		mHasFocus = false;
		mSavedInstanceState = null;
		for (LifecycleActor actor : mActors) {
			actor.onDestroy();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		for (LifecycleActor actor : mActors) {
			actor.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		for (LifecycleActor actor : mActors) {
			actor.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (LifecycleActor actor : mActors) {
			actor.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mHasFocus = hasFocus;
		for (LifecycleActor actor : mActors) {
			actor.onWindowFocusChanged(hasFocus);
		}
	}

	/**
	 * Asks each actor in turn; the first that handles the press ends the round.
	 */
	@Override
	public boolean onBackPressed() {
		for (LifecycleActor actor : mActors) {
			if (actor.onBackPressed()) {
				return true;
			}
		}
		return false;
	}
}
