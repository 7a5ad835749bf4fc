// Stand-in for Google Play Billing's Purchase: not the real library; a purchase that a test put in
// BillingClient's local store, read from its signed JSON ("productId", "purchaseToken",
// "purchaseState" 0 for purchased, "acknowledged").
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public final class Purchase {
	private static final int NOT_PURCHASED = 0;

	private final String mOriginalJson;
	private final String mSignature;
	private final String mProductId;
	private final String mPurchaseToken;
	private final int mPurchaseState;
	boolean mAcknowledged;

	Purchase(String originalJson, String signature) throws JSONException {
		JSONObject json = new JSONObject(originalJson);

		mOriginalJson = originalJson;
		mSignature = signature;
		mProductId = json.getString("productId");
		mPurchaseToken = json.getString("purchaseToken");
		mPurchaseState = json.optInt("purchaseState", 0) == 0 ? PurchaseState.PURCHASED : NOT_PURCHASED;
		mAcknowledged = json.optBoolean("acknowledged", false);
	}

	private Purchase(Purchase other) {
		mOriginalJson = other.mOriginalJson;
		mSignature = other.mSignature;
		mProductId = other.mProductId;
		mPurchaseToken = other.mPurchaseToken;
		mPurchaseState = other.mPurchaseState;
		mAcknowledged = other.mAcknowledged;
	}

	/**
	 * The store keeps its own copy, so what a caller holds does not change under it.
	 */
	Purchase copy() {
		return new Purchase(this);
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	public String getPurchaseToken() {
		return mPurchaseToken;
	}

	public ArrayList<String> getSkus() {
		ArrayList<String> skus = new ArrayList<>(1);
		skus.add(mProductId);
		return skus;
	}

	public int getPurchaseState() {
		return mPurchaseState;
	}

	public boolean isAcknowledged() {
		return mAcknowledged;
	}

	public static final class PurchaseState {
		public static final int PURCHASED = 1;

		private PurchaseState() {
		}
	}
}
