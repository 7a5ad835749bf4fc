// Stand-in for the Facebook SDK's FacebookRequestError: not the real library; the error a
// GraphResponse carries when a request could not be answered.
package com.facebook;

public class FacebookRequestError {

	private final int mErrorCode;
	private final int mSubErrorCode;
	private final String mErrorType;
	private final String mErrorMessage;
	private final String mCategory;

	public FacebookRequestError(int errorCode, int subErrorCode, String errorType, String errorMessage, String category) {
		mErrorCode = errorCode;
		mSubErrorCode = subErrorCode;
		mErrorType = errorType;
		mErrorMessage = errorMessage;
		mCategory = category;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getSubErrorCode() {
		return mSubErrorCode;
	}

	public String getErrorType() {
		return mErrorType;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getCategory() {
		return mCategory;
	}

	@Override
	public String toString() {
		return "FacebookRequestError{code=" + mErrorCode + ", type=" + mErrorType + ", message=" + mErrorMessage + "}";
	}
}
