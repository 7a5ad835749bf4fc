/*
 * Routes integer billing command codes, each with a loosely typed argument, to the matching
 * request on the BillingBridge given at construction. Codes that match no case are ignored.
 */
package com.welletec.android.library;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

class BillingCommandHandler {
  final BillingBridge bridge;

  BillingCommandHandler(BillingBridge bridge_) {
    bridge = bridge_;
  }

  @Keep
  public void dispatchCommand(int cmd, Object strings, int consumableCount) {
    switch (cmd) {
      case BillingBridge.kRequestConnect:
        bridge.requestConnect();
        break;
      case BillingBridge.kRequestData:
        {
          final String[] skuStrings = (String[]) strings;
          final List<String> skus = Arrays.asList(skuStrings);
          bridge.requestData(skus, consumableCount);
        }
        break;
      case BillingBridge.kRequestRestorePurchases:
        bridge.restorePurchases();
        break;
      case BillingBridge.kRequestStartPurchase:
        // A start-purchase whose argument is null or not a String is dropped without a call.
        if (strings instanceof String) {
          final String productID = (String) strings;
          bridge.startPurchase(productID);
        }
        break;
      case BillingBridge.kRequestCancelPurchases:
        bridge.cancelPurchases();
        break;
    }
  }

  public native void a(int cmd, Object strings, boolean simStrings);

  public native void aa(
      int cmd, Object strings, long errorCode, boolean simStrings);

  public native String b();
}
