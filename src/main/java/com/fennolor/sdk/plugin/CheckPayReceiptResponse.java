package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.pay.ZLPayFactory;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the server's receipt check. The pay in use decides from the reply's code whether the
 * purchase is done with (onComplete(true): it is consumed) or must stay for a later check
 * (onComplete(false)). A reply without a code and a network error keep the purchase.
 */
public class CheckPayReceiptResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLCompleteCallback mCompleteCallback;

    public CheckPayReceiptResponse(Activity context, ZLCompleteCallback completeCallback) {
        mContext = context;
        mCompleteCallback = completeCallback;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("CheckPayReceiptResponse=" + response);
        Map<String, String> retMap = JSONUtil.getStringMap(response);
        String retcode = StringUtil.formatString(retMap.get("retcode"));
        if (retcode.equals("0")) {
            ZLLog.getInstance().i("30000020", "");
        } else {
            ZLLog.getInstance().e("30000019", "{retcode=" + retcode + ",errormsg=" + StringUtil.formatString(retMap.get("errormsg")) + "}");
        }
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete(!"".equals(retcode) && ZLPayFactory.getPay().checkPayErrorCode(retcode));
        }
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("CheckPayReceiptResponse " + error);
        if (mCompleteCallback != null) {
            mCompleteCallback.onComplete(false);
        }
    }
}
