// Stand-in for Xiaomi billing (com.xiaomi.billingclient.api), which no reachable registry
// serves: only the members MiPay and MiPayManager call.
// The store behind the stand-in BillingClient: it knows no products and no purchases until a
// test adds them, and its purchase screen answers "user cancelled" unless a test sets a checkout
// that pays.
package com.xiaomi.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class XiaomiStore {

    /**
     * The user at the purchase screen: answers the purchase made for the product, the flow's ids
     * and the web-hook URL the store would notify, or null when the user backs out.
     */
    public interface Checkout {
        Purchase checkout(SkuDetails sku, String obfuscatedAccountId, String obfuscatedProfileId, String webHookUrl);
    }

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static Checkout checkout = null;

    private XiaomiStore() {
    }

    /**
     * Puts a product on sale; type is BillingClient.SkuType.INAPP or SUBS.
     */
    public static synchronized void addProduct(String sku, String type, String price) {
        products.put(sku, new SkuDetails(sku, type, price));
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

    static synchronized List<SkuDetails> findProducts(String type, List<String> skus) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : skus) {
            SkuDetails details = products.get(sku);
            if (details != null && details.getType().equals(type)) {
                found.add(details);
            }
        }
        return found;
    }

    static synchronized List<Purchase> ownedPurchases(String type) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            List<String> skus = purchase.getSkus();
            SkuDetails details = skus.isEmpty() ? null : products.get(skus.get(0));
            String purchaseType = details == null ? BillingClient.SkuType.INAPP : details.getType();
            if (purchaseType.equals(type)) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean isOwned(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSkus().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A paid or pending purchase becomes owned.
     */
    static synchronized Purchase checkout(SkuDetails sku, String obfuscatedAccountId, String obfuscatedProfileId, String webHookUrl) {
        Purchase purchase = checkout == null ? null : checkout.checkout(sku, obfuscatedAccountId, obfuscatedProfileId, webHookUrl);
        if (purchase != null) {
            owned.add(purchase);
        }
        return purchase;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(purchaseToken)) {
                owned.remove(i);
                return true;
            }
        }
        return false;
    }
}
