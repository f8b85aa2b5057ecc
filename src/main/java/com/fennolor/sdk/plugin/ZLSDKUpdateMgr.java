/*
 * Sends the game's installed versionName with the app id, signature and device id to
 * /api/get_latest_version. It then passes the outcome to the caller's listener. The request is
 * posted from the UI thread, and the listener is called from the response handler.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.Map;

/**
 * Asks the server for the latest version of the game. The listener gets SDK_SELF_USE with the
 * server's reply, SERVER_CALLBACK_ERROR with the error text, or CONNECT_ERROR.
 */
public class ZLSDKUpdateMgr {

    public static void checkGameUpdate(final Activity activity, final ZLCallbackListener listener) {
        // If the package lookup throws, the error is logged and the version is sent as it is, an
        // empty string.
        String version = "";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("", "", e);
        }
        final Hashtable<String, String> paramTable = StringUtil.ofTable(
                "appid", HttpConstant.getZlAppId(),
                "sig", FennoLorSDK.getLocalSignature(),
                "device_uuid", FennoLorSDK.getDeviceId(),
                "version", StringUtil.formatString(version));
        final HttpResponseListener response = new HttpResponseListener() {
            @Override
            public void onResponse(String result) {
                LogUtil.LogD("ZLSDKUpdateMgr=" + result);
                Map<String, String> retMap = JSONUtil.getStringMap(result);
                // Only a retcode of "0" counts as success, and then the full reply goes to the
                // listener. Any other code is turned into text by ErrorConstant, using the
                // server's errormsg.
                String retcode = StringUtil.formatString(retMap.get("retcode"));
                if (retcode.equals("0")) {
                    listener.onResponse(ZLSDKStatusCode.SDK_SELF_USE, result);
                } else {
                    listener.onResponse(ZLSDKStatusCode.SERVER_CALLBACK_ERROR,
                            ErrorConstant.GetErrorDesc(retcode, StringUtil.formatString(retMap.get("errormsg"))));
                }
            }

            @Override
            public void onError(String error) {
                // The error string is used as the name of a string resource, and the listener gets
                // that resource's text.
                listener.onResponse(ZLSDKStatusCode.CONNECT_ERROR, FennoLorSDK.getResourceString(error));
            }
        };
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/get_latest_version", paramTable, response);
            }
        });
    }
}
