package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of every platform SDK. Subclasses call super first and then report to the callback
 * themselves, so init, login, logout and share here call no callback. A platform that leaves a
 * call unimplemented keeps the base behaviour: nothing happens, except getUserInfo and
 * customAction, which answer that the call is unsupported.
 */
public abstract class ZLThirdSDKBase implements ZLThirdSDKLifeCircleInterface {
    private static final String TAG_HEAD = "ZLThirdSDKBase ";

    /**
     * Set through setTokenExpiredCallback; a platform that tracks its token calls it on a change.
     */
    protected ZLThirdSDKTokenExpiredCallback mTokenExpiredCallback = null;

    private boolean mIsInitted = false;

    public boolean isInitted() {
        return mIsInitted;
    }

    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "init type:" + getType());
        mIsInitted = true;
    }

    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "login type:" + getType());
    }

    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "logout type:" + getType());
    }

    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback callback) {
        ZLThirdLogUtil.logD(TAG_HEAD + "share type:" + getType());
    }

    public void getUserInfo(Activity activity, ZLThirdSDKLoginCallback callback) {
        ZLThirdLogUtil.logE(TAG_HEAD + "getUserInfo unsupported, type:" + getType());
        if (callback != null) {
            callback.onFailed("getUserInfo unsupported");
        }
    }

    public void setTokenExpiredCallback(ZLThirdSDKTokenExpiredCallback callback) {
        mTokenExpiredCallback = callback;
    }

    /**
     * An action the platform does not know is answered with its own name, state "-1" and a
     * message.
     */
    public void customAction(Activity activity, String action, Map<String, String> extra, ZLThirdSDKCustomActionCallback callback) {
        ZLThirdLogUtil.logE(TAG_HEAD + "unsupported action:" + action + ", type:" + getType());
        if (callback != null) {
            HashMap<String, String> result = new HashMap<>();
            result.put("functionName", action);
            result.put("state", "-1");
            result.put("msg", "unsupported action");
            callback.onCustomActionCallback(result);
        }
    }

    /**
     * The platform id, one of ZLThirdSDKConstant.PLATFORM_TYPE_*.
     */
    public abstract int getType();

    /**
     * True when the package is installed and visible to this app (API 30+ needs it under
     * <queries> in the manifest).
     */
    public static boolean isInstallApp(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPostResume(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onUserLeaveHint(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
