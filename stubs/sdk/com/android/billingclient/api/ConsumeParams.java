// Stand-in for Google Play Billing's ConsumeParams: not the real library; carries the purchase token to consume.
package com.android.billingclient.api;

public final class ConsumeParams {
	final String mPurchaseToken;

	private ConsumeParams(String purchaseToken) {
		mPurchaseToken = purchaseToken;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private String mPurchaseToken;

		private Builder() {
		}

		public Builder setPurchaseToken(String purchaseToken) {
			mPurchaseToken = purchaseToken;
			return this;
		}

		public ConsumeParams build() {
			return new ConsumeParams(mPurchaseToken);
		}
	}
}
