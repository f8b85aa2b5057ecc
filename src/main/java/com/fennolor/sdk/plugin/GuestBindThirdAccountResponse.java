/*
 * Handles the server reply after a guest is bound to a third-party account, following the same
 * error handling as GuestBindFennolorAccountResponse. On a zero rescode it parses usertype and
 * showtype before changing any stored state. Only then does it drop the current guest, save the
 * new account and mark the user logged in. It then closes the activity the handler was created for
 * when that is not FennoLorSDK.mContext, shows the login dialog, and sends mListener the old guest
 * credentials with the new openid and token. The guest credentials saved at guest login are
 * cleared once a zero rescode has been handled.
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

public class GuestBindThirdAccountResponse implements HttpResponseListener {
    protected Activity mContext;

    public GuestBindThirdAccountResponse(Activity context) {
        super();
        mContext = context;
    }

    @Override
    public void onError(String error) {
        // The error string is looked up as a resource name for the dialog text; no callback is
        // attached.
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("GuestBindFennolorAccountResponse=" + response);
        Map<String, String> resMap = JSONUtil.getStringMap(response);

        FennoLorSDK.closeDailog();

        // A missing or empty rescode ends the method with no dialog and no callback.
        String retcode = resMap.get("rescode");
        if (retcode != null && !"".equals(retcode)) {

            if (!retcode.equals("0")) {
                String showType = StringUtil.formatString(resMap.get("showtype"));
                // Only code 10170 with a non-empty showtype goes to the showtype overload; every
                // other code tries the two general overloads, and any that returns true stops
                // handling.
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
                // For 10072 the server's err_messige is preferred; GetErrorDesc is used only when
                // it is absent or empty.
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
                    // A non-numeric or empty usertype or showtype throws here, before the guest
                    // record is dropped, and ends in the parameter_error dialog.
                    int type = Integer.valueOf(usertype);
                    int showtype = Integer.valueOf(StringUtil.formatString(resMap.get("showtype")));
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
                    // The guest is removed only when it is the current account, and before the new
                    // account is saved.
                    if (FennoLorSDK.getAccountInfo().isCurGuest()) {
                        FennoLorSDK.getAccountInfo().removeGuest();
                    }

                    FennoLorSDK.getAccountInfo().saveAccountInfo(type, values);

                    FennoLorSDK.getAccountInfo().setIsLogined(true);
                    // A handler created for the SDK's main context never closes it; for another
                    // activity, all ZLSDKActivity instances are closed through finishAll, and any
                    // other activity is closed alone.
                    if (mContext != FennoLorSDK.mContext) {
                        if (mContext instanceof ZLSDKActivity)
                            ZLSDKActivity.finishAll();
                        else
                            FennoLorSDK.finishActivity(mContext);
                    }

                    String showname = StringUtil.formatString(resMap.get("showname"));

                    // Shown after the binding activity is closed, using the account that
                    // getCurAccount returns after the save.
                    FennoLorSDK.showLoginDailog(showtype, showname,
                            FennoLorSDK.getAccountInfo().getCurAccount());

                    FennoLorSDK.refreshAccountInfoCallBcak(values);
                    if (FennoLorSDK.mListener != null) {

                        JSONObject json = new JSONObject();
                        // The old guest openid and token come from the fields set in
                        // GuestLoginResponse; the new ones come from this reply.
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
                // Reset on success and after the caught exception alike.
                FennoLorSDK.saveBindGuestOpenid = "";
                FennoLorSDK.saveBindGuestToken = "";
            }
        }
    }

}
