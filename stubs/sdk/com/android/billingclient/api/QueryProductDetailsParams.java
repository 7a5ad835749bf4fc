// Stand-in for Google Play Billing's QueryProductDetailsParams: not the real library; carries the asked product ids (the type is not kept, the local store holds one-time products only).
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
	final List<Product> mProductList;

	private QueryProductDetailsParams(List<Product> productList) {
		mProductList = productList;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {
		private List<Product> mProductList = new ArrayList<>();

		private Builder() {
		}

		public Builder setProductList(List<Product> productList) {
			mProductList = new ArrayList<>(productList);
			return this;
		}

		public QueryProductDetailsParams build() {
			return new QueryProductDetailsParams(mProductList);
		}
	}

	public static final class Product {
		final String mProductId;

		private Product(String productId) {
			mProductId = productId;
		}

		public static Builder newBuilder() {
			return new Builder();
		}

		public static final class Builder {
			private String mProductId;

			private Builder() {
			}

			public Builder setProductId(String productId) {
				mProductId = productId;
				return this;
			}

			public Builder setProductType(String productType) {
				return this;
			}

			public Product build() {
				return new Product(mProductId);
			}
		}
	}
}
