/*
 * Turns a third-party login reply into a success or failure map for the game's callback, without
 * any SDK screen. It uses the same map builders and account saving as the token login, so both
 * give the same keys.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply of the third-party login without UI (thirdLoginWithTokenExt). On success the
 * account is saved as the current one and the callback gets the parsed account; failures go to
 * onFail as in LoginWithTokenExtResponse.
 */
public class ThirdLoginWithTokenExtResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLThirdLoginWithTokenExtCallBack mCallBack;

    public ThirdLoginWithTokenExtResponse(Activity context, ZLThirdLoginWithTokenExtCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("ThirdLoginWithTokenExtResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);
        String rescode = StringUtil.formatString(resMap.get("rescode"));
        // Any code but 0 is a refusal; failInfo uses err_messige only for 10072.
        if (!rescode.equals("0")) {
            mCallBack.onFail(LoginWithTokenExtResponse.failInfo(resMap, rescode));
            return;
        }
        try {
            // This throws on a non-numeric usertype. The failure then carries parameter_error with
            // code "0", and onSuccess is skipped.
            LoginWithTokenResponse.saveLoginAccount(resMap);
        } catch (Exception e) {
            Log.e("", "", e);
            mCallBack.onFail(LoginWithTokenExtResponse.failInfo(FennoLorSDK.getResourceString("parameter_error"), rescode));
            return;
        }
        // Built from the raw reply, so the callback sees only the account keys the reply
        // contained.
        mCallBack.onSuccess(LoginWithTokenExtResponse.accountInfo(resMap));
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("ThirdLoginWithTokenExtResponse=" + error);
        // The error string is looked up as a resource name, and the code is empty for network
        // errors.
        mCallBack.onFail(LoginWithTokenExtResponse.failInfo(FennoLorSDK.getResourceString(error), ""));
    }
}
