/*
 * Handles the server reply to a guest (quick) login. accountType starts as the guest type and,
 * when the reply's usertype differs, is switched to it after removing the stored account of the
 * old type. A guest reply saves the account, closes SDK activities, shows the login dialog, and
 * keeps the openid and token in FennoLorSDK for the bind handlers. A non-guest reply removes any
 * guest record with the same openid and saves the account under its own type. Failures go through
 * error dialogs carrying mLoginFailListener and end in loginFail.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: GuestLoginResponse
 * @Description: 游客登录返回
 */

public class GuestLoginResponse implements HttpResponseListener {

    /**
     * 登录失败监听
     */
    ZLCallbackListener mLoginFailListener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, String desc) {
            // Only a confirm from the dialog reports failure, and then with an empty description;
            // other codes are ignored.
            if (ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM.equals(code)) {
                loginFail("");
            }
        }
    };
    protected Activity mContext;
    /**
     * Starts as guestType and may be overwritten by a reply, so later guest checks and getQuickKey
     * use the updated value.
     */
    protected int accountType;

    public GuestLoginResponse(Activity context) {
        mContext = context;
        accountType = AccountType.guestType;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("GuestLoginResponse=" + response);

        Map<String, String> resMap = JSONUtil.getStringMap(response);

        FennoLorSDK.closeDailog();
        // The code is read from "rescode"; a missing or empty value goes straight to
        // loginFail("retcode null") without a dialog.
        String retcode = resMap.get("rescode");
        if (retcode != null && !"".equals(retcode)) {
            if (!retcode.equals("0")) {
                if (FennoLorSDK.checkErrorType(retcode, null)) {
                    return;
                }
                // Unlike the bind handlers, this passes mLoginFailListener, so an error consumed
                // here can still end in loginFail.
                if (FennoLorSDK.checkErrorType(mContext, retcode, resMap, null, mLoginFailListener)) {
                    return;
                }
                String err_desc = "";
                // For 10072 the server's err_messige is shown when present; otherwise GetErrorDesc
                // builds the text.
                if ("10072".equals(retcode)) {
                    err_desc = resMap.get("err_messige");
                    if (err_desc == null || "".equals(err_desc)) {
                        String messige = "";
                        if (resMap.containsKey("messige")) {
                            messige = resMap.get("messige");
                        }
                        err_desc = ErrorConstant.GetErrorDesc(retcode, messige);
                    }
                    FennoLorSDK.showDailogError(mContext, err_desc, "", mLoginFailListener);
                } else {
                    String messige = "";
                    if (resMap.containsKey("messige")) {
                        messige = resMap.get("messige");
                    }
                    err_desc = ErrorConstant.GetErrorDesc(retcode, messige);
                    FennoLorSDK.showDailogError(mContext, err_desc, "", mLoginFailListener);
                }
            } else {

                try {

                    String usertype = StringUtil.formatString(resMap.get("usertype"));

                    // The comparison is on strings: if usertype is the decimal text of the current
                    // accountType, nothing changes; otherwise the first stored account of the old
                    // type is removed and accountType takes the parsed value.
                    if (!usertype.equals(String.valueOf(accountType))) {
                        // A non-numeric usertype throws here, before anything is removed, and ends
                        // in the parameter_error dialog.
                        int newType = Integer.valueOf(usertype);
                        AccountKey key = getQuickKey();
                        if (key != null) {
                            FennoLorSDK.getAccountInfo().removeAccountType(key);
                        }
                        accountType = newType;
                    }
                    // Any activity other than the SDK's main context is closed here, before either
                    // branch saves an account.
                    if (mContext != FennoLorSDK.mContext)
                        FennoLorSDK.finishActivity(mContext);

                    String token = StringUtil.formatString(resMap.get("token"));
                    String openid = StringUtil.formatString(resMap.get("openid"));
                    String showtype = StringUtil.formatString(resMap.get("showtype"));
                    String showname = StringUtil.formatString(resMap.get("showname"));
                    String mUser_id = StringUtil.formatString(resMap.get("userid"));
                    // Decided by the possibly updated accountType, not by the type the handler
                    // started with.
                    if (AccountType.isGuestUser(accountType)) {// 游客账号，记下openid和token供绑定使用
                        // A non-numeric showtype throws here, before the guest is saved and logged in.
                        int showType = Integer.valueOf(showtype);
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("token", token);
                        info.put("userid", openid);
                        info.put("usertype", usertype);
                        info.put("username", showname);
                        info.put("showname", showname);
                        info.put("showtype", showtype);
                        info.put("uni_userid", mUser_id);
                        if (resMap.containsKey("userData")) {
                            info.put("userData", StringUtil.formatString(resMap.get("userData")));
                        }
                        // Saved under accountType, which on this branch is a guest type.
                        FennoLorSDK.getAccountInfo().saveAccountInfo(accountType, info);
                        FennoLorSDK.getAccountInfo().setIsLogined(true);

                        // Closes every ZLSDKActivity; this can follow the single finishActivity
                        // above when mContext is one of them.
                        if (mContext instanceof ZLSDKActivity)
                            ZLSDKActivity.finishAll();

                        AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
                        FennoLorSDK.showLoginDailog(showType, showname, key);
                        // Kept so the bind handlers can report these guest credentials and then
                        // clear them.
                        FennoLorSDK.saveBindGuestOpenid = openid;
                        FennoLorSDK.saveBindGuestToken = token;
                    } else {// 非游客账号，移除同openid的游客记录
                        String uid = StringUtil.formatString(resMap.get("openid"));
                        // Built with guestType and the reply's openid, so a guest record with the
                        // same openid is dropped before the account is saved under its real type.
                        AccountKey key = new AccountKey(AccountType.guestType, uid);
                        FennoLorSDK.getAccountInfo().removeAccountType(key);

                        Map<String, String> info = new HashMap<String, String>();
                        info.put("userid", openid);
                        info.put("token", token);
                        info.put("usertype", usertype);
                        info.put("showtype", showtype);
                        info.put("showname", showname);
                        info.put("username", showname);
                        info.put("uni_userid", mUser_id);
                        if (resMap.containsKey("userData")) {
                            info.put("userData", StringUtil.formatString(resMap.get("userData")));
                        }
                        FennoLorSDK.getAccountInfo().saveAccountInfo(accountType, info);
                        FennoLorSDK.getAccountInfo().setIsLogined(true);
                    }
                } catch (Exception e) {
                    Log.e("", "", e);
                    // Routed through mLoginFailListener, so confirming the parameter_error dialog
                    // reports LOGIN_FAIL.
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "", mLoginFailListener);
                }
            }
        } else {
            loginFail("retcode null");
        }
    }

    @Override
    public void onError(String error) {
        LogUtil.LogD("GuestLoginResponse=" + error);
        // The error string is used as a resource name; confirming the dialog leads to loginFail
        // with an empty description.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", mLoginFailListener);
    }

    /**
     * 获取当前类型游客（账号）
     */
    private AccountKey getQuickKey() {

        // Returns the first stored account whose type equals accountType, or null if none. It is
        // called before accountType is updated, so it finds the account of the old type.
        for (AccountKey key : FennoLorSDK.getAccountInfo().getAccountList()) {
            if (key.getAccountType() == accountType) {
                return key;
            }
        }
        return null;
    }

    /**
     * 登录失败回调
     */
    private void loginFail(String desc) {
        // LOGIN_FAIL reaches the listener only when this handler was created for the SDK's main
        // context; from any other activity nothing is reported.
        if (FennoLorSDK.mListener != null && mContext == FennoLorSDK.mContext) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.LOGIN_FAIL, desc);
        }
    }

}
