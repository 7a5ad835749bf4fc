package com.welletec.android.library;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.List;

// Class and method names are bound to native code.
class c {

    final BillingBridge bridge;

    c(BillingBridge bridge){
        super();
        this.bridge = bridge;
    }


    /**
     * Unknown types are ignored. Type 1 needs o to be a String[]. Type 3 ignores o unless it is a
     * String. Only type 1 uses consumableCount.
     */
    @Keep
    public void a(final int type, Object o, int consumableCount) {
        switch (type) {
            case BillingBridge.kRequestConnect:
                bridge.requestConnect();
                break;
            case BillingBridge.kRequestData:
                final List<String> query = Arrays.asList((String[])o);
                bridge.requestData(query, consumableCount);
                break;
            case BillingBridge.kRequestRestorePurchases:
                bridge.restorePurchases();
                break;
            case BillingBridge.kRequestStartPurchase:
                if (o instanceof String) {
                    final String s = (String) o;
                    bridge.startPurchase(s);
                }
                break;
            case BillingBridge.kRequestCancelPurchases:
                bridge.cancelPurchases();
                break;
        }
    }

    public native void a(final int type, Object o, boolean b);

    public native String b();


}
