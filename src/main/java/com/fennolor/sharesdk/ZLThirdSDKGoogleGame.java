/*
 * Signs a player in to Google Play Games and returns the account id with a one-time server auth
 * code. init must run first, because it builds the sign-in client that login and logout both use.
 * login stores the caller's callback and launches the sign-in screen. The host then forwards the
 * activity result, and onActivityResult answers that stored callback once and clears it. logout
 * signs the client out and reports success when the sign-out task completes.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Google Play Games sign-in: Google Sign-In with the games scope, asking a server auth code for
 * the app id (the same googleplay_app_id as ZLThirdSDKGoogle). The result arrives through the
 * host Activity's onActivityResult.
 */
public class ZLThirdSDKGoogleGame extends ZLThirdSDKBase {
    private static final String TAG_HEAD = "ZLThirdSDKGoogleGame ";
    /**
     * Differs from ZLThirdSDKGoogle's 9001, since every platform sees every activity result.
     */
    private static final int RC_GAMES_SIGN_IN = 9002;

    /**
     * Built in init. Because login and logout call it directly, neither may run before init.
     */
    private GoogleSignInClient mGamesSignInClient = null;
    /**
     * Holds the callback of the sign-in in progress. login sets it and reading the result clears
     * it, so a later result with this request code finds null and is ignored.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack = null;

    @Override
    public void init(Activity activity, String appId, String appKey, ZLThirdSDKInitCallBack callback) {
        super.init(activity, appId, appKey, callback);
        // DEFAULT_GAMES_SIGN_IN asks for the games sign-in. requestServerAuthCode makes the
        // returned account carry a code for the client id passed in as appId, which a server can
        // exchange.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestServerAuthCode(appId)
                .build();
        mGamesSignInClient = GoogleSignIn.getClient(activity, gso);
        callback.onSuccess("init success, serverAuthCode mode");
    }

    @Override
    public void login(Activity activity, ZLThirdSDKLoginCallback callback) {
        super.login(activity, callback);
        // Returns before the callback is stored, so no result can be matched to this call.
        if (activity == null) {
            return;
        }
        mLoginCallBack = callback;
        // The answer comes back through onActivityResult under RC_GAMES_SIGN_IN.
        activity.startActivityForResult(mGamesSignInClient.getSignInIntent(), RC_GAMES_SIGN_IN);
    }

    @Override
    public void logout(Activity activity, final ZLThirdSDKLogoutCallback callback) {
        super.logout(activity, callback);
        if (activity == null) {
            return;
        }
        // Passing the activity scopes the listener to it, so the callback runs on the main thread
        // and is dropped if that activity stops first.
        mGamesSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                callback.onSuccess("logout success");
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Results of other platforms' requests, and of a login already answered, pass through
        // untouched.
        if (requestCode != RC_GAMES_SIGN_IN || mLoginCallBack == null) {
            return;
        }
        // The field is cleared before parsing, so a repeated delivery cannot answer the same login
        // twice.
        ZLThirdSDKLoginCallback callback = mLoginCallBack;
        mLoginCallBack = null;
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            // getResult rethrows a failed sign-in as an ApiException that carries a
            // GoogleSignInStatusCodes value.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            // The account id goes out as the user id and the server auth code as the token. The
            // extra and message fields stay null.
            callback.onSuccess(account.getId(), account.getServerAuthCode(), null, null);
        } catch (ApiException e) {
            ZLThirdLogUtil.logE(TAG_HEAD + "sign in errorCode " + e.getStatusCode() + " errorMessage " + e.getMessage());
            // When the user backs out of the picker, the code is SIGN_IN_CANCELLED, which is
            // reported as a cancel and not as a failure.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                callback.onCancel();
            } else {
                // An exception with a null or empty message still yields a non-empty failure text.
                callback.onFailed(e.getMessage() == null || e.getMessage().isEmpty() ? "login failed" : e.getMessage());
            }
        }
    }

    /**
     * The version of Google Play services on the device, which runs the Games sign-in; "0" when
     * it is missing.
     */
    public static String getVersion(Context context) {
        // This method is static, so it can be read without init.
        return String.valueOf(GoogleApiAvailability.getInstance().getApkVersion(context));
    }

    @Override
    public int getType() {
        return ZLThirdSDKConstant.PLATFORM_TYPE_GPG;
    }
}
