// Stand-in for Google Play Billing's ProductDetailsResponseListener: not the real library; answered by BillingClient from its local store.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
	void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
