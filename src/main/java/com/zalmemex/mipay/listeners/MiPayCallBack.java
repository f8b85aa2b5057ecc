package com.zalmemex.mipay.listeners;

import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.zalmemex.mipay.MiPayInfo;

import java.util.List;

/**
 * Results of MiPayManager, with the codes of GooglePayCallBack.
 */
public interface MiPayCallBack {
    /**
     * 0 connected, -1 bad activity or error, -2 billing unavailable on the device.
     */
    void onPayInit(int state);

    /**
     * 0 consumed, -1 failed.
     */
    void onConsume(int state, Purchase purchase);

    /**
     * Owned purchases, or null when they could not be queried.
     */
    void onQueryPurchasedList(List<Purchase> purchaseList);

    /**
     * Product details, or null when they could not be queried.
     */
    void onQueryDetailsList(List<SkuDetails> skuDetailsList);

    /**
     * 0 purchased, 1 pending, -1 failed, -2 cancelled by the user, -3 already owned (with the
     * owned purchase).
     */
    void onPay(int state, Purchase purchase, MiPayInfo payInfo);
}
