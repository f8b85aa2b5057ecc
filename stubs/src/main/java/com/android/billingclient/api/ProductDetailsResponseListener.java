// Stand-in for Google Play Billing (com.android.billingclient.api, 5.x-7.x surface), which no
// reachable registry serves: only the members GooglePayManager and ZLGooglePay call.
package com.android.billingclient.api;

/**
 * Answer of queryProductDetailsAsync: the details of the products the store knows.
 */
public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
