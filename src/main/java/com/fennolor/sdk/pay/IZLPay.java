/*
 * Declares what a payment provider must offer the SDK. It covers setup and price lookup for
 * one-time and subscription products, and recovery of owned purchases. It also covers placing an
 * order, starting checkout, receiving the checkout result, consuming a purchase and classifying
 * error codes.
 */
package com.fennolor.sdk.pay;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.ZLPayInfo;

import java.util.List;

public interface IZLPay {
    public void initPay(Activity activity);

    public void getProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener listener);

    public void getSUBSProductPrice(Activity activity, List<String> productIds, ZLPayGetPriceCallbackListener listener);

    public void queryPayPurchases(Activity activity);

    public void order(ZLPayInfo payInfo);

    public void pay(Activity activity, String productId, String billId, String orderId, boolean isProductSubscription, String landingPage);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    void  consumePurchaseStandAlone(Activity activity, String mpurchaseToken);

    /**
     * Gives a yes-or-no verdict for a provider error code passed as a string. Which answer a code
     * gets is left to each implementation.
     */
    boolean checkPayErrorCode(String errorCode);
}
