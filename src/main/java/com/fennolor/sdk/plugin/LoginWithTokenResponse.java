package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles a login reply with the account fields (token, openid, usertype, showtype, showname,
 * userid, userData): a saved token, a name and password, or a third-party login. The account is
 * saved as the current one, the SDK screens close and the login banner ends in LOGIN_SUCCESS.
 */
public class LoginWithTokenResponse implements HttpResponseListener {

    /**
     * Only a confirmed dialog reports LOGIN_FAIL, and only without an SDK screen, where the player
     * has no other way on.
     */
    ZLCallbackListener mLoginFailListener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, String desc) {
            if (ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM.equals(code)) {
                loginFail("");
            }
        }
    };
    protected Activity mContext;
    /**
     * The saved account that logs in again, or null for a login by name or third party.
     */
    protected AccountKey mCurAccount;

    public LoginWithTokenResponse(Activity context, AccountKey curAccount) {
        mContext = context;
        mCurAccount = curAccount;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("LoginWithTokenResponse=" + response);

        Map<String, String> resMap = JSONUtil.getStringMap(response);

        FennoLorSDK.closeDailog();
        String rescode = resMap.get("rescode");
        if (rescode == null || "".equals(rescode)) {
            loginFail("retcode null");
            return;
        }
        if (!rescode.equals("0")) {
            // A refused token drops the account and opens the Fennolor login screen; 10211 and
            // 10212 are the account deletion answers.
            if (FennoLorSDK.checkErrorType(rescode, mCurAccount)) {
                return;
            }
            if (FennoLorSDK.checkErrorType(mContext, rescode, resMap, mCurAccount, mLoginFailListener)) {
                return;
            }
            String err_desc = "";
            if ("10072".equals(rescode)) {
                err_desc = StringUtil.formatString(resMap.get("err_messige"));
            }
            if ("".equals(err_desc)) {
                err_desc = ErrorConstant.GetErrorDesc(rescode, StringUtil.formatString(resMap.get("messige")));
            }
            FennoLorSDK.showDailogError(mContext, err_desc, "", mLoginFailListener);
            LogUtil.LogE("LoginWithTokenResponse error: " + rescode);
            return;
        }

        try {
            AccountKey key = saveLoginAccount(resMap);
            // The account came back under another key (another type): the old record goes.
            if (mCurAccount != null && !mCurAccount.equals(key)) {
                FennoLorSDK.getAccountInfo().removeAccountType(mCurAccount);
            }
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
        LogUtil.LogE("LoginWithTokenResponse=" + error);
        // The error string is used as a resource name. Confirming the dialog reports LOGIN_FAIL.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", mLoginFailListener);
    }

    /**
     * Saves the account of a login reply as the current one and marks the SDK logged in. A
     * non-numeric usertype throws before anything is saved.
     */
    static AccountKey saveLoginAccount(Map<String, String> resMap) {
        String usertype = StringUtil.formatString(resMap.get("usertype"));
        int accountType = Integer.valueOf(usertype);
        String openid = StringUtil.formatString(resMap.get("openid"));
        String showname = StringUtil.formatString(resMap.get("showname"));

        Map<String, String> info = new HashMap<String, String>();
        info.put("token", StringUtil.formatString(resMap.get("token")));
        info.put("userid", openid);
        info.put("usertype", usertype);
        info.put("username", showname);
        info.put("showname", showname);
        info.put("showtype", StringUtil.formatString(resMap.get("showtype")));
        info.put("uni_userid", StringUtil.formatString(resMap.get("userid")));
        if (resMap.containsKey("userData")) {
            info.put("userData", StringUtil.formatString(resMap.get("userData")));
        }
        FennoLorSDK.getAccountInfo().saveAccountInfo(accountType, info);
        FennoLorSDK.getAccountInfo().setIsLogined(true);
        return new AccountKey(accountType, openid);
    }

    private void loginFail(String desc) {
        if (FennoLorSDK.mListener != null && mContext == FennoLorSDK.mContext) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, desc);
        }
    }
}
