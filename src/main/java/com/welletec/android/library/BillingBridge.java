/*
 * Connects the billing manager made by Billing.CreateManager with the native-side proxy mNative.
 * Requests such as connect, data, restore and purchase go to the manager, and each
 * IBillingCallback method forwards one kResponse code plus its payload to mNative. When
 * restorePurchases or startPurchase cannot start, the bridge calls its own callback, so the native
 * side still gets a restore finished or purchase failed response.
 */
package com.welletec.android.library;

import com.welletec.fatappframework.billing.Billing;
import com.welletec.fatappframework.billing.IBilling;
import com.welletec.fatappframework.billing.IBillingCallback;
import com.welletec.fatappframework.billing.ProductData;
import com.welletec.fatapptrunk.Lifecycle;

import java.util.List;

public class BillingBridge implements IBillingCallback {

	private IBilling mManager;
	private BillingCommandHandler mNative;
	private boolean mConnected;

	/**
	 * Request codes numbered 0 to 4; the shown methods take their own calls and do not read these
	 * values.
	 */
	public static final int kRequestConnect = 0;
	public static final int kRequestData = 1;
	public static final int kRequestRestorePurchases = 2;
	public static final int kRequestStartPurchase = 3;
	public static final int kRequestCancelPurchases = 4;

	/**
	 * Response codes passed as the first argument to mNative; each callback below sends exactly
	 * one of them.
	 */
	public static final int kResponseCanPurchaseChanged = 0;
	public static final int kResponseDataNotReceived = 1;
	public static final int kResponseDataReceived = 2;
	/**
	 * Restore finished is 4 and auto restore started is 3, so the order of the declarations is not
	 * the numeric order.
	 */
	public static final int kResponseRestoreFinished = 4;
	public static final int kResponseAutoRestoreStarted = 3;
	public static final int kResponsePurchaseInProgress = 5;
	public static final int kResponsePurchaseSuccess = 6;
	public static final int kResponsePurchaseCanceled = 7;
	public static final int kResponsePurchaseFailed = 8;
	public static final int kResponsePurchaseRefunded = 9;

	/**
	 * Handle the in-app billing component.
	 */
	public BillingBridge() {
		// The proxy is created first because the manager is given this bridge as its callback
		// target.
		mNative = new BillingCommandHandler( this );
		mManager = Billing.CreateManager( this );
	}

	void cancelPurchases() {
		mManager.cancelPurchases();
	}

	public Object getNativeProxy() {
		return mNative;
	}

	@Override
	public void onAutoRestoreStarted() {
		// Callbacks with no payload pass null and false, and only onCanPurchaseChanged uses the
		// boolean slot.
		mNative.a( kResponseAutoRestoreStarted, null, false );
	}

	@Override
	public void onCanPurchaseChanged( boolean can ) {
		mNative.a( kResponseCanPurchaseChanged, null, can );
	}

	@Override
	public void onDataNotReceived( String reason ) {
		mNative.a( kResponseDataNotReceived, reason, false );
	}

	@Override
	public void onDataReceived( ProductData[] data ) {
		mNative.a( kResponseDataReceived, data, false );

	}

	@Override
	public void onPurchaseCanceled( String product ) {
		mNative.a( kResponsePurchaseCanceled, product, false );
	}

	@Override
	public void onPurchaseFailed( String product ) {
		mNative.a( kResponsePurchaseFailed, product, false );
	}

	@Override
	public void onPurchaseInProgress( String product ) {
		mNative.a( kResponsePurchaseInProgress, product, false );
	}

	@Override
	public void onPurchaseRefunded( String product ) {
		mNative.a( kResponsePurchaseRefunded, product, false );
	}

	@Override
	public void onPurchaseSuccess( String productID, long purchaseNonce, boolean hasPurchaseNonce ) {
		// Purchase success is the only response sent through aa, because it carries the nonce and
		// a flag saying whether the nonce is present.
		mNative.aa( kResponsePurchaseSuccess, productID, purchaseNonce, hasPurchaseNonce );
	}

	@Override
	public void onRestoreFinished() {
		mNative.a( kResponseRestoreFinished, null, false );
	}

	/**
	 * Binds the billing manager once an activity exists.
	 */
	void requestConnect() {
		// Binding happens once; if there is no activity yet, mConnected stays false and a later
		// call can try again.
		if ( !mConnected && Lifecycle.gActivity != null ) {
			mManager.bind( 65546 );
			// The flag is set without checking how bind turned out, so a failed bind is not
			// retried.
			mConnected = true;
		}
	}

	/**
	 * Requests data about products.
	 * 
	 * @param productIDs
	 *            An array of item IDs to request data about.
	 * @param consumableCount
	 *            The number of leading ids that are consumable.
	 */
	void requestData( List<String> productIDs, int consumableCount ) {
		mManager.requestData( productIDs, consumableCount );
	}
	
	/**
	 * Restores purchases.
	 */
	void restorePurchases() {
		// When the manager cannot start a restore, this reports restore finished at once so the
		// native side is not left waiting.
		if ( !mManager.restorePurchases() )
			onRestoreFinished();
	}

	/**
	 * Launches a payment.
	 * 
	 * @param productID
	 *            The item ID to purchase.
	 */
	void startPurchase( String productID ) {
		// When a purchase cannot be launched, this reports it as failed for the same product id.
		if ( !mManager.startPurchase( productID ) )
			onPurchaseFailed( productID );
	}
}
