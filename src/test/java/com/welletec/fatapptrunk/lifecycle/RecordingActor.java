/*
 * Records each lifecycle callback as a word in calls and answers back with handlesBack, which
 * starts false. take returns the record as a list string such as "[create, start]" and empties it,
 * so each check sees only the calls since the last take.
 */
package com.welletec.fatapptrunk.lifecycle;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/** A lifecycle actor for tests: records the callbacks it gets; handles back when told to. */
public class RecordingActor extends DefaultLifecycleActor {
	public final List<String> calls = new ArrayList<>();
	public boolean handlesBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		calls.add("create");
	}

	@Override
	public void onStart() {
		calls.add("start");
	}

	@Override
	public void onRestart() {
		calls.add("restart");
	}

	@Override
	public void onResume() {
		calls.add("resume");
	}

	@Override
	public void onPause() {
		calls.add("pause");
	}

	@Override
	public void onStop() {
		calls.add("stop");
	}

	@Override
	public void onDestroy() {
		calls.add("destroy");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		calls.add("save");
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		calls.add("restore");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		calls.add("focus " + hasFocus);
	}

	@Override
	public boolean onBackPressed() {
		// Recorded even when the actor does not handle back.
		calls.add("back");
		return handlesBack;
	}

	/** The calls so far, then forgets them. */
	public String take() {
		String text = calls.toString();
		calls.clear();
		return text;
	}
}
