package com.welletec.fatappframework.billing;

/**
 * Makes the billing manager that answers a callback.
 */
public class Billing {
    public static IBilling CreateManager(IBillingCallback callback) {
        return new BillingManager(callback);
    }
}
