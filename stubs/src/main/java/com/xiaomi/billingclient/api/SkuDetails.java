// Stand-in for Xiaomi billing (com.xiaomi.billingclient.api), which no reachable registry
// serves: only the members MiPay and MiPayManager call.
package com.xiaomi.billingclient.api;

/**
 * A product on sale: its sku, type (BillingClient.SkuType) and price text.
 */
public final class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }
}
