package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply to cancelling the current bill. The cancel runs in the background when the game
 * reports a closed pay page, so the result is only logged.
 */
public class CancelBillResponse implements HttpResponseListener {

    protected Activity mContext;

    public CancelBillResponse(Activity context) {
        mContext = context;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("CancelBillResponse=" + response);
        Map<String, String> retMap = JSONUtil.getStringMap(response);
        String retcode = StringUtil.formatString(retMap.get("retcode"));
        if (!retcode.equals("0")) {
            LogUtil.LogE("CancelBillResponse error: " + retcode + " " + StringUtil.formatString(retMap.get("errormsg")));
        }
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("CancelBillResponse " + error);
    }
}
