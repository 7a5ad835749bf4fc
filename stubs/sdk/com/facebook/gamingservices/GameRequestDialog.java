// Stand-in for the Facebook SDK's GameRequestDialog: not the real library; there is no Facebook
// app or server here, so the dialog can't show and a show ends in an error.
package com.facebook.gamingservices;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

public class GameRequestDialog {

	public static final class Result {
		private final String mRequestId;

		Result(String requestId) {
			mRequestId = requestId;
		}

		public String getRequestId() {
			return mRequestId;
		}
	}

	private FacebookCallback<Result> mCallback;

	public GameRequestDialog(Activity activity) {
	}

	public static boolean canShow() {
		return false;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
		mCallback = callback;
	}

	/** Answers the callback with an error from the main looper. */
	public void show(GameRequestContent content) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mCallback != null) {
				mCallback.onError(new FacebookException("Game request dialog can not be shown"));
			}
		});
	}
}
