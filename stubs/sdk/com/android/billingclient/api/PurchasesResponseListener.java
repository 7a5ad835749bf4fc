// Stand-in for Google Play Billing's PurchasesResponseListener: not the real library; answered by BillingClient from its local store.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
