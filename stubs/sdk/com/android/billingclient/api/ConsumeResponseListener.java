// Stand-in for Google Play Billing's ConsumeResponseListener: not the real library; answered by BillingClient from its local store.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
	void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
