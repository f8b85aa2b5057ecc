/*
 * Implements Instagram login through an in-app dialog driven by manifest meta-data, next to a
 * logout that reports success at once and a share that does nothing. init stores the app id as the
 * OAuth client id. login reads the authorize URL and redirect URI from the application meta-data,
 * passes all three values to a login dialog, and relays the token the dialog delivers to the
 * stored login callback.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.fennolor.sharesdk.utils.interfaces.FennolorInstagramTokenInterface;
import com.fennolor.sharesdk.utils.views.FennolorInstagramLoginDialog;

import java.util.HashMap;

/**
 * instagram 登录接口
 */
public class ZLThirdSDKInstagram extends ZLThirdSDKBase{
    private static final String TAG_HEAD = "ZLThirdSDKInstagram";

    /**
     * login sets this first, and the dialog listener reads the field rather than its own argument,
     * so a later login call takes over the result of a dialog that is still open.
     */
    private ZLThirdSDKLoginCallback mLoginCallBack = null;
    /**
     * Stays null until init runs, and in that case login fails the check below.
     */
    private String appId = null;

    /**
     * Only the app id is kept, and success is reported synchronously.
     */
    @Override
    public void init(Activity _activity, String _appId, String _privateKey, ZLThirdSDKInitCallBack _callback){
        super.init(_activity, _appId, _privateKey, _callback);

        //初始化一个id, https://www.instagram.com/oauth/authorize/?client_id=your_app_id&redirect_uri=your_redirect_uri&response_type=token
        appId = _appId;

        //瞬间初始化成功
        _callback.onSuccess("init success");
    }

    @Override
    public void logout(Activity _activity, ZLThirdSDKLogoutCallback _callback){
        // Nothing is cleared; the callback is told of success straight away.
        _callback.onSuccess("logout success");
    }

    @Override
    public void login(Activity _activity, final ZLThirdSDKLoginCallback _callback){
        mLoginCallBack = _callback;

        try{
            // A null default makes a missing meta-data key fail the presence check below.
            String authorize_url = getMetaDataStringApplication(_activity, "instagram_authorize_url", null);
            String redirect_uri = getMetaDataStringApplication(_activity, "instagram_redirect_uri", null);
            String client_id = appId;

            // Both meta-data entries and the app id must be present. Otherwise no dialog is shown
            // and the callback reports failure, as it does when an exception is caught below.
            if( authorize_url != null && redirect_uri != null && client_id != null ){
                HashMap<String, String> params = new HashMap<>();
                params.put(FennolorInstagramLoginDialog.BASE_URL, authorize_url);
                params.put(FennolorInstagramLoginDialog.REDIRECT_URI, redirect_uri);
                params.put(FennolorInstagramLoginDialog.CLIENT_ID, client_id);

                FennolorInstagramLoginDialog dialog = new FennolorInstagramLoginDialog(_activity, params, new FennolorInstagramTokenInterface() {
                    @Override
                    public void onTokenReceived(String token) {
                        if( token != null ){
                            // On success the token goes in the second argument and the other three
                            // are empty strings.
                            mLoginCallBack.onSuccess("", token,"","");
                        }else{
                            mLoginCallBack.onFailed("instagram login error!");
                        }
                    }
                });
                dialog.setCancelable(true);
                dialog.show();
            }else{
                mLoginCallBack.onFailed("instagram login error!");
            }
        }catch ( Exception e ){
            Log.w("", "", e);
            mLoginCallBack.onFailed("instagram login error!");
        }
    }

    @Override
    public void onActivityResult(Activity _activity, int requestCode, int resultCode, Intent _data){
        super.onActivityResult(_activity, requestCode, resultCode, _data);
    }

    /**
     * 获取meta-data数据
     * @param context
     * @param key
     * @param defval
     * @return
     */
    private static String getMetaDataStringApplication(Context context, String key, String defval) {
        // Returns the named string from the application's manifest meta-data, or defval when there
        // is no meta-data, the key is absent or the package lookup fails.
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


    @Override
    public int getType(){
        return ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM;
    }

    /**
     * No version is reported for this platform; an empty string is returned.
     */
    public static String getVersion() {
        return "";
    }

    /**
     * Sharing is not handled: the method returns without calling _callback.
     */
    @Override
    public void share(Activity _activity, ZLThirdSDKShareInfo _info, ZLThirdSDKShareCallback _callback){
    }
}
