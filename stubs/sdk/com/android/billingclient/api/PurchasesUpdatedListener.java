// Stand-in for Google Play Billing's PurchasesUpdatedListener: not the real library; told how a launched purchase flow ended (always unpaid here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
	void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
