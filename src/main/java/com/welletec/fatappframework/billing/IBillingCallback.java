/*
 * Callbacks for billing events: product data arriving or failing, purchase availability changing,
 * a purchase's progress, cancellation, failure or success (with price in micros and a first-time
 * flag), restores and refunds.
 */
package com.welletec.fatappframework.billing;

public interface IBillingCallback
{
  public void onDataReceived( ProductData[] pProducts );
  public void onDataNotReceived( String pReason );
  public void onCanPurchaseChanged( boolean bCanPurchase );
  public void onPurchaseInProgress( String pSku );
  public void onPurchaseCanceled( String pSku );
  public void onPurchaseFailed( String pSku );
  public void onPurchaseSuccess( String pSku, long pPriceMicros, boolean bFirstTime );
  public void onRestoreFinished();
  public void onAutoRestoreStarted();
  public void onPurchaseRefunded(String sku);
};
