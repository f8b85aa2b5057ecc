/*
 * Signs in with LINE and shares to the LINE app. init keeps the channel id. login stores its
 * callback and launches the login intent built from that id. onActivityResult answers the stored
 * callback with the user id and access token, with a cancel, or with a failure. logout only
 * reports success. share checks its arguments, the share info type and whether LINE is installed,
 * and then lets the share info start its own intent.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

/**
 * LINE login and share. Login opens LINE's login for the channel id and reads the result that
 * comes back with request code LINE_LOGIN_CALLBACK_CORE; share starts the intent that
 * ZLThirdSDKLineShareInfo built.
 */
public class ZLThirdSDKLine extends ZLThirdSDKBase {
    private static final String TAG_HEAD = "ZLThirdSDKLine ";

    private String mChannelId = null;
    private ZLThirdSDKLoginCallback mLoginCallBack = null;

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);
        mChannelId = appId;
        if (TextUtils.isEmpty(appId)) {
            ZLThirdLogUtil.logE(TAG_HEAD + "channel id is empty");
            callback.onFailed("line channel id is empty");
            return;
        }
        callback.onSuccess("init success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        super.login(activity, callback);
        if (activity == null) {
            return;
        }
        mLoginCallBack = callback;
        // The intent is built from the channel id that init stored.
        Intent loginIntent = LineLoginApi.getLoginIntent(activity, mChannelId);
        activity.startActivityForResult(loginIntent, ZLThirdSDKConstant.LineLoginCode.LINE_LOGIN_CALLBACK_CORE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Other request codes belong to other platforms, and a null callback means this login was
        // already answered.
        if (requestCode != ZLThirdSDKConstant.LineLoginCode.LINE_LOGIN_CALLBACK_CORE || mLoginCallBack == null) {
            return;
        }
        ZLThirdSDKLoginCallback callback = mLoginCallBack;
        // One result per login.
        mLoginCallBack = null;
        LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
        // SUCCESS and CANCEL map to onSuccess and onCancel, and every other response code maps to
        // onFailed.
        switch (result.getResponseCode()) {
            case SUCCESS:
                // The profile's user id becomes the id and the access token string becomes the
                // token. The extra and message fields stay null.
                callback.onSuccess(result.getLineProfile().getUserId(),
                        result.getLineCredential().getAccessToken().getTokenString(), null, null);
                break;
            case CANCEL:
                ZLThirdLogUtil.logD(TAG_HEAD + "login cancel");
                callback.onCancel();
                break;
            default:
                ZLThirdLogUtil.logE(TAG_HEAD + "login error:" + result.getErrorData());
                // Uses a fixed text when LINE returns no error data.
                callback.onFailed(result.getErrorData() == null ? "line login failed" : result.getErrorData().getMessage());
                break;
        }
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        super.logout(activity, callback);
        // Reports success at once without making any LINE call.
        callback.onSuccess("logout success");
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
        super.share(activity, shareInfo, callback);

        // With no callback there is nobody to tell, so only the log records the error.
        if (activity == null || shareInfo == null || callback == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            if (callback != null) {
                callback.onFailed("line share param error");
            }
            return;
        }

        // The type check guards the cast to ZLThirdSDKLineShareInfo below.
        if (shareInfo.getType() != ZLThirdSDKConstant.SHARE_TYPE_LINE) {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareInfo type");
            callback.onFailed("line unsupported share info type");
            return;
        }

        // The failure text contains "not installed", which callers read as the missing-app case.
        if (!isInstallApp(activity, ZLThirdSDKConstant.ThirdPlatformPackageName.LINE_PACKAGE_NAME)) {
            ZLThirdLogUtil.logE(TAG_HEAD + "line app not installed");
            callback.onFailed("line app not installed");
            return;
        }

        try {
            ((ZLThirdSDKLineShareInfo) shareInfo).shareToLine();
        } catch (RuntimeException e) {
            // No activity takes the share intent, or it carries none for this content type.
            ZLThirdLogUtil.logE(TAG_HEAD + "share error:" + e);
            // The exception goes to the log only, and the callback gets a fixed text.
            callback.onFailed("line share failed");
            return;
        }
        // As with VK and Twitter, the post itself is not tracked once LINE has the intent.
        callback.onSuccess("line share success");
    }

    public static String getVersion() {
        return "";
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_LINE;
    }
}
