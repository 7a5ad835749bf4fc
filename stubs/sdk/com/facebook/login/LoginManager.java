// Stand-in for the Facebook SDK's LoginManager: not the real library; signs in locally, with no
// server and no login screen, granting the asked permissions, unless a test has the user back out.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class LoginManager {

	private static LoginManager sInstance;

	/** The one local user of this device, made on the first sign-in. */
	private String mUserId;
	private FacebookCallback<LoginResult> mCallback;
	private boolean mCancelNext;

	private LoginManager() {
	}

	public static synchronized LoginManager getInstance() {
		if (sInstance == null) {
			sInstance = new LoginManager();
		}
		return sInstance;
	}

	/** Test hook: the user backs out of the next sign-in; no token is made. */
	public static synchronized void cancelNextTestLogIn() {
		getInstance().mCancelNext = true;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		mCallback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		logIn(permissions);
	}

	/**
	 * Makes a new token holding the previous token's permissions plus the asked ones and installs
	 * it. The trackers, then the registered callback, hear of it from the main looper. A cancelled
	 * sign-in only tells the callback.
	 */
	private void logIn(Collection<String> permissions) {
		if (mCancelNext) {
			mCancelNext = false;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (mCallback != null) {
					mCallback.onCancel();
				}
			});
			return;
		}
		if (mUserId == null) {
			mUserId = String.valueOf(100000000000000L + (long) (new Random().nextDouble() * 900000000000000L));
		}
		Set<String> granted = new LinkedHashSet<>();
		AccessToken oldAccessToken = AccessToken.getCurrentAccessToken();
		if (oldAccessToken != null) {
			granted.addAll(oldAccessToken.getPermissions());
		}
		granted.addAll(permissions);
		final AccessToken accessToken = new AccessToken(UUID.randomUUID().toString().replace("-", ""), mUserId,
				granted, Collections.<String>emptySet());
		AccessToken.setCurrentAccessToken(accessToken);
		Profile.setCurrentProfile(new Profile(mUserId));
		final LoginResult result = new LoginResult(Collections.unmodifiableSet(new LinkedHashSet<>(permissions)));
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mCallback != null) {
				mCallback.onSuccess(result);
			}
		});
	}

	/** Clears the token and profile; the trackers hear of it from the main looper. */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
	}
}
