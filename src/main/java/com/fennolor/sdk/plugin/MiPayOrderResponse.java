package com.fennolor.sdk.plugin;

import android.app.Activity;

/**
 * Handles the reply that creates a Xiaomi bill and starts the purchase through the callback. The
 * reply is the Huawei one's, so HuaWeiOrderPayResponse does the work; only the callback differs.
 */
public class MiPayOrderResponse extends HuaWeiOrderPayResponse {

    public MiPayOrderResponse(Activity context, ZLPayInfo payInfo, final MiPayOrderCallback callback) {
        super(context, payInfo, new HuaWeiOrderPayCallback() {
            @Override
            public void onOrderPay(String productId, String billId, String orderId) {
                callback.onOrderPay(billId, orderId, productId);
            }
        });
    }

    public interface MiPayOrderCallback {
        void onOrderPay(String billId, String orderId, String productId);
    }
}
