package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.ProductDetails;

/**
 * Answer of a single product look-up: its details, or null when the store does not know it.
 */
public interface GooglePayGetProductDetails {
    void getProductDetails(ProductDetails productDetails);
}
