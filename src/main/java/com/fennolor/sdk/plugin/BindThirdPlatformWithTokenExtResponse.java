package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply of the third-party bind without UI (bindThirdPlatformWithTokenExt). The bound
 * account may be any account the game holds a token for, so nothing is saved locally: the callback
 * gets the reply's account fields, userData with the bound list among them.
 */
public class BindThirdPlatformWithTokenExtResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLBindThirdPlatformWithTokenExtCallBack mCallBack;

    public BindThirdPlatformWithTokenExtResponse(Activity context, ZLBindThirdPlatformWithTokenExtCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("BindThirdPlatformWithTokenExtResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);
        String rescode = StringUtil.formatString(resMap.get("rescode"));
        if (!rescode.equals("0")) {
            mCallBack.onFail(LoginWithTokenExtResponse.failInfo(resMap, rescode));
            return;
        }
        mCallBack.onSuccess(LoginWithTokenExtResponse.accountInfo(resMap));
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("BindThirdPlatformWithTokenExtResponse=" + error);
        mCallBack.onFail(LoginWithTokenExtResponse.failInfo(FennoLorSDK.getResourceString(error), ""));
    }
}
