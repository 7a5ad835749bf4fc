package com.welletec.fatappframework.billing;

import java.util.List;

/**
 * Requests to a billing manager. Its answers arrive through IBillingCallback.
 */
public interface IBilling {
    /**
     * Binds to the billing service once an activity exists.
     */
    void bind(int pub_billing_version);

    /**
     * Cancels every queued start and every owned purchase. Returns false if billing is not ready.
     */
    boolean cancelPurchases();

    /**
     * Requests data about products. The first consumable_count ids are consumable, the rest not.
     */
    void requestData(List<String> products_list, int consumable_count);

    /**
     * Restores owned purchases. Returns false if billing is not ready, and then no restore runs.
     */
    boolean restorePurchases();

    /**
     * Starts a purchase of the product. Returns false if billing is not ready.
     */
    boolean startPurchase(String productId);
}
