// Stand-in for the Facebook SDK's AccessTokenTracker: not the real library; told of each change
// made through AccessToken.setCurrentAccessToken while it is tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

	private static final List<AccessTokenTracker> sTrackers = new ArrayList<>();

	/** Starts tracking at once. */
	public AccessTokenTracker() {
		synchronized (sTrackers) {
			sTrackers.add(this);
		}
	}

	public void stopTracking() {
		synchronized (sTrackers) {
			sTrackers.remove(this);
		}
	}

	protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

	static void notifyTrackers(AccessToken oldAccessToken, AccessToken currentAccessToken) {
		List<AccessTokenTracker> trackers;
		synchronized (sTrackers) {
			trackers = new ArrayList<>(sTrackers);
		}
		for (AccessTokenTracker tracker : trackers) {
			tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
		}
	}
}
