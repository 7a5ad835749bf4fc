// Stand-in for Google Play Billing's BillingClient: not the real library; connects locally, no
// products or purchases unless a test adds them (addTestProduct, addTestPurchase), and a launched
// purchase flow ends unpaid (USER_CANCELED). Answers are posted to the main looper, as the service
// would answer later.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the products, purchases and connected clients of the current application in one static
 * store, guarded by the class lock, and posts each answer to the main looper.
 */
public final class BillingClient {
	private static final int DISCONNECTED = 0;

	/**
	 * The products and purchases of one application: a new application (as in each test) starts
	 * empty.
	 */
	private static Store sStore;

	private final Context mContext;
	private final PurchasesUpdatedListener mPurchasesUpdatedListener;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;
	private boolean mEnded;

	public static final class BillingResponseCode {
		public static final int SERVICE_DISCONNECTED = -1;
		public static final int OK = 0;
		public static final int USER_CANCELED = 1;
		public static final int ITEM_ALREADY_OWNED = 7;
		public static final int ITEM_NOT_OWNED = 8;

		private BillingResponseCode() {
		}
	}

	public static final class ConnectionState {
		public static final int CONNECTED = 2;

		private ConnectionState() {
		}
	}

	public static final class ProductType {
		public static final String INAPP = "inapp";

		private ProductType() {
		}
	}

	public static final class Builder {
		private final Context mContext;
		private PurchasesUpdatedListener mListener;

		private Builder(Context context) {
			mContext = context;
		}

		public Builder enablePendingPurchases() {
			return this;
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			mListener = listener;
			return this;
		}

		/**
		 * Nothing is checked here, whereas Play Billing's build() throws IllegalArgumentException
		 * when no listener was set or pending purchases were not enabled.
		 */
		public BillingClient build() {
			return new BillingClient(mContext, mListener);
		}
	}

	private static final class Store {
		final Context mApplication;
		final Map<String, ProductDetails> mProducts = new LinkedHashMap<>();
		final List<Purchase> mPurchases = new ArrayList<>();
		final List<BillingClient> mClients = new ArrayList<>();

		Store(Context application) {
			mApplication = application;
		}

		Purchase find(String purchaseToken) {
			for (Purchase purchase : mPurchases) {
				if (purchase.getPurchaseToken().equals(purchaseToken)) {
					return purchase;
				}
			}

			return null;
		}
	}

	private BillingClient(Context context, PurchasesUpdatedListener listener) {
		mContext = context;
		mPurchasesUpdatedListener = listener;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	/**
	 * Test hook: puts a one-time product in the application's store.
	 */
	public static void addTestProduct(Context context, String productId, String title, String description, String formattedPrice) {
		synchronized (BillingClient.class) {
			store(context).mProducts.put(productId, new ProductDetails(productId, title, description, formattedPrice));
		}
	}

	/**
	 * Test hook: puts an owned purchase in the application's store. The JSON holds "productId",
	 * "purchaseToken", "purchaseState" (0 purchased) and "acknowledged"; signature is its signature.
	 */
	public static void addTestPurchase(Context context, String originalJson, String signature) throws JSONException {
		Purchase purchase = new Purchase(originalJson, signature);

		synchronized (BillingClient.class) {
			store(context).mPurchases.add(purchase);
		}
	}

	/**
	 * Test hook: the service drops the application's connections; their later calls answer
	 * SERVICE_DISCONNECTED.
	 */
	public static void dropTestConnections(Context context) {
		// Unlike a real service disconnect, no client's onBillingServiceDisconnected is called;
		// the clients only turn disconnected.
		synchronized (BillingClient.class) {
			for (BillingClient client : store(context).mClients) {
				client.mConnected = false;
			}
			store(context).mClients.clear();
		}
	}

	public void startConnection(BillingClientStateListener listener) {
		mHandler.post(() -> {
			if (mEnded) {
				return;
			}

			mConnected = true;
			synchronized (BillingClient.class) {
				store(mContext).mClients.add(this);
			}
			listener.onBillingSetupFinished(result(BillingResponseCode.OK));
		});
	}

	public void endConnection() {
		mConnected = false;
		mEnded = true;
	}

	/**
	 * This gives 0 both before the posted setup runs and after endConnection, where Play Billing
	 * reports CONNECTING and CLOSED.
	 */
	public int getConnectionState() {
		return mConnected ? ConnectionState.CONNECTED : DISCONNECTED;
	}

	public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
		List<ProductDetails> list = new ArrayList<>();

		if (mConnected) {
			synchronized (BillingClient.class) {
				Map<String, ProductDetails> products = store(mContext).mProducts;

				for (QueryProductDetailsParams.Product product : params.mProductList) {
					ProductDetails details = products.get(product.mProductId);

					if (details != null && !list.contains(details)) {
						list.add(details);
					}
				}
			}
		}

		BillingResult result = result(mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
		mHandler.post(() -> listener.onProductDetailsResponse(result, list));
	}

	/**
	 * The product type in params is ignored, so every stored purchase is listed; Play Billing
	 * lists only purchases of the asked type.
	 */
	public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
		List<Purchase> list = new ArrayList<>();

		if (mConnected) {
			synchronized (BillingClient.class) {
				for (Purchase purchase : store(mContext).mPurchases) {
					list.add(purchase.copy());
				}
			}
		}

		BillingResult result = result(mConnected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
		mHandler.post(() -> listener.onQueryPurchasesResponse(result, list));
	}

	/**
	 * No payment can be made: the flow starts, then the user is taken to have backed out.
	 */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!mConnected) {
			return result(BillingResponseCode.SERVICE_DISCONNECTED);
		}

		mHandler.post(() -> mPurchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
		return result(BillingResponseCode.OK);
	}

	public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
		int code = BillingResponseCode.SERVICE_DISCONNECTED;

		if (mConnected) {
			synchronized (BillingClient.class) {
				Store store = store(mContext);
				Purchase purchase = store.find(params.mPurchaseToken);

				if (purchase != null) {
					store.mPurchases.remove(purchase);
				}

				code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
			}
		}

		BillingResult result = result(code);
		mHandler.post(() -> listener.onConsumeResponse(result, params.mPurchaseToken));
	}

	public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
		int code = BillingResponseCode.SERVICE_DISCONNECTED;

		if (mConnected) {
			synchronized (BillingClient.class) {
				Purchase purchase = store(mContext).find(params.mPurchaseToken);

				if (purchase != null) {
					purchase.mAcknowledged = true;
				}

				code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
			}
		}

		BillingResult result = result(code);
		mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result));
	}

	private static Store store(Context context) {
		Context application = context.getApplicationContext();

		if (sStore == null || sStore.mApplication != application) {
			sStore = new Store(application);
		}

		return sStore;
	}

	private static BillingResult result(int code) {
		switch (code) {
		case BillingResponseCode.OK:
			return new BillingResult(code, "");
		case BillingResponseCode.USER_CANCELED:
			return new BillingResult(code, "Purchase flow ended without payment (local stand-in)");
		case BillingResponseCode.ITEM_NOT_OWNED:
			return new BillingResult(code, "No purchase with this token");
		default:
			return new BillingResult(code, "Billing client not connected");
		}
	}
}
