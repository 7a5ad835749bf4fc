package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Stands between the main activity and its actors: passes the activity's callbacks on, and
 * records whether the precondition for input reaching the game (the game view started) holds.
 */
public class LifecycleBuffer {

	public boolean m_bPreconditionMet = false;

	private final LifecycleMultiActor mActors;

	public LifecycleBuffer(LifecycleMultiActor actors) {
		mActors = actors;
	}

	public void preconditionMet() {
		m_bPreconditionMet = true;
	}

	public void preconditionBroken() {
		m_bPreconditionMet = false;
	}

	public void onCreate(Bundle savedInstanceState) {
		mActors.onCreate(savedInstanceState);
	}

	public void onStart() {
		mActors.onStart();
	}

	public void onRestart() {
		mActors.onRestart();
	}

	public void onResume() {
		mActors.onResume();
	}

	public void onPause() {
		mActors.onPause();
	}

	public void onStop() {
		mActors.onStop();
	}

	public void onDestroy() {
		mActors.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		mActors.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mActors.onRestoreInstanceState(savedInstanceState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mActors.onActivityResult(requestCode, resultCode, data);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		mActors.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Returns true when an actor handled the press.
	 */
	public boolean onBackPressed() {
		return mActors.onBackPressed();
	}
}
