// Stand-in for the Facebook SDK's ProfileTracker: not the real library; told of each change made
// through Profile.setCurrentProfile while it is tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {

	private static final List<ProfileTracker> sTrackers = new ArrayList<>();

	/** Starts tracking at once. */
	public ProfileTracker() {
		synchronized (sTrackers) {
			sTrackers.add(this);
		}
	}

	public void stopTracking() {
		synchronized (sTrackers) {
			sTrackers.remove(this);
		}
	}

	protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

	static void notifyTrackers(Profile oldProfile, Profile currentProfile) {
		List<ProfileTracker> trackers;
		synchronized (sTrackers) {
			trackers = new ArrayList<>(sTrackers);
		}
		for (ProfileTracker tracker : trackers) {
			tracker.onCurrentProfileChanged(oldProfile, currentProfile);
		}
	}
}
