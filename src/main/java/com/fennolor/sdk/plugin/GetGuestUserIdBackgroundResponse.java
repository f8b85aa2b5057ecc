package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the guest login reply of getGuestUseridBacakgroundFromSDKServer. It only reports: the
 * guest is not saved and the SDK does not log in. Success gives state "0" with the guest's account
 * fields (openid is the user id); a refused reply or a network error gives state "-1".
 */
public class GetGuestUserIdBackgroundResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLGetGuestUserIdCallBack mCallBack;

    public GetGuestUserIdBackgroundResponse(Activity context, ZLGetGuestUserIdCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("GetGuestUserIdBackgroundResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);
        String rescode = StringUtil.formatString(resMap.get("rescode"));
        if (!rescode.equals("0")) {
            mCallBack.onGetUserIdCallBack(LoginWithTokenExtResponse.failInfo(resMap, rescode));
            return;
        }
        mCallBack.onGetUserIdCallBack(LoginWithTokenExtResponse.accountInfo(resMap));
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("GetGuestUserIdBackgroundResponse=" + error);
        mCallBack.onGetUserIdCallBack(LoginWithTokenExtResponse.failInfo(FennoLorSDK.getResourceString(error), ""));
    }
}
