// Stand-in for Google Play Billing (com.android.billingclient.api, 5.x-7.x surface), which no
// reachable registry serves: only the members GooglePayManager and ZLGooglePay call.
// It connects at once and answers from GoogleStore: the products and purchases a test put there,
// and a purchase flow that ends with the user cancelling unless a test's checkout pays.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's connection to the store. Every answer is posted to the main thread, as the store's
 * are.
 */
public class BillingClient {

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored in this stub, whereas the library's builder refuses a null context.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Pending purchases are always reported, as PurchaseState.PENDING.
         */
        public Builder enablePendingPurchases() {
            // This stub does nothing here; in the library, build throws unless pending purchases
            // were enabled.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Here the client is ready at once, and setup always answers OK. The library connects to
        // the store service asynchronously, may fail, and may later call
        // onBillingServiceDisconnected, which this stub never does.
        ready = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(ok());
            }
        });
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
        }
        // GooglePayManager.pay asks for in-app messaging and product details by their raw values.
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || "bbb".equals(feature) || "fff".equals(feature)) {
            return ok();
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            ProductDetails details = GoogleStore.findProduct(product.getProductId(), product.getProductType());
            if (details != null) {
                found.add(details);
            }
        }
        final BillingResult result = ready ? ok() : disconnected();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(result, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> owned = GoogleStore.ownedPurchases(params.getProductType());
        final BillingResult result = ready ? ok() : disconnected();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result, owned);
            }
        });
    }

    /**
     * Opens the store's purchase screen; its outcome comes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        if (params.getProductDetailsParamsList().isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product to buy.");
        }
        final ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        final BillingResult result;
        final List<Purchase> purchases;
        // No purchase screen is shown; the outcome is decided at once from GoogleStore's owned
        // list and the checkout a test set.
        if (GoogleStore.isOwned(product.getProductId())) {
            result = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            purchases = null;
        } else {
            Purchase purchase = GoogleStore.checkout(product, params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
            if (purchase == null) {
                result = new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
                purchases = null;
            } else {
                result = ok();
                purchases = new ArrayList<>();
                purchases.add(purchase);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, purchases);
            }
        });
        return ok();
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult result = !ready ? disconnected() : GoogleStore.consume(params.getPurchaseToken())
                ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.getPurchaseToken());
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result = !ready ? disconnected() : GoogleStore.acknowledge(params.getPurchaseToken())
                ? ok() : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected.");
    }
}
