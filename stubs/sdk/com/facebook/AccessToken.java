// Stand-in for the Facebook SDK's AccessToken: not the real library; holds the token made by the
// local sign-in of LoginManager and tells the live AccessTokenTrackers when it changes.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

	private static AccessToken sCurrentAccessToken;

	private final String mToken;
	private final String mUserId;
	private final Set<String> mPermissions;
	private final Set<String> mDeclinedPermissions;

	public AccessToken(String token, String userId, Collection<String> permissions, Collection<String> declinedPermissions) {
		mToken = token;
		mUserId = userId;
		mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
		mDeclinedPermissions = Collections.unmodifiableSet(new HashSet<>(declinedPermissions));
	}

	/** Null until a sign-in, and again after a log out. */
	public static AccessToken getCurrentAccessToken() {
		return sCurrentAccessToken;
	}

	/** Installs the token at once; the trackers hear of it from the main looper. */
	public static void setCurrentAccessToken(AccessToken accessToken) {
		final AccessToken oldAccessToken = sCurrentAccessToken;
		sCurrentAccessToken = accessToken;
		new Handler(Looper.getMainLooper()).post(() -> AccessTokenTracker.notifyTrackers(oldAccessToken, accessToken));
	}

	public String getToken() {
		return mToken;
	}

	public String getUserId() {
		return mUserId;
	}

	public Set<String> getPermissions() {
		return mPermissions;
	}

	public Set<String> getDeclinedPermissions() {
		return mDeclinedPermissions;
	}
}
