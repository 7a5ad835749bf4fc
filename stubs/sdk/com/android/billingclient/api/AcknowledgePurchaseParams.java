// Stand-in for Google Play Billing's AcknowledgePurchaseParams: not the real library; carries the purchase token to acknowledge.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
	final String mPurchaseToken;

	private AcknowledgePurchaseParams(String purchaseToken) {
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

		public AcknowledgePurchaseParams build() {
			return new AcknowledgePurchaseParams(mPurchaseToken);
		}
	}
}
