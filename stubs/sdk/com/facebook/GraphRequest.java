// Stand-in for the Facebook SDK's GraphRequest: not the real library; there is no Graph API
// server here, so every request is answered with a "no network connection" error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	/** The error code of a request that could not reach the server. */
	public static final int NO_CONNECTION_ERROR_CODE = -1;

	private final String mGraphPath;
	private final Callback mCallback;
	private Bundle mParameters = new Bundle();

	private GraphRequest(String graphPath, Callback callback) {
		mGraphPath = graphPath;
		mCallback = callback;
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(graphPath, callback);
	}

	public static GraphRequest newDeleteObjectRequest(AccessToken accessToken, String id, Callback callback) {
		return new GraphRequest(id, callback);
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	/** Answers the callback from the main looper. */
	public void executeAsync() {
		final FacebookRequestError error = new FacebookRequestError(NO_CONNECTION_ERROR_CODE, NO_CONNECTION_ERROR_CODE,
				"ConnectionError", "no network connection", "TRANSIENT");
		new Handler(Looper.getMainLooper()).post(() -> {
			if (mCallback != null) {
				mCallback.onCompleted(new GraphResponse(null, error));
			}
		});
	}

	@Override
	public String toString() {
		return "GraphRequest{path=" + mGraphPath + ", parameters=" + mParameters + "}";
	}
}
