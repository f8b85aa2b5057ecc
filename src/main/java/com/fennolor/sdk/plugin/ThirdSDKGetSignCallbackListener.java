/*
 * Chooses between a bind request and a login request once the third-party signature step is done.
 * It builds the matching parameter table and response handler, then posts the request from the UI
 * thread. The bind branch sends the openid and token held in FennoLorSDK.saveBindAccountOpenid and
 * saveBindAccountToken, so those must be set before the flag is raised. The login branch sends
 * device details instead and passes the reply to LoginWithTokenResponse with no saved account.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.UserExtInfoConstant;
import com.fennolor.sdk.http.HttpResponseListener;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;

/**
 * Runs once the signature is ready after a third-party login. Normally it logs in on the server
 * with the platform's id and token (/account2/media_user_login). When the bind screen or the user
 * centre asked for a bind (is_bind_account_flag), it binds the platform to the saved account
 * instead (/account2/bind_media_account): a guest is upgraded, any other account gets the
 * platform added. The flag is used up here, so a later login is a login again.
 */
public class ThirdSDKGetSignCallbackListener implements ZLGetHttpInfoCallbackListener {

    protected Activity mContext;
    /**
     * Sent as media_code in both branches.
     */
    protected String mIdOrCode;
    protected String mToken;
    /**
     * Sent as media_plat in both branches.
     */
    protected String mPlatformName;

    public ThirdSDKGetSignCallbackListener(Activity context, String idOrCode, String token, String platformName) {
        mContext = context;
        mIdOrCode = idOrCode;
        mToken = token;
        mPlatformName = platformName;
    }

    @Override
    public void onResponse() {
        // All three are final so the Runnable can capture them, and each branch assigns each one
        // exactly once.
        final Hashtable<String, String> paramTable;
        final HttpResponseListener response;
        final String url;
        if (FennoLorSDK.is_bind_account_flag) {
            // Cleared before the request is sent, so even a failed bind leaves the next
            // third-party result on the login branch.
            FennoLorSDK.is_bind_account_flag = false;
            FennoLorSDK.showDailogLoading(mContext, FennoLorSDK.getResourceMsg("info_msg_loading"));
            paramTable = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "openid", FennoLorSDK.saveBindAccountOpenid,
                    "token", FennoLorSDK.saveBindAccountToken,
                    "media_plat", mPlatformName,
                    "media_code", mIdOrCode,
                    "media_token", mToken,
                    "dev_id", FennoLorSDK.getDeviceId(),
                    "info", UserExtInfoConstant.getUserAuanyExtInfoStr(),
                    "sig", FennoLorSDK.getLocalSignature());
            // The handler is chosen by whether the current account is a guest at the moment the
            // signature arrives.
            if (FennoLorSDK.getAccountInfo().isCurGuest()) {
                response = new GuestBindThirdAccountResponse(mContext);
            } else {
                response = new UserCenterBindThirdAccountResponse(mContext);
            }
            url = HttpConstant.getZlSvrUrl() + "/account2/bind_media_account";
        } else {
            FennoLorSDK.showDailogLoading(mContext, FennoLorSDK.getResourceMsg("info_msg_signing_in"));
            // The info JSON holds memory, network access and an empty idfa; a null result from
            // toJsonString becomes an empty string on the next line.
            String infos = JSONUtil.toJsonString(StringUtil.ofTable("memory", DeviceUtil.getSystemMemory(mContext), "network_access", DeviceUtil.getNetworkAccess(mContext), "idfa", ""));
            infos = (null == infos ? "" : infos);
            paramTable = StringUtil.ofTable(
                    "appid", HttpConstant.getZlAppId(),
                    "media_plat", mPlatformName,
                    "media_code", mIdOrCode,
                    "media_token", mToken,
                    "dev_id", FennoLorSDK.getDeviceId(),
                    "dev_type", DeviceUtil.getDeviceType(mContext),
                    "dev_model", DeviceUtil.getDeviceModel(),
                    "dev_sys", DeviceUtil.getAndroidSysVersion(),
                    "dev_carrier", DeviceUtil.getDeviceCarrier(mContext),
                    "info", infos,
                    "sig", FennoLorSDK.getLocalSignature());
            // A null AccountKey means LoginWithTokenResponse has no saved account to remove when
            // the login comes back under a new key.
            response = new LoginWithTokenResponse(mContext, null);
            url = HttpConstant.getZlSvrUrl() + "/account2/media_user_login";
        }
        // Only the HTTP call is posted to the UI thread; the loading dialog has already been shown
        // above, on the calling thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.httpPostAsync(url, paramTable, response);
            }
        });
    }
}
