package com.zalmemex.googlepay.listeners;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.zalmemex.googlepay.GooglePayInfo;

import java.util.List;

/**
 * Results of GooglePayManager.
 */
public interface GooglePayCallBack {
    /**
     * 0 connected, -1 bad activity or error, -2 billing unavailable on the device.
     */
    void onGooglePayInit(int code);

    /**
     * 0 purchased, 1 pending, -1 failed, -2 cancelled by the user, -3 already owned (with the owned
     * purchase and no info), -4 the store lacks a needed feature.
     */
    void onPay(int code, Purchase purchase, GooglePayInfo payInfo);

    /**
     * Owned purchases, or null when they could not be queried.
     */
    void onQueryPurchasedList(List<Purchase> purchaseList);

    /**
     * Product details, or null when they could not be queried.
     */
    void onQueryDetailsList(List<ProductDetails> productDetailsList);

    /**
     * 0 consumed, -1 failed; for subscriptions 10 acknowledged, 11 acknowledge failed.
     */
    void onConsume(int code, Purchase purchase);
}
