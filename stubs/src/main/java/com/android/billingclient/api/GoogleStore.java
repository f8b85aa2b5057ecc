// Stand-in for Google Play Billing (com.android.billingclient.api, 5.x-7.x surface), which no
// reachable registry serves: only the members GooglePayManager and ZLGooglePay call.
// The store behind the stand-in BillingClient: it knows no products and no purchases until a
// test adds them, and its purchase screen answers "user cancelled" unless a test sets a checkout
// that pays.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GoogleStore {

    /**
     * The user at the purchase screen: answers the purchase made for the product and the flow's
     * ids, or null when the user backs out.
     */
    public interface Checkout {
        Purchase checkout(ProductDetails product, String obfuscatedAccountId, String obfuscatedProfileId);
    }

    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Checkout checkout = null;

    private GoogleStore() {
    }

    /**
     * Puts a product on sale; productType is BillingClient.ProductType.INAPP or SUBS.
     */
    public static synchronized void addProduct(String productId, String productType, String formattedPrice) {
        products.put(productId, new ProductDetails(productId, productType, formattedPrice));
    }

    /**
     * A purchase the user already owns.
     */
    public static synchronized void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    public static synchronized void setCheckout(Checkout userCheckout) {
        checkout = userCheckout;
    }

    public static synchronized void reset() {
        products.clear();
        owned.clear();
        checkout = null;
    }

    static synchronized ProductDetails findProduct(String productId, String productType) {
        ProductDetails details = products.get(productId);
        return details != null && details.getProductType().equals(productType) ? details : null;
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (productType.equals(typeOf(purchase))) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean isOwned(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A paid or pending purchase becomes owned.
     */
    static synchronized Purchase checkout(ProductDetails product, String obfuscatedAccountId, String obfuscatedProfileId) {
        Purchase purchase = checkout == null ? null : checkout.checkout(product, obfuscatedAccountId, obfuscatedProfileId);
        if (purchase != null) {
            owned.add(purchase);
        }
        return purchase;
    }

    static synchronized boolean consume(String purchaseToken) {
        int index = indexOf(purchaseToken);
        if (index < 0) {
            return false;
        }
        owned.remove(index);
        return true;
    }

    static synchronized boolean acknowledge(String purchaseToken) {
        int index = indexOf(purchaseToken);
        if (index < 0) {
            return false;
        }
        owned.set(index, owned.get(index).acknowledged());
        return true;
    }

    private static int indexOf(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A purchase of a product the store does not sell counts as a one-time product.
     */
    private static String typeOf(Purchase purchase) {
        List<String> ids = purchase.getProducts();
        ProductDetails details = ids.isEmpty() ? null : products.get(ids.get(0));
        return details == null ? BillingClient.ProductType.INAPP : details.getProductType();
    }
}
