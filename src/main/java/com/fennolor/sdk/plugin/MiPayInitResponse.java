/*
 * Checks the Xiaomi pay init reply and passes its webhook URL on. Each failure closes the loading
 * dialog, then ends in a dialog, a toast or checkErrorType's own handling. On success the dialog
 * is left open while the callback carries on.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the Xiaomi pay init reply, which gives the webhook URL (webhook_url) the purchases
 * report to. The callback runs only with a non-empty URL.
 */
public class MiPayInitResponse implements HttpResponseListener {

    protected Activity mContext;
    protected MiPayInitCallback mCallback;

    public MiPayInitResponse(Activity context, MiPayInitCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    @Override
    public void onResponse(String result) {
        LogUtil.LogD("MiPayInitResponse=" + result);
        Map<String, String> retMap = JSONUtil.getStringMap(result);

        String retcode = StringUtil.formatString(retMap.get("retcode"));
        if (!retcode.equals("0")) {
            // The dialog is closed on failure paths only; the success path keeps it showing.
            FennoLorSDK.closeDailog();
            if (FennoLorSDK.checkErrorType(retcode, null)) {
                return;
            }
            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(retMap.get("errormsg"))), "", null);
            LogUtil.LogE("MiPayInitResponse error: " + retcode);
            return;
        }

        String webHookUrl = StringUtil.formatString(retMap.get("webhook_url"));
        // A retcode of 0 without webhook_url still counts as a failure, and the callback never
        // runs.
        if (webHookUrl.equals("")) {
            FennoLorSDK.closeDailog();
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_pay_server"));
            return;
        }
        // Runs on whatever thread delivered the reply; unlike HuaWeiOrderPayResponse, it is not
        // posted to the main thread.
        mCallback.onResult(webHookUrl);
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("MiPayInitResponse " + error);
        FennoLorSDK.closeDailog();
        // The error string is looked up as a resource name for the dialog text.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }

    public interface MiPayInitCallback {
        void onResult(String webHookUrl);
    }
}
