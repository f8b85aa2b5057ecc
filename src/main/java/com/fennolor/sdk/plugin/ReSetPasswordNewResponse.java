package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.text.TextUtils;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Handles the reply to setting a new password by e-mail code. On success the player logs in with
 * the e-mail and the new password; when the screen was opened to bind (a "token" extra), it only
 * closes, back to the Fennolor account screen where the bind goes on.
 */
public class ReSetPasswordNewResponse implements HttpResponseListener {

    protected Activity mContext;
    protected String mAccountEmail;
    protected String mMd5Password;

    public ReSetPasswordNewResponse(Activity context, String accountEmail, String md5Password) {
        mContext = context;
        mAccountEmail = accountEmail;
        mMd5Password = md5Password;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("ReSetPasswordNewResponse=" + response);
        Map<String, String> retMap = JSONUtil.getStringMap(response);

        FennoLorSDK.closeDailog();

        String retcode = StringUtil.formatString(retMap.get("retcode"));
        if (!retcode.equals("0")) {
            if (FennoLorSDK.checkErrorType(retcode, null)) {
                return;
            }
            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(retMap.get("errormsg"))), "", null);
            LogUtil.LogE("ReSetPasswordNewResponse error: " + retcode);
            return;
        }

        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_change_succeed"));
        if (TextUtils.isEmpty(mContext.getIntent().getStringExtra("token"))) {
            ZLSDKBindFennolorAccountActivity.loginWithPassword(mContext, mAccountEmail, mMd5Password);
        } else {
            mContext.finish();
        }
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("ReSetPasswordNewResponse " + error);
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }
}
