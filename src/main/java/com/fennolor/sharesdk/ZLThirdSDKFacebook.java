/*
 * Maps the base platform calls onto the Facebook SDK. init sets the app id, starts the SDK if
 * needed, and registers the one login listener with a fresh callback manager. login and share both
 * depend on that manager and fail with "facebook sdk not initted" without it. Login answers go to
 * whichever callback the latest login stored, while each share registers its own listener on its
 * dialog.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Collections;

/**
 * Facebook login (LoginManager) and share (ShareDialog). Both results arrive through the host
 * Activity's onActivityResult, which ZLThirdParty forwards here to the callback manager.
 */
public class ZLThirdSDKFacebook extends ZLThirdSDKBase {
    private static final String TAG_HEAD = "ZLThirdSDKFacebook ";

    /**
     * Created by a successful init; null means the Facebook SDK could not be initialised.
     */
    private CallbackManager mCallbackManager = null;
    /**
     * Replaced by each login and never cleared, so the shared listener always answers the most
     * recent caller.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack = null;

    /**
     * Registered once with LoginManager at init. It reports to the callback of the latest login.
     */
    private final FacebookCallback<LoginResult> mLoginResultCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            ZLThirdLogUtil.logD(TAG_HEAD + "login success");
            if (mLoginCallBack == null) {
                return;
            }
            AccessToken token = loginResult.getAccessToken();
            // Passes the Facebook user id and access token; the two remaining values are null for
            // this platform.
            mLoginCallBack.onSuccess(token.getUserId(), token.getToken(), null, null);
        }

        @Override
        public void onCancel() {
            ZLThirdLogUtil.logD(TAG_HEAD + "login cancel");
            if (mLoginCallBack != null) {
                mLoginCallBack.onCancel();
            }
        }

        @Override
        public void onError(FacebookException error) {
            ZLThirdLogUtil.logE(TAG_HEAD + "login error:" + error);
            if (mLoginCallBack != null) {
                mLoginCallBack.onFailed(errorText(error, "facebook login failed"));
            }
        }
    };

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);
        try {
            // The app id given to init is set before sdkInitialize, so the SDK starts with it.
            FacebookSdk.setApplicationId(appId);
            // Skips starting the SDK again when it is already running, for example on a second
            // init.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
            }
            // A new manager is made on each init. mCallbackManager is set only after the listener
            // is registered, so a failure here leaves the previous value in place.
            CallbackManager callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, mLoginResultCallback);
            mCallbackManager = callbackManager;
        } catch (RuntimeException e) {
            // The Facebook SDK refuses to start without an app id or client token.
            ZLThirdLogUtil.logE(TAG_HEAD + "init error:" + e);
            callback.onFailed(errorText(e, "facebook init failed"));
            return;
        }
        // Success is reported outside the try, so an exception thrown by the callback is not also
        // reported as an init failure.
        callback.onSuccess("init success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        super.login(activity, callback);
        // Without a manager from a successful init, no login result could ever be delivered, so
        // this fails right away.
        if (mCallbackManager == null) {
            callback.onFailed("facebook sdk not initted");
            return;
        }
        // Stored before the login starts, so the shared listener finds it when the result arrives.
        mLoginCallBack = callback;
        try {
            // Asks only for the public profile; the answer comes later through the listener.
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
        } catch (RuntimeException e) {
            // LoginManager throws when its FacebookActivity cannot be started.
            ZLThirdLogUtil.logE(TAG_HEAD + "login error:" + e);
            callback.onFailed(errorText(e, "facebook login failed"));
        }
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback callback) {
        super.logout(activity, callback);
        try {
            // This does not check mCallbackManager; any runtime failure here is reported through
            // onFailed instead of success.
            LoginManager.getInstance().logOut();
        } catch (RuntimeException e) {
            ZLThirdLogUtil.logE(TAG_HEAD + "logout error:" + e);
            callback.onFailed(errorText(e, "facebook logout failed"));
            return;
        }
        callback.onSuccess("logout success");
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, final ZLThirdSDKShareCallback callback) {
        super.share(activity, shareInfo, callback);

        // The checks run in a fixed order, which decides the failure message: parameters, then
        // share-info type, then content, then init state.
        if (activity == null || shareInfo == null || callback == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            if (callback != null) {
                callback.onFailed("facebook share param error");
            }
            return;
        }

        if (shareInfo.getType() != ZLThirdSDKConstant.SHARE_TYPE_FB) {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareInfo type");
            callback.onFailed("facebook unsupported share info type");
            return;
        }

        // The cast takes a share info of type SHARE_TYPE_FB to be a ZLThirdSDKFacebookShareInfo.
        ShareContent content = ((ZLThirdSDKFacebookShareInfo) shareInfo).getContent();
        if (content == null) {
            callback.onFailed("facebook share content is empty");
            return;
        }
        if (mCallbackManager == null) {
            callback.onFailed("facebook sdk not initted");
            return;
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        // A photo or video share needs the Facebook app; a link can fall back to the web dialog.
        if (!shareDialog.canShow(content)) {
            // The share already fails at this point; the installed-app check only picks the
            // message, either a missing app or content the dialog refuses.
            if (!isInstallApp(activity, ZLThirdSDKConstant.ThirdPlatformPackageName.FACEBOOK_PACKAGE_NAME)) {
                ZLThirdLogUtil.logE(TAG_HEAD + "facebook app not installed");
                callback.onFailed("facebook app not installed");
            } else {
                callback.onFailed("facebook share dialog can not show");
            }
            return;
        }
        // Each share binds a new listener to its own callback, so unlike login no field is needed
        // to find the caller.
        shareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                callback.onSuccess("facebook share success");
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                ZLThirdLogUtil.logE(TAG_HEAD + "share error:" + error);
                callback.onFailed(errorText(error, "facebook share failed"));
            }
        });
        try {
            shareDialog.show(content);
        } catch (RuntimeException e) {
            // ShareDialog throws when its FacebookActivity is not declared.
            ZLThirdLogUtil.logE(TAG_HEAD + "share error:" + e);
            callback.onFailed(errorText(e, "facebook share failed"));
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // The callback manager keeps the login and share callbacks by their request codes and
        // ignores any other result.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static String errorText(Exception e, String fallback) {
        // Uses the exception's message when it has text; a null or empty message gives the
        // fallback, such as "facebook share failed".
        return e.getMessage() == null || e.getMessage().isEmpty() ? fallback : e.getMessage();
    }

    public static String getVersion() {
        // Version of the bundled Facebook SDK, as reported by FacebookSdk.
        return FacebookSdk.getSdkVersion();
    }

    @Override
    public int getType() {
        // Platform id from ZLThirdSDKConstant, which the base class also prints in its log lines.
        return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
    }
}
