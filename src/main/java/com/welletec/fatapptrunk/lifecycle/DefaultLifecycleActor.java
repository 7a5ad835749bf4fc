/*
 * Gives every LifecycleActor callback an empty body, so a subclass added to a LifecycleMultiActor
 * still receives each callback but reacts only to those it overrides.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.content.Intent;
import android.os.Bundle;

/**
 * An actor that does nothing, for subclasses to override what they need.
 */
public class DefaultLifecycleActor implements LifecycleActor {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	@Override
	public boolean onBackPressed() {
		// False lets LifecycleMultiActor go on to ask the next actor; if no actor claims the
		// press, it stays unhandled.
		return false;
	}
}
