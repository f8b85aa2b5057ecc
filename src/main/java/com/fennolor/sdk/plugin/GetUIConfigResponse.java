/*
 * Turns the server's reply to the UI-configuration request into SDK init state. It stores the
 * registration type and the list of third-party platforms to hide in the ZLUIConfig singleton.
 * onResponse parses the body into a flat string map, closes the SDK progress dialog, then branches
 * on retcode: "0" builds the hide list, sets FennoLorSDK.mInitStatus to INITED and reports
 * INIT_SUCCESS. Other outcomes set UNINITED and report INIT_GET_THIRD_PLATFORM_ERROR to
 * FennoLorSDK.mListener, except a non-zero code that FennoLorSDK.checkErrorType consumes. onError
 * reports the same failure for a request that got no usable reply.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.constant.ErrorConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;

public class GetUIConfigResponse implements HttpResponseListener {

    private static final String TAG = "GetUIConfigResponse ";
    /**
     * Activity that hosts the error dialog shown for a non-zero retcode.
     */
    protected Activity mContext;

    public GetUIConfigResponse(Activity context) {
        super();
        mContext = context;
    }

    @Override
    public void onResponse(String response) {

        LogUtil.LogD("GetUIConfigResponse=" + response);
        // Every field is read from this flat map; the two platform lists arrive inside it as
        // JSON-array text and are parsed again below.
        Map<String, String> resMap = JSONUtil.getStringMap(response);

        // Closed before any branch, so the loading dialog goes away on success and on every error
        // path.
        FennoLorSDK.closeDailog();

        String retcode = resMap.get("retcode");
        // A missing or empty retcode skips both branches below and ends in the final else as an
        // init failure.
        if (retcode != null && !"".equals(retcode)) {
            if (!retcode.equals("0")) {
                ZLLog.getInstance().w("10000022", "{retcode=" + retcode + "}");
                // When checkErrorType handles the code it returns true and the method stops here,
                // leaving the init status and the listener untouched.
                if (FennoLorSDK.checkErrorType(retcode, null)) {
                    return;
                }
                String errormsg = "";
                if (resMap.containsKey("errormsg")) {
                    errormsg = resMap.get("errormsg");
                }
                String err_desc = ErrorConstant.GetErrorDesc(retcode, errormsg);
                // The failure is reported only from this dialog's callback, which ignores the code
                // it is given, so any callback marks init as failed.
                FennoLorSDK.showDailogError(mContext, err_desc, "", new ZLCallbackListener() {
                    @Override
                    public void onResponse(ZLSDKStatusCode code, String desc) {
                        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                        if (FennoLorSDK.mListener != null) {
                            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_THIRD_PLATFORM_ERROR,
                                    "getThird retcode: " + retcode);
                        }
                    }
                });

                LogUtil.LogD("GetUIConfigResponse error: " + retcode);
            } else {

                try {
                    String hideplatform = resMap.get("thirdplats");
                    String showplatform = resMap.get("showThirdplats");
                    String registerType = resMap.get("registerType");
                    // Absent keys become empty strings, so the logging and the isEmpty checks
                    // below never meet null.
                    if (hideplatform == null) {
                        hideplatform = "";
                    }
                    if (showplatform == null) {
                        showplatform = "";
                    }
                    if (registerType == null) {
                        registerType = "";
                    }
                    ZLUIConfig.getInstance().setRegisterType(registerType);
                    ZLLog.getInstance().i("10000024",
                            "{hide=" + hideplatform + ",show=" + showplatform + ",registerType=" + registerType + "}");
                    ArrayList<String> hidePlatformList = new ArrayList<>();
                    if (hideplatform == null || hideplatform.isEmpty()) {
                        ZLUIConfig.getInstance().setHidePlatformList(new ArrayList<String>());
                    } else {
                        // Malformed thirdplats text makes JSONArray throw, which lands in the
                        // catch and fails init.
                        JSONArray jsonArray = new JSONArray(hideplatform);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            hidePlatformList.add(jsonArray.getString(i));
                        }
                    }
                    ArrayList<String> showPlatformList = new ArrayList<>();
                    // Repeated entries in showThirdplats are kept once.
                    if (showplatform != null && !showplatform.isEmpty()) {
                        JSONArray jsonArray = new JSONArray(showplatform);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (!showPlatformList.contains(jsonArray.getString(i))) {
                                showPlatformList.add(jsonArray.getString(i));
                            }
                        }
                    }
                    // Platforms from the SDK's own check are merged in without duplicates; for
                    // example, server list ["a"] plus check list ["b","a"] gives ["a","b"].
                    for (String platform : ZLUIConfig.getInstance().getSdkCheckHidePlatformList()) {
                        if (!hidePlatformList.contains(platform)) {
                            hidePlatformList.add(platform);
                        }
                    }
                    // When FennoLorSDK reports that Google Play should not be shown, PLATFORM_GP
                    // is hidden too, unless it is already in the list.
                    if (!FennoLorSDK.getIsNeedShowGooglePlay() && !hidePlatformList.contains(ThirdSDKUtils.PLATFORM_GP)) {
                        hidePlatformList.add(ThirdSDKUtils.PLATFORM_GP);
                    }
                    ZLUIConfig.getInstance().setHidePlatformList(hidePlatformList);

                    // Runs after the merged list is stored, so the show list is applied to entries
                    // from the server, the SDK check and the Google Play rule alike.
                    ZLUIConfig.getInstance().removeHidePlatformList(showPlatformList);

                    FennoLorSDK.is_get_show_plat = true;
                    // Status is set before the listener runs, so the callback already sees INITED.
                    FennoLorSDK.mInitStatus = InitStatus.INITED;
                    if (FennoLorSDK.mListener != null) {
                        FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_SUCCESS, "init success");
                    }
                } catch (Exception e) {
                    // Any exception, including a JSON parse failure, becomes an init failure whose
                    // message carries e.getMessage().
                    ZLLog.getInstance().w("10000023", e.getMessage());
                    Log.e("", "", e);
                    FennoLorSDK.mInitStatus = InitStatus.UNINITED;
                    if (FennoLorSDK.mListener != null) {
                        FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_THIRD_PLATFORM_ERROR,
                                "getThird exception: " + e.getMessage());
                    }
                }
            }
        } else {
            ZLLog.getInstance().w("10000022", "{retcode=}");
            FennoLorSDK.mInitStatus = InitStatus.UNINITED;
            if (FennoLorSDK.mListener != null) {
                FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_THIRD_PLATFORM_ERROR,
                        "getThird retcode null");
            }
        }
    }

    @Override
    public void onError(String error) {
        // A request with no usable reply ends like the missing-retcode case: dialog closed, status
        // UNINITED, listener told.
        FennoLorSDK.closeDailog();
        LogUtil.LogD("GetUIConfigResponse onError:" + error);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        if (FennoLorSDK.mListener != null) {
            FennoLorSDK.mListener.onResponse(ZLSDKStatusCode.INIT_GET_THIRD_PLATFORM_ERROR,
                    "getThird onerror: " + error);
        }
    }

    /**
     * @ClassName: GetUIConfigResponse
     * @Description: 获取整体的UI配置，也就是获取隐藏的第三方接口
     */

}
