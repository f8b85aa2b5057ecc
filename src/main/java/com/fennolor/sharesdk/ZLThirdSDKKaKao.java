/*
 * Signs in through the KakaoTalk app and reports only the OAuth access token, with no user id.
 * init must succeed first, because it initialises the Kakao SDK with the app key that the login
 * and logout calls rely on. Both calls answer through Kotlin function objects, which have to
 * return Unit.INSTANCE.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.text.TextUtils;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.UserApiClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Kakao login through KakaoTalk, with the app key from kakao_appkey. Like Instagram, the login
 * gives a token only; the server finds the user from it.
 */
public class ZLThirdSDKKaKao extends ZLThirdSDKBase {
    private static final String TAG_HEAD = "ZLThirdSDKKaKao ";

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);
        // A missing key fails init before the SDK is touched.
        if (TextUtils.isEmpty(appKey)) {
            ZLThirdLogUtil.logE(TAG_HEAD + "app key is empty");
            callback.onFailed("kakao app key is empty");
            return;
        }
        // The application context is passed, so the SDK keeps no reference to this activity.
        KakaoSdk.init(activity.getApplicationContext(), appKey);
        callback.onSuccess("init success");
    }

    @Override
    public void login(Activity activity, final ZLThirdSDKLoginCallback callback) {
        super.login(activity, callback);
        if (activity == null) {
            return;
        }
        // The callback gets either a token or an error. The branches below sort it into success,
        // cancel or failure.
        UserApiClient.getInstance().loginWithKakaoTalk(activity, new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken token, Throwable error) {
                if (error == null) {
                    // Empty strings fill the id and the two unused fields, and the access token is
                    // the only value passed.
                    callback.onSuccess("", token.getAccessToken(), "", "");
                } else if (error instanceof ClientError && ((ClientError) error).getReason() == ClientErrorCause.Cancelled) {
                    ZLThirdLogUtil.logD(TAG_HEAD + "login cancel");
                    callback.onCancel();
                } else {
                    ZLThirdLogUtil.logE(TAG_HEAD + "login error:" + error);
                    callback.onFailed(TextUtils.isEmpty(error.getMessage()) ? "kakao login failed" : error.getMessage());
                }
                // Kotlin's Function2 must return Unit, and this singleton is that value.
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void logout(Activity activity, final ZLThirdSDKLogoutCallback callback) {
        super.logout(activity, callback);
        // Logout takes no activity, so this call has no null-activity check.
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable error) {
                if (error == null) {
                    callback.onSuccess("logout success");
                } else {
                    callback.onFailed(TextUtils.isEmpty(error.getMessage()) ? "kakao logout failed" : error.getMessage());
                }
                return Unit.INSTANCE;
            }
        });
    }

    public static String getVersion() {
        return "";
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO;
    }
}
