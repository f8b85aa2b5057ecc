/*
 * Decides what follows a registration request. Rescode 0 brings a toast and an immediate password
 * login with the stored name and the MD5 of the stored password; any other code brings an error
 * dialog. For code 10072 the error text comes from err_messige. If that is empty, or the code is
 * different, ErrorConstant builds the text from messige, so an empty err_messige still yields a
 * message.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply to a registration. A new account logs in at once with the name and password
 * just registered, which ends in LOGIN_SUCCESS; a refused name or code shows the server's error.
 */
public class RegisterResponse implements HttpResponseListener {

    protected Activity mContext;
    protected String mName;
    /**
     * Kept as typed; it is hashed only when handed to the login.
     */
    protected String mPassword;

    public RegisterResponse(Activity context, String name, String password) {
        mContext = context;
        mName = name;
        mPassword = password;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("RegisterResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);

        // Closed before the code check so the dialog goes away on every reply path.
        FennoLorSDK.closeDailog();

        String rescode = StringUtil.formatString(resMap.get("rescode"));
        if (!rescode.equals("0")) {
            // When this returns true, the shared handler has dealt with the code and no dialog is
            // shown here.
            if (FennoLorSDK.checkErrorType(rescode, null)) {
                return;
            }
            String err_desc = "";
            if ("10072".equals(rescode)) {
                err_desc = StringUtil.formatString(resMap.get("err_messige"));
            }
            if ("".equals(err_desc)) {
                err_desc = ErrorConstant.GetErrorDesc(rescode, StringUtil.formatString(resMap.get("messige")));
            }
            FennoLorSDK.showDailogError(mContext, err_desc, "", null);
            LogUtil.LogE("RegisterResponse error: " + rescode);
            return;
        }

        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_register_success"));
        // The password is passed as its MD5, the same form ReSetPasswordNewResponse hands to
        // loginWithPassword as its md5Password.
        ZLSDKBindFennolorAccountActivity.loginWithPassword(mContext, mName, MD5Util.MD5Encode(mPassword, ""));
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("RegisterResponse " + error);
        // The error string is looked up as a resource name for the dialog text.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }
}
