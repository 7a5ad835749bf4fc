// Stand-in for the Facebook SDK's Profile: not the real library; the signed-in user's id only,
// set by the local sign-in of LoginManager, which tells the live ProfileTrackers.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class Profile {

	private static Profile sCurrentProfile;

	private final String mId;

	public Profile(String id) {
		mId = id;
	}

	/** Installs the profile at once; the trackers hear of it from the main looper. */
	public static void setCurrentProfile(Profile profile) {
		final Profile oldProfile = sCurrentProfile;
		sCurrentProfile = profile;
		new Handler(Looper.getMainLooper()).post(() -> ProfileTracker.notifyTrackers(oldProfile, profile));
	}

	@Override
	public String toString() {
		return "Profile{id=" + mId + "}";
	}
}
