// Stand-in for Google Play Billing's BillingClientStateListener: not the real library; told of the local connection by BillingClient.
package com.android.billingclient.api;

public interface BillingClientStateListener {
	void onBillingServiceDisconnected();

	void onBillingSetupFinished(BillingResult billingResult);
}
