/*
 * Connects the shared SDK interface to the Twitter Android SDK for setup, login and sharing.
 * init() configures the Twitter client from the app id and key and marks the instance ready.
 * login() starts authorization through one TwitterAuthClient held statically for all instances.
 * onActivityResult() must be forwarded so that client can finish and return the token and secret.
 * share() only accepts Twitter share infos and opens the composer builder that
 * ZLThirdSDKTwitterShareInfo prepared.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Twitter SDK
 */
public class ZLThirdSDKTwitter extends ZLThirdSDKBase {
    private static final String TAG = ZLThirdSDKTwitter.class.getSimpleName();
    private static TwitterAuthClient twitterClient;
    private ZLThirdSDKLoginCallback mLoginCallBack;
    /**
     * isInitted() reports this flag. It stays false until init() completes and is set back to
     * false when the core instance cannot be obtained.
     */
    private boolean isInit = false;

    @Override
    public boolean isInitted() {
        return isInit;
    }

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack initCallBack) {

        super.init(activity, appId, appKey, initCallBack);

        // With either credential null, init is marked done and reports success without building a
        // TwitterConfig.
        if (appId == null || appKey == null) {
            isInit = true;
            initCallBack.onSuccess("init success");
            return;
        }

        TwitterConfig config = new TwitterConfig.Builder(activity)
                .logger(new DefaultLogger(Log.VERBOSE))
                .twitterAuthConfig(new TwitterAuthConfig(appId, appKey))
                .debug(false)
                .build();

        Twitter.initialize(config);

        try {
            // getInstance throws IllegalStateException when initialization did not take effect.
            // The catch turns that into an onFailed call carrying a JSON body shaped like
            // {"exception":"<message>"}.
            TwitterCore.getInstance();
        } catch (IllegalStateException e) {
            isInit = false;
            Twitter.getLogger().e("Twitter", e.getMessage());
            try {
                JSONObject object = new JSONObject();
                object.put("exception", e.getMessage());
                initCallBack.onFailed(object.toString());
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
                initCallBack.onFailed(jsonException.getMessage());
            }
            return;
        }
        Log.e(TAG, "twitter \u521d\u59cb\u5316\u5b8c\u6bd5");

        isInit = true;
        initCallBack.onSuccess("init success");
    }

    @Override
    public void share(Activity activity, ZLThirdSDKShareInfo shareInfo, ZLThirdSDKShareCallback shareCallback) {

        super.share(activity, shareInfo, shareCallback);

        // Null parameters fail early, and the callback is told only when it is itself non-null.
        if (activity == null || shareInfo == null || shareCallback == null) {
            ZLThirdLogUtil.logE(TAG + " share param error!");
            if (shareCallback != null) {
                shareCallback.onFailed("twitter share param error");
            }
            return;
        }

        if (shareInfo.getType() != ZLThirdSDKConstant.SHARE_TYPE_TWITTER) {
            ZLThirdLogUtil.logE(TAG + " unsupported shareInfo type");
            shareCallback.onFailed("twitter unsupported share info type");
            return;
        }

        if (!isInstallApp(activity, ZLThirdSDKConstant.ThirdPlatformPackageName.TWITTER_PACKAGE_NAME)) {
            ZLThirdLogUtil.logE(TAG + " twitter app not installed");
            shareCallback.onFailed("twitter app not installed");
            return;
        }

        // The cast relies on the type check above; among the classes here, only
        // ZLThirdSDKTwitterShareInfo reports SHARE_TYPE_TWITTER.
        ZLThirdSDKTwitterShareInfo twitterShareInfo = (ZLThirdSDKTwitterShareInfo) shareInfo;
        ZLThirdSDKTwitterCustomComposer.Builder shareBuilder = twitterShareInfo.getShareBuilder();
        // The composer builder is null when create() met an unsupported content type, so that case
        // is reported here.
        if (shareBuilder == null) {
            ZLThirdLogUtil.logE(TAG + " shareBuilder is empty");
            shareCallback.onFailed("twitter share builder is empty");
            return;
        }

        shareBuilder.show();

        // Success is reported as soon as the composer opens; nothing here waits for the user to
        // post.
        shareCallback.onSuccess("twitter share success");
    }

    @Override
    public void logout(Activity activity, final ZLThirdSDKLogoutCallback logoutCallback) {
        logoutCallback.onSuccess("logout success");
    }

    @Override
    public void login(Activity activity, final ZLThirdSDKLoginCallback callBack) {

        // Only the latest callback is kept, so a second login started before the first finishes
        // sends both results to the second caller.
        mLoginCallBack = callBack;

        try {
            // The auth client is built once per process under a class lock. It is static so
            // onActivityResult on any instance can route the result to it.
            if (twitterClient == null) {
                synchronized (ZLThirdSDKTwitter.class) {
                    if (twitterClient == null) {
                        twitterClient = new TwitterAuthClient();
                    }
                }
            }

            twitterClient.authorize(activity, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    TwitterAuthToken authToken = result.data.getAuthToken();
                    String token = authToken.token;
                    String secret = authToken.secret;
                    // The callback receives the OAuth token first, then the secret; the last two
                    // arguments are empty strings.
                    mLoginCallBack.onSuccess(token, secret, "", "");
                }

                @Override
                public void failure(TwitterException exception) {
                    mLoginCallBack.onFailed(exception.getMessage());
                }
            });
        } catch (Exception e) {
            Log.w("", "", e);
            mLoginCallBack.onFailed(e.getMessage());
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Only results whose request code matches the auth client's are forwarded to it.
        if (twitterClient != null && requestCode == twitterClient.getRequestCode()) {
            twitterClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static String getVersion() {
        return "3.3.0";
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER;
    }

}
