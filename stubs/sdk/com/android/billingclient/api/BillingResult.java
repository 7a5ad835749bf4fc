// Stand-in for Google Play Billing's BillingResult: not the real library; a response code and its debug message.
package com.android.billingclient.api;

public final class BillingResult {
	private final int mResponseCode;
	private final String mDebugMessage;

	public BillingResult(int responseCode, String debugMessage) {
		mResponseCode = responseCode;
		mDebugMessage = debugMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getDebugMessage() {
		return mDebugMessage;
	}
}
