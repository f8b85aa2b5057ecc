// Stand-in for the LINE SDK (com.linecorp.linesdk), which no registry serves: only the members
// ZLThirdSDKLine calls. Sign-in starts LINE's login activity (absent here); its result intent
// carries the user id and access token, or an error message, and is read back here.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.auth.action.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    /**
     * Extras of the result intent that LINE's login activity hands back.
     */
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    private static final String LINE_PACKAGE_NAME = "jp.naver.line.android";

    /**
     * The intent that opens LINE's login for this channel; start it for a result.
     */
    public static Intent getLoginIntent(Context context, String channelId) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.setPackage(LINE_PACKAGE_NAME);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    /**
     * No result intent means the user left the login screen; an intent without a token is an
     * error.
     */
    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, null);
        }
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(accessToken)) {
            String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null,
                    new LineApiError(TextUtils.isEmpty(message) ? "no access token in the login result" : message));
        }
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineProfile(userId),
                new LineCredential(new LineAccessToken(accessToken)), null);
    }
}
