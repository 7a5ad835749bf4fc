// Stand-in for Unity LevelPlay's LevelPlayAdError: not the real library; why an ad did not load or
// show.
package com.unity3d.mediation;

public class LevelPlayAdError {

	/** No ad network filled the request. */
	public static final int NO_FILL = 1;
	/** A show was asked for with no loaded ad. */
	public static final int NO_AD_TO_SHOW = 2;

	private final int mErrorCode;
	private final String mErrorMessage;

	public LevelPlayAdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "LevelPlayAdError{code=" + mErrorCode + ", message=" + mErrorMessage + "}";
	}
}
