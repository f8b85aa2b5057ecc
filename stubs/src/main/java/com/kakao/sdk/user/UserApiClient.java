// Stand-in for the Kakao SDK (com.kakao.sdk), which no registry serves: only the members
// ZLThirdSDKKaKao calls. Sign-in starts KakaoTalk's login activity (absent here), handing it a
// ResultReceiver; the activity answers through that receiver with its result code and, on
// success, the access token.
package com.kakao.sdk.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    public static final String ACTION_LOGIN = "com.kakao.sdk.auth.action.LOGIN";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_RESULT_RECEIVER = "result_receiver";
    /**
     * Keys of the result bundle KakaoTalk's login activity sends back.
     */
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static final String KAKAOTALK_PACKAGE_NAME = "com.kakao.talk";

    private static final UserApiClient instance = new UserApiClient();

    public static UserApiClient getInstance() {
        return instance;
    }

    /**
     * The callback gets the token, or the error: ClientErrorCause.Cancelled when the user left the
     * login screen.
     */
    public void loginWithKakaoTalk(Context context, final Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        if (TextUtils.isEmpty(KakaoSdk.getAppKey())) {
            callback.invoke(null, new ClientError(ClientErrorCause.NotSupported, "KakaoSdk is not initialized"));
            return;
        }
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                String accessToken = resultData == null ? null : resultData.getString(EXTRA_ACCESS_TOKEN);
                if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(accessToken)) {
                    callback.invoke(new OAuthToken(accessToken), null);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "user cancelled"));
                } else {
                    String message = resultData == null ? null : resultData.getString(EXTRA_ERROR_MESSAGE);
                    callback.invoke(null, new ClientError(ClientErrorCause.Unknown, TextUtils.isEmpty(message) ? "login failed" : message));
                }
            }
        };
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(KAKAOTALK_PACKAGE_NAME);
        intent.putExtra(EXTRA_APP_KEY, KakaoSdk.getAppKey());
        intent.putExtra(EXTRA_RESULT_RECEIVER, receiver);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.invoke(null, new ClientError(ClientErrorCause.NotSupported, "KakaoTalk not installed"));
        }
    }

    /**
     * The sign-in keeps no session on the device, so there is nothing to end: the callback gets
     * null, meaning success.
     */
    public void logout(Function1<? super Throwable, Unit> callback) {
        callback.invoke(null);
    }
}
