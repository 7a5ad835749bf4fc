package com.welletec.fatappframework;

/**
 * Billing settings shared by the framework's billing classes.
 */
public class FatAppBilling {
	/**
	 * When true, BillingManager logs its requests and responses.
	 */
	public static boolean gLogActivity = false;
}
