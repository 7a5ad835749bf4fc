// Stand-in for Unity LevelPlay's LevelPlayInitError: not the real library; why an init failed.
package com.unity3d.mediation;

public class LevelPlayInitError {

	private final int mErrorCode;
	private final String mErrorMessage;

	public LevelPlayInitError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	@Override
	public String toString() {
		return "LevelPlayInitError{code=" + mErrorCode + ", message=" + mErrorMessage + "}";
	}
}
