/*
 * Connects the shared SDK interface to the VK Android SDK. ApplicationOnCreate() initializes the
 * SDK with the application, and init() starts a token tracker that forwards token changes to the
 * expiry callback. login() opens VK authorization, whose answer arrives through
 * onActivityResult(). That answer reaches the login callback saved by login() once, after which
 * the callback is cleared. share() validates its inputs and delegates the actual posting to
 * ZLThirdSDKVKShareInfo.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * VK SDK
 */
public class ZLThirdSDKVK extends ZLThirdSDKBase {

    private static final String TAG_HEAD = ZLThirdSDKVK.class.getSimpleName() + " ";

    /**
     * 监听 accessToken 的变化,并通过 mTokenExpiredCallback 通知新的 token.
     */
    private final VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            // A non-null new token passes its access token and user id; a null one passes two
            // nulls. This lets the receiver tell a lost token from a replaced one. Either way,
            // nothing is sent unless an expiry callback is set.
            if (newToken != null) {
                ZLThirdLogUtil.logI(TAG_HEAD + "accessToken invalid new token=" + newToken);
                if (null != mTokenExpiredCallback) {
                    mTokenExpiredCallback.onExpired(newToken.accessToken, newToken.userId);
                }
            } else {
                // VKAccessToken is invalid
                ZLThirdLogUtil.logI(TAG_HEAD + "accessToken invalid new token=" + null);
                if (null != mTokenExpiredCallback) {
                    mTokenExpiredCallback.onExpired(null, null);
                }
            }
        }
    };

    private ZLThirdSDKLoginCallback mLoginCallBack;

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack initCallBack) {
        super.init(activity, appId, appKey, initCallBack);
        // Tracking starts only here, so token changes before init() are not reported. init()
        // always reports success.
        vkAccessTokenTracker.startTracking();
        initCallBack.onSuccess("init success");
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback shareCallback) {

        super.share(activity, shareInfo, shareCallback);

        if (activity == null || shareInfo == null || shareCallback == null) {
            ZLThirdLogUtil.logE(TAG_HEAD + "share param error");
            if (shareCallback != null) {
                shareCallback.onFailed("vk share param error");
            }
            return;
        }

        if (shareInfo.getType() != ZLThirdSDKConstant.SHARE_TYPE_VK) {
            ZLThirdLogUtil.logE(TAG_HEAD + "unsupported shareInfo type");
            shareCallback.onFailed("vk unsupported share info type");
            return;
        }

        if (!isInstallApp(activity, ZLThirdSDKConstant.ThirdPlatformPackageName.VK_PACKAGE_NAME)) {
            ZLThirdLogUtil.logE(TAG_HEAD + " VK app not installed");
            shareCallback.onFailed("vk app not installed");
            return;
        }

        // The cast relies on the SHARE_TYPE_VK check above, and success is reported as soon as
        // shareToVK() returns.
        ZLThirdSDKVKShareInfo vkShareInfo = (ZLThirdSDKVKShareInfo) shareInfo;
        vkShareInfo.shareToVK();
        shareCallback.onSuccess("vk share success");
    }

    @Override
    public void logout(Activity activity, ZLThirdSDKLogoutCallback logoutCallback) {
        VKSdk.logout();
        logoutCallback.onSuccess("logout success");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callBack) {
        // The callback is stored after login starts; the answer only comes back later through
        // onActivityResult(), which reads it.
        VKSdk.login(activity);
        mLoginCallBack = callBack;
    }

    /**
     * Static so it can run from Application.onCreate before any instance of this class exists.
     */
    public static void ApplicationOnCreate(Application application) {
        VKSdk.initialize(application);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Every activity result is passed to VKSdk, whatever its request code.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                ZLThirdLogUtil.logI(TAG_HEAD + "token pass result callback");
                if (res != null) {
                    ZLThirdLogUtil.logI(TAG_HEAD + "token" + res.accessToken + ", userid" + res.userId);
                }
                if (null != mLoginCallBack) {
                    if (res != null) {
                        // The user id comes first and the access token second, the reverse of the
                        // token-first order the Twitter login uses.
                        mLoginCallBack.onSuccess(res.userId, res.accessToken, null, null);
                    } else {
                        mLoginCallBack.onFailed("return result is null");
                    }
                    // Clearing the callback lets each login answer reach its caller at most once.
                    mLoginCallBack = null;
                }
            }

            @Override
            public void onError(VKError error) {
                ZLThirdLogUtil.logI(TAG_HEAD + "token error result callback");
                if (error != null) {
                    ZLThirdLogUtil.logI(TAG_HEAD + "error:" + error.errorMessage);
                }
                if (null != mLoginCallBack) {
                    if (error != null) {
                        mLoginCallBack.onFailed(error.toString());
                    } else {
                        mLoginCallBack.onFailed("error msg is null");
                    }
                    mLoginCallBack = null;
                }
            }
        });
    }

    public static String getVersion() {
        return "1.6.7";
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
    }

}
