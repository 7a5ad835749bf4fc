// Stand-in for Google Play Billing's QueryPurchasesParams: not the real library; the product type is not kept, the local store holds one-time products only.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
	private QueryPurchasesParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private Builder() {
		}

		public Builder setProductType(String productType) {
			return this;
		}

		public QueryPurchasesParams build() {
			return new QueryPurchasesParams();
		}
	}
}
