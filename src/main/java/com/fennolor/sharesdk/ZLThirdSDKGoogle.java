/*
 * Wraps Google Sign-In behind the shared third-party SDK interface. init builds a sign-in client
 * that asks for email and an ID token for the supplied app id. login launches the sign-in intent
 * and remembers the callback, and the host must forward its activity result to onActivityResult,
 * which parses the returned intent and reports the account id and ID token, or the failure, to
 * that callback. logout and the revokeAccess custom action run as asynchronous tasks and report
 * when they complete. init has to run before login, logout or revokeAccess, because they use the
 * client it creates.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.internal.LibraryVersion;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class ZLThirdSDKGoogle extends ZLThirdSDKBase{
    private static final String TAG = "ZLThirdSDKGoogle";
    /**
     * Request code for the sign-in intent. onActivityResult handles only results carrying this
     * code.
     */
    private static final int RC_SIGN_IN = 9001;

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Set by login and read by handleSignInResult. Each login replaces it, so only the most recent
     * caller hears about the result.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack = null;

    /**
     * _appId is passed to requestIdToken as the server client id, so a signed-in account carries
     * an ID token for it. Success is reported at once, without contacting Google.
     */
    @Override
    public void init(Activity _activity, String _appId, String _privateKey, ZLThirdSDKInitCallBack _callback) {
        super.init(_activity, _appId, _privateKey, _callback);

        //获取谷歌服务的配置登录对象
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail() //请求邮箱登录：其它支持  "请求电子邮件地址等基本用户资料。默认情况下，配置的邮箱地址成为默认账户“
                .requestIdToken(_appId) //请求ID Token登录方式
                .build();

        //获取谷歌登录客户端对象
        mGoogleSignInClient = GoogleSignIn.getClient(_activity, gso);

        //初始化直接返回成功
        _callback.onSuccess("init success, requestIdToken mode");
    }

    /**
     * Reads the version of the play-services-auth library from the library's own version registry.
     */
    public static String getVersion() {
        return LibraryVersion.getInstance().getVersion("play-services-auth");
    }

    /**
     * Returns the named string from the application's manifest meta-data, or defval when there is
     * no meta-data, the key is absent or the package lookup fails.
     */
    private static String getMetaDataStringApplication(Context context, String key,String defval) {
        String ret = defval;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            if (bundle != null && bundle.containsKey(key)) {
                ret = bundle.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.w("", "", e);
        }
        return ret;
    }

    //登录
    @Override
    public void login(Activity _activity, ZLThirdSDKLoginCallback _callback) {
        super.login(_activity, _callback);
        ZLThirdLogUtil.logD(TAG + " login google");

        // With a null Activity, login returns before storing the callback, so that callback is
        // never called.
        if( _activity == null ){
            return;
        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The callback is stored before launching, so the result handled later can reach it.
        mLoginCallBack = _callback;
        _activity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void logout(Activity _activity, ZLThirdSDKLogoutCallback _callback){
        super.logout(_activity, _callback);
        ZLThirdLogUtil.logD(TAG + " logout google");

        if( _activity == null ){
            return;
        }

        // Success is reported whenever the sign-out task completes; the task's outcome is not
        // checked.
        mGoogleSignInClient.signOut().addOnCompleteListener(_activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                _callback.onSuccess("logout succeed!");
            }
        });
    }

    @Override
    public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent _data) {
        super.onActivityResult(_activity, requestCode, resultCode, _data);

        if( _activity == null ){
            return;
        }

        // Results with any other request code are ignored here after the base class has seen them.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            ZLThirdLogUtil.logD(TAG + " result Code:" + resultCode);
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(_data);
            handleSignInResult(task);
        }
    }

    @Override
    public void onCreate(Activity _activity, Bundle _savedInstanceState){
        super.onCreate(_activity, _savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Activity _activity, Bundle _outState){
        super.onSaveInstanceState(_activity, _outState);
    }

    @Override
    public void onStart(Activity _activity){
        super.onStart(_activity);
    }

    @Override
    public void onStop(Activity _activity){
        super.onStop(_activity);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        ZLThirdLogUtil.logD(TAG + " handleSignInResult:" + completedTask.isSuccessful());
        try {
            // getResult throws ApiException when the sign-in task failed, and the catch block
            // below reports that as a failure.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            if (account != null) {
                ZLThirdLogUtil.logD(TAG + " handleSignInResult:" + account);
                if( mLoginCallBack != null ){
                    // Passes the Google account id and the ID token; the last two arguments are
                    // null.
                    mLoginCallBack.onSuccess(account.getId(), account.getIdToken(), null, null );
                }

                ZLThirdLogUtil.logD(TAG + " handleSignInResult:" + account.getId());
            } else {
                ZLThirdLogUtil.logE(TAG + " handleSignInResult:account is empty!");

                if( mLoginCallBack != null ){
                    mLoginCallBack.onFailed("account is empty!");
                }
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            ZLThirdLogUtil.logE(TAG + " handleSignInResult: errorCode " + e.getStatusCode()
                    + " errorMessage " + e.getMessage());

            // Falls back to a fixed message when the exception carries no text.
            String errorMsg = TextUtils.isEmpty(e.getMessage()) ? "login failed" : e.getMessage();
            if( mLoginCallBack != null ){
                mLoginCallBack.onFailed(errorMsg);
            }
        }
    }

    /**
     * Handles only "revokeAccess" and passes every other action to the base class. _actionName
     * must not be null, since equals is called on it.
     */
    @Override
    public void customAction(Activity _activity, String _actionName, Map<String, String> _extra, ZLThirdSDKCustomActionCallback _callback){
        //接口自定义，直接在这里写进行特殊的调用
        if( _actionName.equals("revokeAccess") ){
            //断开游戏与Google账号连接
            mGoogleSignInClient.revokeAccess()
                    .addOnCompleteListener(_activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            // The result map carries only the function name, and it is sent when
                            // revocation completes, whatever its outcome.
                            HashMap<String, String> result = new HashMap<>();
                            result.put("functionName", "onRevokeAccess");
                            _callback.onCustomActionCallback( result );
                        }
                    });
        }else{
            super.customAction(_activity, _actionName, _extra, _callback);
        }
    }

    @Override
    public int getType(){
        return ZLThirdSDKConstant.PLATFORM_TYPE_GP;
    }
}
