/*
 * Parses a bill-creation reply and, when it carries both a bill id and an order id, hands them
 * with the product id to the caller's checkout callback. A refused retcode is logged as event
 * 30000007 and shown in a dialog, unless checkErrorType handles it. A network error only shows a
 * dialog. When the reply omits the product id, the one in the pay info is used instead.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply that creates a Huawei bill (and, through MiPayOrderResponse, a Xiaomi one). It
 * records bill_id in the current pay info, where ZLHuaWeiPay reads it back after checkout and the
 * bill cancel finds it, and starts the checkout through the callback.
 */
public class HuaWeiOrderPayResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLPayInfo mZLPayInfo;
    /**
     * Called at most once per successful reply, and always on the main thread.
     */
    protected HuaWeiOrderPayCallback mCallback;

    public HuaWeiOrderPayResponse(Activity context, ZLPayInfo payInfo, HuaWeiOrderPayCallback callback) {
        mContext = context;
        mZLPayInfo = payInfo;
        mCallback = callback;
    }

    @Override
    public void onResponse(String result) {
        LogUtil.LogD(getClass().getSimpleName() + "=" + result);
        Map<String, String> retMap = JSONUtil.getStringMap(result);

        // Closed first, so none of the failure paths below has to close it again.
        FennoLorSDK.closeDailog();

        String retcode = StringUtil.formatString(retMap.get("retcode"));
        if (!retcode.equals("0")) {
            ZLLog.getInstance().e("30000007", "{retcode=" + retcode + "}");
            if (FennoLorSDK.checkErrorType(retcode, null)) {
                return;
            }
            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(retMap.get("errormsg"))), "", null);
            LogUtil.LogE(getClass().getSimpleName() + " error: " + retcode);
            return;
        }

        // Declared final because the Runnable below captures bill_id and order_id.
        final String bill_id = StringUtil.formatString(retMap.get("bill_id"));
        final String order_id = StringUtil.formatString(retMap.get("order_id"));
        String product_id = StringUtil.formatString(retMap.get("product_id"));
        // For example, a reply with bill_id and order_id but no product_id still checks out the
        // product the caller asked for.
        if (product_id.equals("")) {
            product_id = mZLPayInfo.getProduct_id();
        }
        // Without a bill there is nothing to pay for: activities are cleared and no checkout starts.
        if (bill_id.equals("") || order_id.equals("")) {
            FennoLorSDK.clearActivitys();
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_pay_server"));
            return;
        }
        ZLLog.getInstance().i("30000009", "{product_id=" + product_id + ",bill_id=" + bill_id + ",order_id=" + order_id + "}");

        // The put is skipped when there is no current pay info, but checkout still starts.
        if (FennoLorSDK.get_curPayInfo() != null) {
            FennoLorSDK.get_curPayInfo().put("bill_id", bill_id);
        }
        // A final copy is needed because product_id may be reassigned above, and the anonymous
        // Runnable can only capture effectively final locals.
        final String productId = product_id;
        // Posting to the main thread lets the callback start checkout UI whatever thread delivered
        // the reply.
        FennoLorSDK.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mCallback.onOrderPay(productId, bill_id, order_id);
            }
        });
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE(getClass().getSimpleName() + " " + error);
        // The error string is looked up as a resource name for the dialog text.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }

    /**
     * MiPayOrderResponse adapts this callback to its own argument order.
     */
    public interface HuaWeiOrderPayCallback {
        void onOrderPay(String productId, String billId, String orderId);
    }
}
