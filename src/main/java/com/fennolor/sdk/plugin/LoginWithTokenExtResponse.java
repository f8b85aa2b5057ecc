package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles the reply of the token login without UI (loginWithTokenExt). On success the account is
 * saved as the current one and the callback gets the parsed account; every failure goes to onFail
 * with state "-1", the message and the server's code, and no dialog is shown.
 */
public class LoginWithTokenExtResponse implements HttpResponseListener {

    private static final String[] ACCOUNT_KEYS = {"token", "openid", "usertype", "showtype", "showname", "userid", "userData"};

    protected Activity mContext;
    protected ZLLoginWithTokenExtCallBack mCallBack;

    public LoginWithTokenExtResponse(Activity context, ZLLoginWithTokenExtCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("LoginWithTokenExtResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);
        String rescode = StringUtil.formatString(resMap.get("rescode"));
        if (!rescode.equals("0")) {
            mCallBack.onFail(failInfo(resMap, rescode));
            return;
        }
        try {
            LoginWithTokenResponse.saveLoginAccount(resMap);
        } catch (Exception e) {
            Log.e("", "", e);
            mCallBack.onFail(failInfo(FennoLorSDK.getResourceString("parameter_error"), rescode));
            return;
        }
        mCallBack.onSuccess(accountInfo(resMap));
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("LoginWithTokenExtResponse=" + error);
        mCallBack.onFail(failInfo(FennoLorSDK.getResourceString(error), ""));
    }

    /**
     * The callback map of a successful reply: state "0" and the account fields the reply has.
     */
    static HashMap<String, String> accountInfo(Map<String, String> resMap) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("state", "0");
        info.put("msg", "success");
        for (String key : ACCOUNT_KEYS) {
            if (resMap.containsKey(key)) {
                info.put(key, StringUtil.formatString(resMap.get(key)));
            }
        }
        return info;
    }

    /**
     * The callback map of a refused reply; for 10072 the server's own err_messige is the message.
     */
    static HashMap<String, String> failInfo(Map<String, String> resMap, String rescode) {
        String msg = "";
        if ("10072".equals(rescode)) {
            msg = StringUtil.formatString(resMap.get("err_messige"));
        }
        if ("".equals(msg)) {
            msg = ErrorConstant.GetErrorDesc(rescode, StringUtil.formatString(resMap.get("messige")));
        }
        return failInfo(msg, rescode);
    }

    static HashMap<String, String> failInfo(String msg, String rescode) {
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("state", "-1");
        info.put("msg", msg);
        info.put("code", rescode);
        return info;
    }
}
