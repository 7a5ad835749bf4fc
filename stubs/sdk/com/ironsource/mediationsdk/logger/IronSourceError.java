// Stand-in for the ironSource mediation SDK's IronSourceError: not the real library; an error code
// and message.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {

	private final int mErrorCode;
	private final String mErrorMessage;

	public IronSourceError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public String toString() {
		return "errorCode:" + mErrorCode + ", errorMessage:" + mErrorMessage;
	}
}
