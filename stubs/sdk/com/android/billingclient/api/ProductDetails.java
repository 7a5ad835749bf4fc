// Stand-in for Google Play Billing's ProductDetails: not the real library; a one-time product that a test put in BillingClient's local store.
package com.android.billingclient.api;

/**
 * Only id, title, description and a formatted price are kept, and the one-time offer details are
 * never null.
 */
public final class ProductDetails {
	private final String mProductId;
	private final String mTitle;
	private final String mDescription;
	private final OneTimePurchaseOfferDetails mOneTimePurchaseOfferDetails;

	ProductDetails(String productId, String title, String description, String formattedPrice) {
		mProductId = productId;
		mTitle = title;
		mDescription = description;
		mOneTimePurchaseOfferDetails = new OneTimePurchaseOfferDetails(formattedPrice);
	}

	public String getProductId() {
		return mProductId;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}

	public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
		return mOneTimePurchaseOfferDetails;
	}

	public static final class OneTimePurchaseOfferDetails {
		private final String mFormattedPrice;

		OneTimePurchaseOfferDetails(String formattedPrice) {
			mFormattedPrice = formattedPrice;
		}

		public String getFormattedPrice() {
			return mFormattedPrice;
		}
	}
}
