/*
 * Wraps the Google Play Billing client for in-app products and reports products, purchases,
 * restores and connection changes to an IBillingCallback. bind loads the stored fulfilled tokens
 * and registers the lifecycle Actor. The Actor's onStart then builds a Listener that owns a single
 * BillingClient and receives every billing callback. Product-details queries and purchase queries
 * are merged through bit flags into one active slot and one pending slot each, so at most one of
 * each is in flight. A purchase start runs as a chain: product details, then a purchases query to
 * detect existing ownership, then the purchase flow. Tokens already reported as fulfilled are kept
 * in SharedPreferences so a purchase seen again is not reported as new.
 */
package com.welletec.fatappframework.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.welletec.fatappframework.FatAppBilling;
import com.welletec.fatappframework.FatAppProcess;
import com.welletec.fatappframework.billing.util.Security;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BillingManager implements IBilling {
    //
    //  Constants
    //

    private static final String kTag = "IABGoogle5";
    /**
     * SharedPreferences key for the set of purchase tokens already reported to the callback. A
     * token is added when its first success or cancel is reported, and removed once Google Play
     * confirms the acknowledge or consume.
     */
    private static final String kFulfilledTokensKey = "fulfilledTokens";

    //
    //  Members
    //

    private final IBillingCallback mCallback;
    /**
     * Created in the constructor but only receives lifecycle events after bind registers it.
     */
    private Actor mActor;
    /**
     * Non-null from startClient until Listener.destroy. Each reconnection builds a new Listener,
     * so callbacks that reach an old one see its null mClient and are ignored.
     */
    private Listener mListener;

    /**
     * Opened in bind, so bind must run before any purchase is reported or forgotten.
     */
    private SharedPreferences mPreferences;
    /**
     * In-memory copy of the stored token set; after every change the whole set is written back
     * under kFulfilledTokensKey.
     */
    private Set<String> mFulfilledTokens;
    /**
     * Becomes true only after a successful onBillingSetupFinished and false at the start of
     * destroy. While it is true, mListener is non-null, which is why callers test it before using
     * mListener.
     */
    private boolean mCanPurchase;

    /**
     * Request flags: every non-none value includes the ANY bit, so a request can be tested against
     * zero. SPECIFIED is 3, BEFORE_PURCHASE is 5, and both together make 7.
     */
    private final int PRODUCT_DATA_REQUEST_NONE = 0;
    private final int PRODUCT_DATA_REQUEST_ANY = 1;
    /**
     * Tests against this value must check both of its bits, because clearing bit 2 alone leaves
     * the request active through its ANY bit.
     */
    private final int PRODUCT_DATA_REQUEST_SPECIFIED = 2 | PRODUCT_DATA_REQUEST_ANY;
    private final int PRODUCT_DATA_REQUEST_BEFORE_PURCHASE = 4 | PRODUCT_DATA_REQUEST_ANY;

    /**
     * Flags of the product-details query currently sent to Google Play; none means no query is in
     * flight.
     */
    private int mActiveProductDataRequest;
    /**
     * Product ids sent in the active query. Because of merging, this can hold more ids than any
     * single caller asked for.
     */
    private List<String> mActiveProductDataSkus;
    /**
     * Latest list given to requestData. It is kept apart from the active ids so that
     * onSpecifiedDataReceived reports exactly this list, not the merged one.
     */
    private List<String> mSpecifiedProductDataSkus;

    /**
     * Request waiting for the active one to finish, for a connection, or for the Actor to be
     * started. Later requests are merged into it.
     */
    private int mPendingProductDataRequest;
    private List<String> mPendingProductDataSkus;

    /**
     * Purchase-query flags built like the product flags: RESTORE is 3, CANCEL is 5, and the ANY
     * bit marks a plain ownership check.
     */
    private final int QUERY_PURCHASES_REQUEST_NONE = 0;
    private final int QUERY_PURCHASES_REQUEST_ANY = 1;
    private final int QUERY_PURCHASES_REQUEST_FOR_RESTORE = 2 | QUERY_PURCHASES_REQUEST_ANY;
    private final int QUERY_PURCHASES_REQUEST_FOR_CANCEL = 4 | QUERY_PURCHASES_REQUEST_ANY;

    /**
     * Flags of the purchases query in flight. onQueryPurchasesResponse acts on every purpose
     * merged into it.
     */
    private int mActiveQueryPurchasesRequest;
    private int mPendingQueryPurchasesRequest;

    /**
     * Both sets are filled by requestData and keep growing across calls. A purchased product that
     * is in neither set is never acknowledged or consumed.
     */
    private Set<String> mConsumableProductIds;
    private Set<String> mNonConsumableProductIds;

    /**
     * One purchase start requested by the app. productDetails stays null until a before-purchase
     * details response supplies it, and only starts that have details can be launched.
     */
    private static class StartPurchaseInfo {
        public String productId;
        public ProductDetails productDetails;
    }
    /**
     * Purchase starts waiting for product details and for the ownership check; at most one of them
     * is launched per purchases response.
     */
    List<StartPurchaseInfo> mQueuedStarts;
    /**
     * Product id whose billing flow was launched, used by onPurchasesUpdated to report a cancel or
     * failure. It is the empty string when no flow is recorded.
     */
    private String mPurchaseRequiresResponse;

    /**
     * Tokens whose acknowledge or consume has not yet been answered. onBillingSetupFinished sends
     * them again on a new connection, and the add check in the callers stops duplicate requests.
     */
    private Set<String> mAcknowledgeTokens;
    private Set<String> mConsumeTokens;

    /**
     * Key passed to Security.verifyPurchase. It is read from native config whenever onStart has to
     * build a new client.
     */
    private String mSignatureBase64;

    /**
     * Gates product-details queries; pending ones are sent on the next onStart.
     */
    private boolean mStarted;
    /**
     * Gates purchase queries; pending ones are sent on the next onResume.
     */
    private boolean mResumed;
    /**
     * Set after the first successful specified data response; from then on every resume checks
     * purchases again.
     */
    private boolean mReadyForRequestsFromOnResume;

    //
    //  Private class - actor
    //

    private class Actor extends DefaultLifecycleActor {
        //
        //  Methods
        //

        @Override
        public void onCreate(Bundle save_state) {
            debugLog("onCreate");
        }

        @Override
        public void onDestroy() {
            // Listener.destroy first folds the active requests into the pending ones, and the
            // resets below then discard all of it. The stored fulfilled tokens are kept.
            debugLog("onDestroy");

            // A listener exists from startClient until destroy, so its client is ended here
            // whether it is connected or still connecting.
            if (mListener != null) {
                mListener.destroy(true);
            }

            // Clear again, just to be sure

            mPendingProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
            mPendingProductDataSkus = null;
            mSpecifiedProductDataSkus = null;
            mReadyForRequestsFromOnResume = false;
            mPendingQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;
            mConsumableProductIds.clear();
            mNonConsumableProductIds.clear();
            mQueuedStarts.clear();
            mAcknowledgeTokens.clear();
            mConsumeTokens.clear();
        }

        @Override
        public void onPause() {
            debugLog("onPause");
            // While paused, updateQueryPurchasesRequest leaves purchase queries pending.
            mResumed = false;
        }

        @Override
        public void onResume() {
            debugLog("onResume");
            mResumed = true;

            // Before setup has finished there is no connection to use; pending work is then sent
            // from onBillingSetupFinished.
            if (mCanPurchase) {
                mListener.resume();
            }
        }

        @Override
        public void onStart() {
            debugLog("onStart");
            mStarted = true;

            // The first start, or any start after the listener was destroyed (for example after a
            // failed setup), builds a new client. Otherwise this sends a details query held back
            // while stopped.
            if (mListener == null) {
                mSignatureBase64 = FatAppProcess.getInstance().getNativeConfigString(45654);

                startClient();
            }
            else if (mCanPurchase) {
                mListener.updateProductDataRequest();
            }
        }

        @Override
        public void onStop() {
            debugLog("onStop");

            // Later details queries stay pending, and a posted startClientLater does nothing while
            // stopped.
            mStarted = false;
        }
    }

    //
    //  Private class - listener
    //

    private class Listener implements ProductDetailsResponseListener, PurchasesResponseListener, BillingClientStateListener, PurchasesUpdatedListener {
        //
        //  Members
        //

        private BillingClient mClient;

        //
        //  Methods
        //

        /**
         * Destroy the client, optionally closing the connection.
         */
        public void destroy(boolean close_connection) {
            // Clearing mCanPurchase first means the callback hears that purchasing stopped before
            // the client goes away, and public requests then return false or stay pending.
            setCanPurchase(false);

            BillingClient delete_client = mClient;

            // This null prevents retries after connection close

            mClient = null;
            // With both references null, late callbacks to this listener return early, and the
            // next onStart or startClientLater may build a replacement.
            mListener = null;

            // Disconnection paths pass false because the connection is already gone, and only the
            // connection is ended here.
            if (close_connection) {
                delete_client.endConnection();
            }

            // The answer to the active query is lost, so its ids and flags move back into pending
            // for the next client. Example: active {a,b} with flags 3 and pending {c} with flags 5
            // become pending {a,b,c} with flags 7.
            if (mActiveProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
                int active_flags = mActiveProductDataRequest;
                List<String> active_skus = mActiveProductDataSkus;

                mActiveProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
                mActiveProductDataSkus = null;

                if (mPendingProductDataRequest != PRODUCT_DATA_REQUEST_NONE && !active_skus.containsAll(mPendingProductDataSkus)) {
                    List<String> add_skus = new ArrayList<>(active_skus);

                    for (String sku: mPendingProductDataSkus) {
                        if (!add_skus.contains(sku)) {
                            add_skus.add(sku);
                        }
                    }

                    active_skus = add_skus;
                }

                mPendingProductDataRequest |= active_flags;
                mPendingProductDataSkus = active_skus;
            }

            // An unanswered purchases query is likewise re-queued with its purposes intact.
            mPendingQueryPurchasesRequest |= mActiveQueryPurchasesRequest;
            mActiveQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;
        }

        /**
         * Start the connection for the client.
         */
        public void start(BillingClient client) {
            debugLog("client.startConnection");
            // Set before startConnection so that the callback's mClient null check passes for this
            // listener.
            mClient = client;

            client.startConnection(this);
        }

        /**
         * Tell Google Play to acknowledge the purchase for the token.
         */
        public void acknowledge(final String token) {
            debugLog("PurchasingService.acknowledgePurchase");

            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(token).build();

            mClient.acknowledgePurchase(acknowledgePurchaseParams,
                    new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    // Cope with the client having vanished

                    if (mClient == null) {
                        debugLog("Unexpected onAcknowledgePurchaseResponse");
                        return;
                    }

                    // Check for disconnection
                    if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                        debugLog("Disconnected onAcknowledgePurchaseResponse");

                        // This destroys the listener and schedules a new one. The handler still
                        // runs on, so the token below leaves mAcknowledgeTokens.
                        onDisconnected();
                    }

                    debugLog("onAcknowledgePurchaseResponse: response code " + billingResult.getResponseCode());

                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Acknowledged, so the token no longer needs remembering
                        forgetPurchaseToken(token);
                    }

                    if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                        // Already owned, so the token no longer needs remembering either
                        forgetPurchaseToken(token);
                    }

                    // Removed after every answer, whatever its code, so a later
                    // acknowledgePurchase call for the same token can send it again.
                    mAcknowledgeTokens.remove(token);
                }
            });
        }

        /**
         * Tell Google Play to consume the purchase for the token.
         */
        public void consume(final String token) {
            debugLog("PurchasingService.consumeAsync");

            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken) {
                    // Cope with the client having vanished

                    if (mClient == null) {
                        debugLog("Unexpected onConsumeResponse");
                        return;
                    }

                    // Check for disconnection
                    if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                        debugLog("Disconnected onConsumeResponse");

                        // Same handling as acknowledge: the listener is torn down and a reconnect
                        // is posted, then the result is still logged and the token cleared.
                        onDisconnected();
                    }

                    debugLog("onConsumeResponse: response code " + billingResult.getResponseCode());

                    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                        // Consumed, so the token no longer needs remembering
                        forgetPurchaseToken(token);
                    }

                    if (billingResult.getResponseCode() == BillingResponseCode.ITEM_NOT_OWNED) {
                        // Not owned, so the token no longer needs remembering either

                        forgetPurchaseToken(token);
                    }

                    // As with acknowledge, the token leaves the in-flight set on every answer.
                    mConsumeTokens.remove(token);
                }
            };

            mClient.consumeAsync(consumeParams, listener);
        }

        public void resume() {
            // From the first product data onward, every resume checks ownership to catch purchases
            // completed while the app was away.
            if (mReadyForRequestsFromOnResume) {
                initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_ANY);
            }
            // A query held back while paused is sent now, even when it covers the request above.
            updateQueryPurchasesRequest();
        }

        //
        //  Overrides from BillingClientStateListener
        //

        @Override
        public void onBillingServiceDisconnected() {
            // Disconnect notices for a listener that was already destroyed are dropped, so they
            // cannot destroy its replacement.
            if (mClient == null) {
                return;
            }

            debugLog("Billing service disconnected.");

            onDisconnected();
        }


        @Override
        public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
            if (mClient == null) {
                debugLog("Unexpected onBillingSetupFinished");
                return;
            }

            debugLog("onBillingSetupFinished: response code " + billingResult.getResponseCode());

            // The BillingClient is ready.
            if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                // Work queued before the connection existed is sent now: pending queries, then
                // acknowledges and consumes carried over from an earlier connection.
                setCanPurchase(true);

                updateProductDataRequest();
                updateQueryPurchasesRequest();

                for (String token: mAcknowledgeTokens) {
                    acknowledge(token);
                }

                for (String token: mConsumeTokens) {
                    consume(token);
                }
            }
            else {
                // Throw away whatever client this one is
                destroy(mClient.getConnectionState() == BillingClient.ConnectionState.CONNECTED);
            }
        }

        //
        //  Overrides from ProductDetailsResponseListener
        //

        @Override
        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> list) {
            if (mClient == null) {
                debugLog("Unexpected onProductDetailsResponse");
                return;
            }

            // Check for disconnection
            if (billingResult.getResponseCode() ==  BillingResponseCode.SERVICE_DISCONNECTED) {
                debugLog("Disconnected onProductDetailsResponse");

                onDisconnected();
                return;
            }

            // The active slot is cleared before the handlers run, because they can start new
            // requests (restorePurchases, a further before-purchase query). Those then go to
            // pending rather than merging into a query that has already been answered.
            int active_flags = mActiveProductDataRequest;
            List<String> active_skus = mActiveProductDataSkus;

            mActiveProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
            mActiveProductDataSkus = null;

            if (active_flags != PRODUCT_DATA_REQUEST_NONE) {
                // Are we doing a specified product data query?
                if ((active_flags & PRODUCT_DATA_REQUEST_SPECIFIED) == PRODUCT_DATA_REQUEST_SPECIFIED) {
                    // Yes

                    onSpecifiedDataReceived(mSpecifiedProductDataSkus, billingResult, list);
                    // Reported once; a later requestData stores a new list.
                    mSpecifiedProductDataSkus = null;
                }

                // Are we doing a before purchase query?
                if ((active_flags & PRODUCT_DATA_REQUEST_BEFORE_PURCHASE) == PRODUCT_DATA_REQUEST_BEFORE_PURCHASE) {
                    // Yes
                    onBeforePurchaseDataReceived(active_skus, billingResult, list);
                }
            }
            else {
                debugLog("Ignoring onProductDetailsResponse");
            }

            // Check for any pending requests
            updateProductDataRequest();
        }

        //
        //  Overrides from PurchasesResponseListener
        //

        @Override
        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
            if (mClient == null) {
                debugLog("Unexpected onQueryPurchasesResponse");
                return;
            }

            // Check for disconnection
            if (billingResult.getResponseCode() ==  BillingResponseCode.SERVICE_DISCONNECTED) {
                debugLog("Disconnected onQueryPurchasesResponse");

                onDisconnected();
                return;
            }

            debugLog("onQueryPurchasesResponse: response code " + billingResult.getResponseCode());

            // Null when the query failed; otherwise maps first product id to purchase, keeping
            // only verified purchases.
            Map<String, Purchase> purchases = mapPurchases(billingResult, list, false);

            // Cleared first so that queries requested by the handling below, such as
            // restorePurchases, are queued as pending rather than absorbed by this one.
            int active_flags = mActiveQueryPurchasesRequest;
            mActiveQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;

            if (active_flags != QUERY_PURCHASES_REQUEST_NONE) {
                // Are we doing a cancel purchases query?
                boolean cancel_purchases = (active_flags & QUERY_PURCHASES_REQUEST_FOR_CANCEL) == QUERY_PURCHASES_REQUEST_FOR_CANCEL;

                // Are we doing a restore purchases query?
                if ((active_flags & QUERY_PURCHASES_REQUEST_FOR_RESTORE) == QUERY_PURCHASES_REQUEST_FOR_RESTORE) {
                    // If more than one query in hand, might raise both events

                    if (!cancel_purchases) {
                        if (purchases != null) {
                            // Fixup any non consumables that completed since last check

                            for (String sku: mNonConsumableProductIds) {
                                // Only acknowledged non-consumables are reported here, with the
                                // new-purchase flag false, and their stored token is dropped;
                                // unacknowledged ones are left for onPurchasesUpdated.
                                if (purchases.containsKey(sku)) {
                                    Purchase purchase = purchases.get(sku);

                                    // Check for acknowledged
                                    if (purchase.isAcknowledged()) {
                                        mCallback.onPurchaseSuccess(sku, 0, false);
                                        forgetPurchaseToken(purchase.getPurchaseToken());
                                    }
                                }
                            }
                        }
                    }

                    mCallback.onRestoreFinished();
                }

                // See if any of the queued purchases can be dequeued
                StartPurchaseInfo dequeuedPurchase = null;

                // A start whose product is already owned is settled from the existing purchase
                // instead of launching a flow. The first remaining start that has product details
                // is chosen for launch.
                if (purchases != null) {
                    if (!cancel_purchases) {
                        List<StartPurchaseInfo> dequeuePurchases = new ArrayList<>();

                        // Fixup any already completed while starting them
                        for (StartPurchaseInfo info: mQueuedStarts) {
                            String productId = info.productId;

                            if (purchases.containsKey(productId)) {
                                Purchase purchase = purchases.get(productId);

                                debugLog("Detected existing purchase - not starting purchase flow");

                                dequeuePurchases.add(info);

                                // An owned but unacknowledged non-consumable is reported as failed
                                // rather than started again.
                                if (mNonConsumableProductIds.contains(productId)) {
                                    if (purchase.isAcknowledged()) {
                                        mCallback.onPurchaseSuccess(productId, 0, false);
                                    }
                                    else {
                                        mCallback.onPurchaseFailed(productId);
                                    }
                                }

                                if (mConsumableProductIds.contains(productId)) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // consumePurchase reports success only if the token was
                                        // not already fulfilled, and then sends the consume.
                                        consumePurchase(purchase);
                                    } else {
                                        mCallback.onPurchaseFailed(productId);
                                    }
                                }
                            }
                            else if (dequeuedPurchase == null && info.productDetails != null) {
                                dequeuedPurchase = info;
                            }
                        }

                        mQueuedStarts.removeAll(dequeuePurchases);

                        // Fixup any consumables that completed since last check
                        for (String sku: mConsumableProductIds) {
                            if (purchases.containsKey(sku)) {
                                Purchase purchase = purchases.get(sku);

                                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                    consumePurchase(purchase);
                                }
                            }
                        }
                    } else {
                        // Cancel all queued starts

                        cancelStartPurchaseRequests();

                        // Cancel any purchased non consumables
                        for (String sku: mNonConsumableProductIds) {
                            if (purchases.containsKey(sku)) {
                                Purchase purchase = purchases.get(sku);

                                // cancelPurchase consumes the token even for non-consumables, so
                                // ownership is given up.
                                cancelPurchase(purchase);
                            }
                        }

                        // Cancel any purchased consumables
                        for (String sku: mConsumableProductIds) {
                            if (purchases.containsKey(sku)) {
                                Purchase purchase = purchases.get(sku);

                                cancelPurchase(purchase);
                            }
                        }
                    }
                } else {
                    // If the query failed then abandon any queued starts
                    abandonStartPurchaseRequests(billingResult);
                }

                // Check if we need to see if any queued purchases can be started
                if (dequeuedPurchase != null) {
                    List<BillingFlowParams.ProductDetailsParams> productList = new ArrayList<>(1);

                    productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(dequeuedPurchase.productDetails)
                            .build()
                    );

                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productList)
                            .build();

                    debugLogLaunchPurchaseFlow(dequeuedPurchase.productId);
                    // The flow is shown on the global activity; the result arrives later in
                    // onPurchasesUpdated.
                    BillingResult launchResult = mClient.launchBillingFlow(Lifecycle.gActivity, billingFlowParams);

                    // Check for disconnection
                    if (launchResult.getResponseCode() ==  BillingResponseCode.SERVICE_DISCONNECTED) {
                        debugLog("Disconnected launchBillingFlow");

                        onDisconnected();
                    }
                    else if (launchResult.getResponseCode() ==  BillingResponseCode.OK) {
                        // We have to wait for the response, as the user won't always answer for a while
                        mPurchaseRequiresResponse = dequeuedPurchase.productId;
                        // Only one flow runs at a time: the launched start leaves the queue and
                        // every other start is cancelled.
                        mQueuedStarts.remove(dequeuedPurchase);

                        // Cancel every other queued start
                        cancelStartPurchaseRequests();
                    }
                    else {
                        // The chosen start is still in the queue, so it is failed or cancelled
                        // along with the rest.
                        abandonStartPurchaseRequests(launchResult);
                    }
                }
            }
            else {
                debugLog("Ignoring onQueryPurchasesResponse");
            }

            // Check for any pending requests
            updateQueryPurchasesRequest();
        }

        //
        //  Overrides from PurchasesUpdatedListener
        //

        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
            // An already-owned product yields no purchase list, so a purchases query is requested
            // instead; its response consumes owned consumables.
            if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_ANY);
            }
            else {
                // demand_values is true, so a missing list is treated like an error and falls
                // through to the failure branch.
                Map<String, Purchase> purchases = mapPurchases(billingResult, list, true);

                if (purchases != null) {
                    for (Purchase purchase : list) {
                        // Products are keyed by their first id only.
                        String productId = purchase.getSkus().get(0);

                        // Fail any purchases that didn't verify
                        if (!purchases.containsValue(purchase)) {
                            mCallback.onPurchaseFailed(productId);
                            continue;
                        }

                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            if (mNonConsumableProductIds.contains(productId)) {
                                // An acknowledged non-consumable only has its stored token dropped
                                // here; no success callback is made for it on this path.
                                if (purchase.isAcknowledged()) {
                                    forgetPurchaseToken(purchase.getPurchaseToken());
                                }
                                else {
                                    // acknowledgePurchase reports success first, then sends the
                                    // acknowledge.
                                    acknowledgePurchase(purchase);
                                }
                            }

                            if (mConsumableProductIds.contains(productId)) {
                                consumePurchase(purchase);
                            }
                        }
                        else {
                            // Any state other than PURCHASED, such as pending, is reported as
                            // failed.
                            mCallback.onPurchaseFailed(productId);
                        }
                    }
                } else {
                    if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                        // The result belongs to the launched flow, so it is reported against
                        // mPurchaseRequiresResponse, which may be the empty string.
                        mCallback.onPurchaseCanceled(mPurchaseRequiresResponse);
                    } else {
                        mCallback.onPurchaseFailed(mPurchaseRequiresResponse);
                    }
                }
            }

            // Reset after every update so that a later error is not reported against this product.
            mPurchaseRequiresResponse = "";
        }

        /**
         * We determined we have disconnected from the server.
         */
        public void onDisconnected() {
            // The connection is treated as already closed, so endConnection is skipped.
            destroy(false);

            // Posted rather than run here, so the new client is built after this callback returns,
            // and only if the Actor is still started.
            startClientLater();
        }

        /**
         * Run the pending request for product data if necessary.
         */
        public void updateProductDataRequest() {
            // A missing client means destroy ran; the pending request stays and is sent once the
            // next client finishes setup.
            if (mClient == null) {
                // Ignore as actually resetting the system
                return;
            }

            if (mActiveProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
                // Ignore until active request completes
                return;
            }
            else if (mPendingProductDataRequest == PRODUCT_DATA_REQUEST_NONE) {
                // Nothing to do
                return;
            }

            if (!mStarted) {
                // Keep the request pending until the actor has started
                return;
            }

            // The pending request moves into the active slot, so requests made before the answer
            // arrives are merged as pending.
            List<String> pending_skus = mPendingProductDataSkus;

            mActiveProductDataRequest = mPendingProductDataRequest;
            mActiveProductDataSkus = mPendingProductDataSkus;

            mPendingProductDataRequest = PRODUCT_DATA_REQUEST_NONE;
            mPendingProductDataSkus = null;

            debugLogQueryProductDetails(pending_skus);

            // Every id is queried as a one-time in-app product; the answer arrives in
            // onProductDetailsResponse.
            List<QueryProductDetailsParams.Product> skus_list = new ArrayList<>(pending_skus.size());

            for (String sku: pending_skus) {
                skus_list.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(sku)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()
                );
            }

            QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
            builder.setProductList(skus_list);

            mClient.queryProductDetailsAsync(
                    builder.build(),
                    this
            );
        }

        /**
         * Run the pending request for purchases if necessary.
         */
        void updateQueryPurchasesRequest() {
            if (mClient == null) {
                // Ignore as actually resetting the system
                return;
            }

            if (mActiveQueryPurchasesRequest != QUERY_PURCHASES_REQUEST_NONE) {
                // Ignore until active request completes
                return;
            }
            else if (mPendingQueryPurchasesRequest == QUERY_PURCHASES_REQUEST_NONE) {
                // Nothing to do
                return;
            }

            // Unlike product queries, purchase queries also wait for the resumed state, not just
            // started.
            if (!mResumed) {
                // Keep the request pending until resumed
                return;
            }

            // Pending flags move to active whole, so one query answers restore, cancel and
            // ownership checks at once.
            mActiveQueryPurchasesRequest = mPendingQueryPurchasesRequest;
            mPendingQueryPurchasesRequest = QUERY_PURCHASES_REQUEST_NONE;

            debugLog("PurchasingService.queryPurchasesAsync " + ((mActiveQueryPurchasesRequest & QUERY_PURCHASES_REQUEST_FOR_RESTORE) == QUERY_PURCHASES_REQUEST_FOR_RESTORE) + " " + ((mActiveQueryPurchasesRequest & QUERY_PURCHASES_REQUEST_FOR_RESTORE) == QUERY_PURCHASES_REQUEST_FOR_RESTORE));

            // The answer arrives in onQueryPurchasesResponse.
            mClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                    this
            );
        }
    }

    //
    //  Constructor
    //

    BillingManager(IBillingCallback in_callback) {
        // Empty rather than null, so the purchase callbacks never receive null for this value.
        mPurchaseRequiresResponse = "";
        mConsumableProductIds = new HashSet<>(16);
        mNonConsumableProductIds = new HashSet<>(16);
        mQueuedStarts = new ArrayList<>(4);
        mAcknowledgeTokens = new HashSet<>(8);
        mConsumeTokens = new HashSet<>(8);

        mCallback = in_callback;

        // The actor is only registered with the lifecycle later, in bind.
        mActor = new Actor();
    }

    //
    //  Private methods
    //

    /**
     * Cancel or fail every queued purchase start, per the result, and clear the queue.
     */
    private void abandonStartPurchaseRequests(BillingResult billingResult) {
        // Each start is reported as cancelled when the user cancelled, and as failed for any other
        // code.
        for (StartPurchaseInfo info: mQueuedStarts) {
            final String productId = info.productId;
            debugLog("Error purchasing: " + billingResult.getDebugMessage());
            // User pressed back or canceled a dialog
            if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                mCallback.onPurchaseCanceled(productId);
            } else {
                mCallback.onPurchaseFailed(productId);
            }
        }

        mQueuedStarts.clear();
    }

    private void acknowledgePurchase(Purchase purchase) {
        // Success is reported as new (true) only the first time a token is seen. The token is
        // stored before acknowledging, so if the app dies first, the next sighting reports success
        // with false instead of repeating the grant.
        if (!mFulfilledTokens.contains(purchase.getPurchaseToken())) {
            mCallback.onPurchaseSuccess(purchase.getSkus().get(0), 0, true);
            SharedPreferences.Editor prefEditor = mPreferences.edit();
            debugLog("Storing fulfilled non-consumable purchase with token " + purchase.getPurchaseToken());
            mFulfilledTokens.add(purchase.getPurchaseToken());
            prefEditor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
            // commit writes synchronously, so the token is on disk before the acknowledge is sent.
            prefEditor.commit();

        } else {
            debugLog("Found non-consumable purchase with token " + purchase.getPurchaseToken() + " already fulfilled");
            mCallback.onPurchaseSuccess(purchase.getSkus().get(0), 0, false);
        }

        final String token = purchase.getPurchaseToken();

        // A token already awaiting an answer is not sent twice. Without a connection it waits in
        // the set until onBillingSetupFinished.
        if (mAcknowledgeTokens.add(token)) {
            if (mCanPurchase) {
                mListener.acknowledge(token);
            }
        }
    }

    private void cancelPurchase(Purchase purchase) {
        // The cancel is reported once per token, and the token is stored so later sightings stay
        // silent until the consume is confirmed.
        if (!mFulfilledTokens.contains(purchase.getPurchaseToken())) {
            mCallback.onPurchaseCanceled(purchase.getSkus().get(0));
            SharedPreferences.Editor prefEditor = mPreferences.edit();
            debugLog("Storing cancelled purchase with token " + purchase.getPurchaseToken());
            mFulfilledTokens.add(purchase.getPurchaseToken());
            prefEditor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
            prefEditor.commit();
        }

        final String token = purchase.getPurchaseToken();

        // Consuming releases the purchase whatever its product type.
        if (mConsumeTokens.add(token)) {
            if (mCanPurchase) {
                mListener.consume(purchase.getPurchaseToken());
            }
        }
    }

    private void cancelStartPurchaseRequests() {
        // Used when the user-visible result is a cancel: either a cancel query or another flow
        // took over.
        for (StartPurchaseInfo info: mQueuedStarts) {
            final String productId = info.productId;
            mCallback.onPurchaseCanceled(productId);
        }

        mQueuedStarts.clear();
    }

    private void consumePurchase(Purchase purchase) {
        String sku = purchase.getSkus().get(0);

        // Same once-only reporting as acknowledgePurchase: the first sighting reports success with
        // true and stores the token. Later sightings only log, until the consume answer calls
        // forgetPurchaseToken.
        if (!mFulfilledTokens.contains(purchase.getPurchaseToken())) {
            mCallback.onPurchaseSuccess(sku, 0, true);
            SharedPreferences.Editor prefEditor = mPreferences.edit();
            debugLog("Storing fulfilled consumable purchase with token " + purchase.getPurchaseToken());
            mFulfilledTokens.add(purchase.getPurchaseToken());
            prefEditor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
            prefEditor.commit();
        }
        else {
            debugLog("Found consumable purchase with token " + purchase.getPurchaseToken() + " already fulfilled");
        }

        final String token = purchase.getPurchaseToken();

        if (mConsumeTokens.add(token)) {
            if (mCanPurchase) {
                mListener.consume(purchase.getPurchaseToken());
            }
        }
    }

    private static void debugLog(String message) {
        // All logging in this class is switched by FatAppBilling.gLogActivity.
        if (!FatAppBilling.gLogActivity) {
            return;
        }

        Log.d(kTag, message);
    }

    private void debugLogLaunchPurchaseFlow(String productId) {
        if (!FatAppBilling.gLogActivity) {
            return;
        }

        Log.d(kTag, "IAB launch purchase flow:");
        Log.d(kTag, "  Activity: " + Lifecycle.gActivity);
        Log.d(kTag, "  Item: " + productId);
    }

    private static void debugLogQueryProductDetails(List<String> skus) {
        if (!FatAppBilling.gLogActivity) {
            return;
        }

        StringBuilder string = new StringBuilder();

        for (String sku: skus) {
            if (string.length() > 0) {
                string.append(", ");
            }
            string.append(sku);
        }

        Log.d(kTag, "BillingClient.queryProductDetailsAsync {" + string + "}");
    }

    private void enableRequestsFromOnResume() {
        // Called only after product data has been received successfully once.
        mReadyForRequestsFromOnResume = true;
    }

    private void forgetPurchaseToken(String token) {
        // Preferences are only rewritten when the token was actually stored.
        if (mFulfilledTokens.contains(token)) {
            SharedPreferences.Editor prefEditor = mPreferences.edit();
            debugLog("Forgetting fulfilled purchase with token " + token);
            mFulfilledTokens.remove(token);
            prefEditor.putStringSet(kFulfilledTokensKey, mFulfilledTokens);
            prefEditor.commit();
        }
    }

    /**
     * Add a product data query request of the given type.
     * If an active or pending request already covers the products, its flags are extended instead.
     */
    private void initiateProductDataRequest(int flags, List<String> skus) {
        // Stash the most recent specified list
        if (flags == PRODUCT_DATA_REQUEST_SPECIFIED) {
            // Only a pure specified request (value 3) replaces the stashed list.
            mSpecifiedProductDataSkus = skus;
        }

        // If in hand
        if (mActiveProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
            // If existed before
            if (mActiveProductDataSkus.containsAll(skus)) {
                // No extra actions necessary
                mActiveProductDataRequest |= flags;
                return;
            }

            // If new then was it from a specified list
            if (flags == PRODUCT_DATA_REQUEST_SPECIFIED) {
                // If so then the active query no longer covers the specified list
                mActiveProductDataRequest &= ~2;
            }
        }

        if (mPendingProductDataRequest != PRODUCT_DATA_REQUEST_NONE) {
            // See what it will cost now...
            if (mPendingProductDataSkus.containsAll(skus)) {

                // Won't cost anything
                mPendingProductDataRequest |= flags;
                return;
            }

            List<String> add_skus = new ArrayList<>(mPendingProductDataSkus);

            for (String in_sku: skus) {
                if (!add_skus.contains(in_sku)) {
                    add_skus.add(in_sku);
                }
            }

            skus = add_skus;
        }

        // Wish may differ slightly from the request
        mPendingProductDataRequest |= flags;
        mPendingProductDataSkus = skus;

        // Without a connection the request waits and is sent from onBillingSetupFinished.
        if (mCanPurchase) {
            mListener.updateProductDataRequest();
        }
    }

    private void initiateQueryPurchasesRequest(int flags) {
        // Skipped only when every requested bit is already in flight or pending. Active 3
        // (restore) covers a new 1 (3 & 1 is 1), but active 1 does not cover a new 3 (1 & 3 is 1,
        // not 3), so the restore is queued.
        if ((mActiveQueryPurchasesRequest & flags) == flags) {
            // No extra actions necessary
            return;
        }

        if ((mPendingQueryPurchasesRequest & flags) == flags) {
            // No extra actions necessary
            return;
        }

        // Add additional flags
        mPendingQueryPurchasesRequest |= flags;

        if (mCanPurchase) {
            mListener.updateQueryPurchasesRequest();
        }
    }

    private Map<String, Purchase> mapPurchases(@NonNull BillingResult billingResult, @Nullable List<Purchase> list, boolean demand_values) {
        // Returns null on any non-OK code, and also for a missing list when demand_values is true.
        // A missing list otherwise yields an empty map.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            return null;
        }

        if (list == null && demand_values) {
            return null;
        }

        Map<String, Purchase> purchases = new HashMap<>();

        if (list != null) {
            for (Purchase purchase : list) {
                // Keyed by first product id, so a later purchase with the same id replaces an
                // earlier one.
                String productId = purchase.getSkus().get(0);

                boolean isValid = false;

                try {
                    isValid = Security.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature());
                }
                catch (IOException e) {
                    // Invalid signature
                }

                if (isValid) {
                    purchases.put(productId, purchase);
                }
            }
        }

        return purchases;
    }

    /**
     * A before purchase request was returned.
     * Attach the product details to the queued starts, and request a purchases query.
     */
    private void onBeforePurchaseDataReceived(List<String> submitted_skus, @NonNull BillingResult billingResult, @Nullable List<ProductDetails> productDetails_list) {
        // The ids actually submitted are passed in, since one answer can cover only some of the
        // queued starts.
        debugLog("onBeforePurchaseDataReceived: response code " + billingResult.getResponseCode());

        if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
            List<StartPurchaseInfo> dequeuePurchases = new ArrayList<>();
            boolean requeryQueuedStart = false;

            // Starts outside the submitted ids are left alone. Submitted ids missing from the
            // answer are failed and removed.
            for (StartPurchaseInfo info: mQueuedStarts) {
                String productId = info.productId;

                // Check if this item was in the list...
                if (!submitted_skus.contains(productId)) {
                    continue;
                }

                // Yes

                ProductDetails productDetails = null;

                if (productDetails_list != null) {

                    for (ProductDetails i_productDetails: productDetails_list) {
                        if (i_productDetails.getProductId().equals(productId)) {
                            productDetails = i_productDetails;
                            break;
                        }
                    }
                }

                // If it was *not* in the list of valid items
                if (productDetails == null) {
                    // Log it, event the failure, and abandon it

                    dequeuePurchases.add(info);

                    debugLog("Product not found:" + productId);

                    // Generic error message
                    mCallback.onPurchaseFailed(productId);
                    continue;
                }

                // A start that gains details for the first time needs an ownership check before
                // its flow can be launched.
                if (info.productDetails == null) {
                    requeryQueuedStart = true;
                }

                info.productDetails = productDetails;
            }

            mQueuedStarts.removeAll(dequeuePurchases);

            List<String> skus = new ArrayList<>();

            // Starts still without details, such as those queued after this query was sent, are
            // asked for again.
            for (StartPurchaseInfo info : mQueuedStarts) {
                if (info.productDetails != null) {
                    continue;
                }

                String productId = info.productId;

                skus.add(productId);
            }

            // The purchases response that follows is where a start with details is either settled
            // as already owned or launched.
            if (requeryQueuedStart) {
                // Check for existing purchases before starting the purchase flow
                debugLog("Request check for unobserved purchase");
                initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_ANY);
            }

            if (skus.size() > 0) {
                // This will trigger an additional query later
                initiateProductDataRequest(PRODUCT_DATA_REQUEST_BEFORE_PURCHASE, skus);
            }
        }
        else {
            // A failed details query fails or cancels every queued start, not only those
            // submitted.
            abandonStartPurchaseRequests(billingResult);
        }
    }

    /**
     * A specified data request was returned.
     * Propagates data errors to the caller, and otherwise issue restore purchases.
     */
    private void onSpecifiedDataReceived(List<String> specified_skus, @NonNull BillingResult billingResult, @Nullable List<ProductDetails> productDetails_list) {
        debugLog("onSpecifiedDataReceived: response code " + billingResult.getResponseCode());

        // Results follow the order of the specified ids, and ids missing from the answer are left
        // out rather than reported as failed.
        List<ProductData> products_list = new ArrayList<>(specified_skus.size());

        if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {

            if (productDetails_list != null) {
                // Convert the requested items (which should match the ones we received)

                for (String sku : specified_skus) {
                    ProductData product_data = new ProductData();
                    ProductDetails product_details = null;

                    for (ProductDetails details : productDetails_list) {
                        if (details.getProductId().equals(sku)) {
                            product_details = details;
                            break;
                        }
                    }

                    if (product_details != null) {
                        product_data.mProduct = product_details.getProductId();

                        // The title carries an appended project name, which is stripped

                        String title = product_details.getTitle();
                        product_data.mTitle = stripAppendedProjectName(title);

                        product_data.mDescription = product_details.getDescription();
                        // One-time offer details are used because every query asks for in-app
                        // products.
                        product_data.mPrice = product_details.getOneTimePurchaseOfferDetails().getFormattedPrice();

                        products_list.add(product_data);
                    }
                }
            }

            // After the data callback, resume-time checks are enabled and a restore query is
            // started. Since this runs inside a live client's callback, restorePurchases goes
            // ahead.
            mCallback.onAutoRestoreStarted();
            mCallback.onDataReceived(products_list.toArray(new ProductData[0]));

            // Now prepare for later update requests
            enableRequestsFromOnResume();
            restorePurchases();
        } else {
            // On failure neither restore nor resume checks are started here.
            mCallback.onDataNotReceived(billingResult.getDebugMessage());
        }
    }

    /**
     * Update when can purchase changes.
     */
    private void setCanPurchase(boolean value) {
        // The callback is told only about real changes, so repeated destroys report the loss once.
        if (value == mCanPurchase) {
            return;
        }

        mCanPurchase = value;

        mCallback.onCanPurchaseChanged(value);
    }

    /**
     * Setup a new client and start the connection.
     */
    private void startClient() {
        // mListener is set before the connection starts, so onStop, onDestroy and startClientLater
        // see a client in progress.
        mListener = new Listener();

        // Pending purchases are enabled, so purchases may arrive in a state other than PURCHASED;
        // those are reported as failed.
        BillingClient client = BillingClient.newBuilder(Lifecycle.gActivity)
            .enablePendingPurchases()
            .setListener(mListener)
            .build();

        mListener.start(client);
    }

    /**
     * Setup a new client later via the handler, if still started and no listener exists by then.
     */
    private void startClientLater() {
        // Both checks run when the posted task executes, so a stop, or a client built in the
        // meantime, prevents a second one.
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mStarted) {
                    return;
                }

                if (mListener != null) {
                    return;
                }

                startClient();
            }
        });
    }

    /**
     * The titles end with something like " (Game Name)". The suffix isn't useful to us, so just
     * strip that suffix.
     */
    private String stripAppendedProjectName(String title) {
        // Example: "Gold Pack (My Game)" has "(" at index 10 and a space at index 9, so it becomes
        // "Gold Pack". "(My Game)" has "(" at index 0 and stays unchanged, as does a title with no
        // "(".
        if (title.endsWith(")")) {
            int paren_index = title.lastIndexOf("(");

            // If not zero, because that doesn't make sense either
            if (paren_index > 0) {
                // Could exclude character before (
                paren_index = title.charAt(paren_index - 1) == ' ' ? paren_index - 1 : paren_index;

                title = title.substring(0, paren_index);
            }
        }

        return title;
    }

    //
    //  Overrides from IBilling
    //

    @Override
    public void bind(int pub_billing_version) {
        // Stored tokens are copied into a new set, because Android requires the set returned by
        // getStringSet not to be modified.
        mPreferences = Lifecycle.gActivity.getSharedPreferences("IABGoogle", Context.MODE_PRIVATE);
        Set<String> fulfilledTokens = mPreferences.getStringSet(kFulfilledTokensKey, null);

        if (fulfilledTokens == null) {
            mFulfilledTokens = new HashSet<>();
        }
        else {
            mFulfilledTokens = new HashSet<>(fulfilledTokens);
        }

        // The actor is added through the handler, so lifecycle callbacks start only after bind
        // returns.
        Lifecycle.gHandler.post(new Runnable() {
            @Override
            public void run() {
                Lifecycle.gActors.addActor(mActor);
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean cancelPurchases() {
        // Without a connection nothing is queued and false is returned; the cancelling itself
        // happens in onQueryPurchasesResponse.
        if (!mCanPurchase) {
            return false;
        }

        // A query purchases request will cancel all pending purchases

        initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_FOR_CANCEL);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void requestData(List<String> products_list, int consumable_count) {
        int i;

        // The first consumable_count ids are consumable and the rest non-consumable. For example,
        // [a,b,c] with a count of 1 makes a consumable and b, c non-consumable.
        for (i = 0; i < consumable_count; ++i) {
            mConsumableProductIds.add(products_list.get(i));
        }

        for (; i < products_list.size(); ++i) {
            mNonConsumableProductIds.add(products_list.get(i));
        }

        // Unlike the other entry points this does not need a connection; the request waits as
        // pending until setup.
        initiateProductDataRequest(
            PRODUCT_DATA_REQUEST_SPECIFIED,
            products_list
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean restorePurchases() {
        if (!mCanPurchase) {
            return false;
        }

        // The result is reported through onRestoreFinished and purchase callbacks when the query
        // answers.
        initiateQueryPurchasesRequest(QUERY_PURCHASES_REQUEST_FOR_RESTORE);

        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean startPurchase(String productId) {
        if (!mCanPurchase) {
            return false;
        }

        // Check for (unexpected, but existing) duplicates
        for (StartPurchaseInfo info: mQueuedStarts) {
            if (info.productId.equals(productId)) {
                return true;
            }
        }

        StartPurchaseInfo newInfo = new StartPurchaseInfo();
        newInfo.productId = productId;

        mQueuedStarts.add(newInfo);

        mCallback.onPurchaseInProgress(productId);

        // Fetch the details for this product
        List<String> skus = new ArrayList<>();
        skus.add(productId);

        // Begins the chain: details, then an ownership check, then the purchase flow, each handled
        // in the listener's response methods.
        initiateProductDataRequest(
            PRODUCT_DATA_REQUEST_BEFORE_PURCHASE,
            skus
        );

        return true;
    }
}
