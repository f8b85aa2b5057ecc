// Stand-in for Twitter Kit (com.twitter.sdk.android.core), discontinued and served by no
// registry: only the members ZLThirdSDKTwitter calls. authorize starts the Twitter app's
// authorize activity (absent here); the result it hands back to the host activity carries the
// user's token and secret and is read in onActivityResult.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.android.action.AUTHORIZE";
    public static final String EXTRA_CONSUMER_KEY = "consumer_key";
    public static final String EXTRA_CONSUMER_SECRET = "consumer_secret";
    /**
     * Extras of the result intent the Twitter app hands back.
     */
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    public static final String EXTRA_USER_ID = "user_id";

    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    private static final int REQUEST_CODE = 140;

    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> pendingCallback = null;

    /**
     * Throws IllegalStateException before Twitter.initialize.
     */
    public TwitterAuthClient() {
        authConfig = TwitterCore.getInstance().getAuthConfig();
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (activity == null || callback == null) {
            throw new IllegalArgumentException("activity and callback must not be null");
        }
        pendingCallback = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE);
        intent.setPackage(TWITTER_PACKAGE_NAME);
        intent.putExtra(EXTRA_CONSUMER_KEY, authConfig.getConsumerKey());
        intent.putExtra(EXTRA_CONSUMER_SECRET, authConfig.getConsumerSecret());
        // Only the Twitter app's authorize activity is tried, and there is no fallback to the web
        // sign-in that Twitter Kit uses when that app is absent, so without the app this call
        // throws ActivityNotFoundException.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        Callback<TwitterSession> callback = pendingCallback;
        pendingCallback = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        String secret = data == null ? null : data.getStringExtra(EXTRA_TOKEN_SECRET);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(secret)) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token, secret),
                    data.getLongExtra(EXTRA_USER_ID, 0L));
            callback.success(new Result<>(session));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorize failed: the user cancelled"));
        } else {
            callback.failure(new TwitterException("Authorize failed: no token in the result"));
        }
    }
}
