/*
 * Handles the server reply after a guest account is bound to a platform account. On a zero rescode
 * it saves the returned account and marks the user logged in. It then shows the login dialog,
 * removes the guest record, and sends FennoLorSDK.mListener both the old guest credentials and the
 * new ones. A non-zero code first goes through the checkErrorType overloads, any of which may
 * consume it; otherwise it becomes an error dialog. The guest openid and token are read from
 * FennoLorSDK.saveBindGuestOpenid and saveBindGuestToken, which GuestLoginResponse fills, and they
 * are cleared once a zero rescode has been handled.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GuestBindFennolorAccountResponse implements HttpResponseListener {
    protected Activity mContext;

    public GuestBindFennolorAccountResponse(Activity context) {
        super();
        mContext = context;
    }

    @Override
    public void onError(String error) {
        // The error string is used as a resource name to look up the dialog text; no callback is
        // attached.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("GuestBindFennolorAccountResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);

        FennoLorSDK.closeDailog();

        // The code is read from "rescode" here; a missing or empty value ends the method with no
        // dialog and no callback.
        String retcode = resMap.get("rescode");
        if (retcode != null && !"".equals(retcode)) {

            if (!retcode.equals("0")) {
                String showType = StringUtil.formatString(resMap.get("showtype"));
                // Only code 10170 with a non-empty showtype uses the showtype overload; every
                // other code tries the two general overloads in order, and the first to return
                // true ends handling.
                if (showType != null && !TextUtils.isEmpty(showType) && "10170".equals(retcode)) {
                    if (FennoLorSDK.checkErrorType(mContext, retcode, showType, null)) {
                        return;
                    }
                } else {
                    if (FennoLorSDK.checkErrorType(retcode, null)) {
                        return;
                    }
                    if (FennoLorSDK.checkErrorType(mContext, retcode, resMap, null, null)) {
                        return;
                    }
                }
                // For 10072 a server-supplied err_messige is shown as given; only when it is
                // absent or empty is the text built by GetErrorDesc.
                if ("10072".equals(retcode)) {
                    String err_desc = resMap.get("err_messige");
                    if (err_desc == null || "".equals(err_desc)) {
                        String messige = "";
                        if (resMap.containsKey("messige")) {
                            messige = resMap.get("messige");
                        }
                        err_desc = ErrorConstant.GetErrorDesc(retcode, messige);
                    }
                    FennoLorSDK.showDailogError(mContext, err_desc, "", null);
                } else {
                    String messige = "";
                    if (resMap.containsKey("messige")) {
                        messige = resMap.get("messige");
                    }
                    String err_desc = ErrorConstant.GetErrorDesc(retcode, messige);
                    FennoLorSDK.showDailogError(mContext, err_desc, "", null);
                    LogUtil.LogD("GuestBindFennolorAccountResponse  error: " + retcode);
                }
            } else {
                try {

                    String usertype = StringUtil.formatString(resMap.get("usertype"));
                    Map<String, String> values = new HashMap<String, String>();
                    values.put("token", StringUtil.formatString(resMap.get("token")));
                    values.put("userid", StringUtil.formatString(resMap.get("openid")));
                    values.put("usertype", usertype);
                    values.put("showname", StringUtil.formatString(resMap.get("showname")));
                    values.put("showtype", StringUtil.formatString(resMap.get("showtype")));
                    values.put("uni_userid", StringUtil.formatString(resMap.get("userid")));
                    if (resMap.containsKey("userData")) {
                        values.put("userData", StringUtil.formatString(resMap.get("userData")));
                    }
                    // Integer.valueOf throws on a non-numeric usertype, which skips every later
                    // step, keeps the guest record and shows parameter_error.
                    FennoLorSDK.getAccountInfo().saveAccountInfo(Integer.valueOf(usertype), values);

                    FennoLorSDK.getAccountInfo().setIsLogined(true);

                    String showname = StringUtil.formatString(resMap.get("showname"));
                    // A bad showtype throws here, after the new account is saved and marked logged
                    // in, so the guest record is not removed.
                    int showtype = Integer.valueOf(StringUtil.formatString(resMap.get("showtype")));

                    FennoLorSDK.showLoginDailog(showtype, showname,
                            FennoLorSDK.getAccountInfo().getCurAccount());

                    // The guest record is dropped only after the bound account is saved and the
                    // login dialog is shown.
                    FennoLorSDK.getAccountInfo().removeAccountType(
                            FennoLorSDK.getAccountInfo().getGuestAccount());
                    FennoLorSDK.refreshAccountInfoCallBcak(values);
                    if (FennoLorSDK.mListener != null) {

                        JSONObject json = new JSONObject();
                        // Pairs the guest credentials saved at guest login with the new openid and
                        // token, so the listener can map one account to the other.
                        json.put("guestOpenid", FennoLorSDK.saveBindGuestOpenid);
                        json.put("guestToken", FennoLorSDK.saveBindGuestToken);
                        json.put("openid", StringUtil.formatString(resMap.get("openid")));
                        json.put("token", StringUtil.formatString(resMap.get("token")));
                        FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.GUEST_BIND_ACCOUNT, json.toString());
                    }

                } catch (Exception e) {
                    Log.e("", "", e);
                    FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString("parameter_error"), "",
                            null);
                }
                // Cleared after both success and the caught exception, so a later bind cannot
                // report stale guest credentials.
                FennoLorSDK.saveBindGuestOpenid = "";
                FennoLorSDK.saveBindGuestToken = "";
            }
        }
    }

}
