package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply to cancelling a pending account deletion (error 10211 of a login). The reply
 * carries the account, so the interrupted login goes on: the account is saved and the login banner
 * ends in LOGIN_SUCCESS. A failure shows its dialog, whose confirm goes to the login's fail
 * listener.
 */
public class AccountCancelDeleteResponse implements HttpResponseListener {

    protected Activity mContext;
    protected ZLCallbackListener mLoginFailListener;

    public AccountCancelDeleteResponse(Activity context, ZLCallbackListener loginFailListener) {
        mContext = context;
        mLoginFailListener = loginFailListener;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("AccountCancelDeleteResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);

        FennoLorSDK.closeDailog();
        String rescode = StringUtil.formatString(resMap.get("rescode"));
        if (!rescode.equals("0")) {
            if (FennoLorSDK.checkErrorType(rescode, null)) {
                return;
            }
            FennoLorSDK.showDailogError(mContext,
                    ErrorConstant.GetErrorDesc(rescode, StringUtil.formatString(resMap.get("messige"))), "", mLoginFailListener);
            LogUtil.LogE("AccountCancelDeleteResponse error: " + rescode);
            return;
        }

        try {
            AccountKey key = LoginWithTokenResponse.saveLoginAccount(resMap);
            if (mContext instanceof ZLSDKActivity) {
                ZLSDKActivity.finishAll();
            }
            FennoLorSDK.showLoginDailog(Integer.valueOf(StringUtil.formatString(resMap.get("showtype"))),
                    StringUtil.formatString(resMap.get("showname")), key);
        } catch (Exception e) {
            Log.e("", "", e);
            FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", mLoginFailListener);
        }
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("AccountCancelDeleteResponse=" + error);
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", mLoginFailListener);
    }
}
