/*
 * Turns the server's reply to a verification-code send into UI feedback and an optional completion
 * report. Every path first closes the loading dialog. A refused code reports the error and shows
 * it, unless FennoLorSDK.checkErrorType takes it over. A sent code shows a toast, starts the
 * countdown when a button was given and reports SDK_SELF_USE. The private complete helper is the
 * only place the callback is called, so with the button constructor, which leaves
 * complete_callback null, no outcome is reported.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.widget.Button;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.ButtonTimerUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Map;

/**
 * Second step of a captcha request: the reply to sending the code. With complete_callback the
 * screen hears the end of the request whatever its outcome (SDK_SELF_USE on success,
 * SERVER_CALLBACK_ERROR or CONNECT_ERROR otherwise); with a button, a sent code starts the
 * button's 30 s resend countdown.
 */
public class GetCaptchaResponse implements HttpResponseListener {

    protected Activity mContext;
    /**
     * Null when built with the button constructor; complete then does nothing.
     */
    protected ZLCallbackListener complete_callback;
    /**
     * Null when built with the callback constructor, so no countdown starts.
     */
    protected Button mGetCaptchaButton;
    /**
     * Only used in the debug log, to tell which kind of account asked for the code.
     */
    protected String account_type;

    public GetCaptchaResponse(Activity context, ZLCallbackListener complete_callback, String accountType) {
        this.mContext = context;
        this.complete_callback = complete_callback;
        this.account_type = accountType;
    }

    public GetCaptchaResponse(Activity context, Button getCaptchaButton, String accountType) {
        this.mContext = context;
        this.mGetCaptchaButton = getCaptchaButton;
        this.account_type = accountType;
    }

    @Override
    public void onResponse(String response) {
        LogUtil.LogD("GetCaptchaResponse(" + account_type + ")=" + response);
        Map<String, String> retMap = JSONUtil.getStringMap(response);

        // Closed before the retcode check so the loading dialog goes away on success and failure
        // alike.
        FennoLorSDK.closeDailog();

        String retcode = StringUtil.formatString(retMap.get("retcode"));
        if (!retcode.equals("0")) {
            LogUtil.LogE("GetCaptchaResponse error: " + retcode);
            // Reported before checkErrorType, so the callback hears of the failure even when that
            // call handles the code and the method returns early.
            complete(ZLSDKStatusCode.SERVER_CALLBACK_ERROR, retcode);
            if (FennoLorSDK.checkErrorType(retcode, null)) {
                return;
            }
            FennoLorSDK.showDailogError(mContext, ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(retMap.get("errormsg"))), "", null);
            return;
        }

        FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("get_verification_code_success"));
        if (mGetCaptchaButton != null) {
            // The countdown length passed is 30, with the resend text and the get-code text as the
            // timer's two labels.
            ButtonTimerUtil.startTimer(mGetCaptchaButton, 30, FennoLorSDK.getResourceString("time_after_resend"),
                    FennoLorSDK.getResourceString("get_verification_code"));
        }
        complete(ZLSDKStatusCode.SDK_SELF_USE, "");
    }

    @Override
    public void onError(String error) {
        LogUtil.LogE("GetCaptchaResponse " + error);
        FennoLorSDK.closeDailog();
        // The error string is the reported message here, and on the next line it is looked up as a
        // resource name for the dialog text.
        complete(ZLSDKStatusCode.CONNECT_ERROR, error);
        FennoLorSDK.showDailogError(mContext, FennoLorSDK.getResourceString(error), "", null);
    }

    /**
     * The single point where an outcome reaches complete_callback, and only when there is one.
     */
    private void complete(ZLSDKStatusCode code, String msg) {
        if (complete_callback != null) {
            complete_callback.onResponse(code, msg);
        }
    }
}
