/*
 * Checks how LifecycleMultiActor treats actors added late. It replays the callbacks that bring a
 * new actor to the current state, then forwards later ones. For back, it stops at the first actor
 * that returns true.
 */
package com.welletec.fatapptrunk.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LifecycleMultiActorTest {
	private final LifecycleMultiActor actors = new LifecycleMultiActor();

	@Test
	public void anActorAddedLateIsBroughtUpToTheCurrentState() {
		actors.onCreate(null);
		actors.onStart();
		actors.onResume();
		actors.onWindowFocusChanged(true);
		RecordingActor late = new RecordingActor();
		actors.addActor(late);
		assertEquals("[create, start, resume, focus true]", late.take());
		actors.onPause();
		actors.onWindowFocusChanged(false);
		assertEquals("[pause, focus false]", late.take());

		RecordingActor afterPause = new RecordingActor();
		actors.addActor(afterPause);
		// Pausing drops resume and focus from the replay, stopping drops start, and after destroy
		// nothing is replayed.
		assertEquals("[create, start]", afterPause.take());
		actors.onStop();
		RecordingActor afterStop = new RecordingActor();
		actors.addActor(afterStop);
		assertEquals("[create]", afterStop.take());
		actors.onDestroy();
		RecordingActor afterDestroy = new RecordingActor();
		actors.addActor(afterDestroy);
		assertEquals("[]", afterDestroy.take());
		assertEquals("[stop, destroy]", late.take());
	}

	@Test
	public void anActorAddedDuringACallbackGetsItOnce() {
		RecordingActor added = new RecordingActor();
		actors.addActor(new DefaultLifecycleActor() {
			@Override
			public void onResume() {
				// Added while onResume is being dispatched. The assertion checks that it gets
				// resume once, not from both the replay and the dispatch.
				actors.addActor(added);
			}
		});
		actors.onCreate(null);
		actors.onStart();
		actors.onResume();
		assertEquals("[create, start, resume]", added.take());
	}

	@Test
	public void theFirstActorThatHandlesBackEndsTheRound() {
		RecordingActor first = new RecordingActor();
		RecordingActor second = new RecordingActor();
		RecordingActor third = new RecordingActor();
		actors.addActor(first);
		actors.addActor(second);
		actors.addActor(third);
		assertFalse(actors.onBackPressed());
		second.handlesBack = true;
		// Both rounds reach first and second, but once second returns true the third is skipped.
		assertTrue(actors.onBackPressed());
		assertEquals("[back, back]", first.take());
		assertEquals("[back, back]", second.take());
		assertEquals("[back]", third.take());
	}
}
