/*
 * Routes login, share, logout, custom actions and activity lifecycle events to one handler object
 * per third-party platform, held in a single process-wide instance. Handlers live in a map keyed
 * by platform code. Only init and customAction create and register a missing handler, through
 * createThirdSDK on the activity's UI thread. Login, share, logout and getUserInfo use only
 * handlers already registered, and otherwise log and drop the call; share also reports the failure
 * to its callback. Every lifecycle callback is passed on to all registered handlers.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fennolor.sharesdk.utils.ConfigUtil;
import com.fennolor.sharesdk.utils.dataProvider.ZLThirdAppDataProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/*
 * 三方平台管理类,单例对象
 */

public class ZLThirdParty implements ZLThirdSDKLifeCircleInterface {
    private static final String TAG_HEAD = "ZLThirdParty ";

    /**
     * Declared volatile so that the double-checked locking in getInstance hands other threads a
     * fully constructed instance, not one whose fields may still be unset.
     */
    private static volatile ZLThirdParty mThis = null;

    /**
     * Keyed by PLATFORM_TYPE_* values. Entries are added only by init and customAction, on the UI
     * thread, and are never removed; the calling threads read them.
     */
    private Map<Integer, ZLThirdSDKBase> m_ThirdSDKMap = new ConcurrentHashMap<Integer, ZLThirdSDKBase>();
    /**
     * Per-platform string extras, read by getExtDataWithKey. It is a plain HashMap, unlike the
     * concurrent handler map above.
     */
    private Map<Integer, Map<String,String>> m_ThirdSDKExtInfoMap = new HashMap<Integer, Map<String,String>>();

    /**
     * Stored by setCutomActionCallback. customAction uses the callback passed to each call instead
     * of this field.
     */
    private ZLThirdSDKCustomActionCallback m_CutomActionCallback = null;

    public static ZLThirdParty getInstance() {
        // The first check skips the lock once the instance exists. The second check, made inside
        // the lock, stops two threads that both saw null from each building an instance.
        if (mThis == null) {
            synchronized (ZLThirdParty.class) {
                if (mThis == null) {
                    mThis = new ZLThirdParty();
                }
            }
        }
        return mThis;
    }

    public ZLThirdSDKBase getThirdSDK(int platform) {
        return m_ThirdSDKMap.get(platform);
    }

    public boolean isInitted(int platform) {
        // An unregistered platform reports false instead of failing. A registered handler whose
        // init is still pending reports its own state.
        if (m_ThirdSDKMap.get(platform) == null)
            return false;
        return m_ThirdSDKMap.get(platform).isInitted();
    }

    /**
     * 初始化
     * @param platform 三方SDK平台
     */
    public void init(Activity activity, final int platform,
                     ZLThirdSDKInitCallBack callback) {
        // Values configured in resources take priority over the data provider.
        String appid = ConfigUtil.getAppIdFromRes(activity, platform);
        String appkey = ConfigUtil.getAppKeyFromRes(activity, platform);
        // The provider is asked only when both values are empty. For example, with an app id of
        // "123" in resources and no key, the provider is skipped and init receives "123" with an
        // empty or null key.
        if(TextUtils.isEmpty(appid) && TextUtils.isEmpty(appkey)){
            //获取三方SDK所需的AppId AppKey
            Bundle bundle = ZLThirdAppDataProvider.getAppData(activity, platform);
            // On a missing bundle the method returns without ever calling the callback.
            if(bundle == null){
                ZLThirdLogUtil.logE(TAG_HEAD+"init: load app data error");
                return ;
            }
            appid = bundle.getString(ZLThirdAppDataProvider.BUNDLE_APPID);
            appkey = bundle.getString(ZLThirdAppDataProvider.BUNDLE_APPKEY);
        }
        init(activity, appid, appkey, platform,callback);
    }

    /**
     * Static, so it works before any init. Only the GPG lookup needs the context, and any code
     * without a case, such as PLATFORM_TYPE_QQ, gives an empty string.
     */
    public static String getVersion(Context context, int platform) {
        switch (platform) {
            case ZLThirdSDKConstant.PLATFORM_TYPE_FB:
                return ZLThirdSDKFacebook.getVersion();
            case ZLThirdSDKConstant.PLATFORM_TYPE_GP:
                return ZLThirdSDKGoogle.getVersion();
            case ZLThirdSDKConstant.PLATFORM_TYPE_VK:
                return ZLThirdSDKVK.getVersion();
            case ZLThirdSDKConstant.PLATFORM_TYPE_LINE:
                return ZLThirdSDKLine.getVersion();
            case ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM:
                return ZLThirdSDKInstagram.getVersion();
            case ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER:
                return ZLThirdSDKTwitter.getVersion();
            case ZLThirdSDKConstant.PLATFORM_TYPE_GPG:
                return ZLThirdSDKGoogleGame.getVersion(context);
            case ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO:
                return ZLThirdSDKKaKao.getVersion();
            default:
                return "";
        }
    }

    /**
     * Returns an empty string for an unknown platform, an empty map or an absent key. A key that
     * is present but mapped to null gives back null.
     */
    public String getExtDataWithKey(int platform, String extkey) {
        Map<String,String> extMap = m_ThirdSDKExtInfoMap.get(platform);
        if (extMap != null && extMap.size() > 0 && extMap.containsKey(extkey)) {
            return extMap.get(extkey);
        }
        return "";
    }

    public void init(final Activity activity, final String appid, final String appkey,
                     final int platform, final ZLThirdSDKInitCallBack callback) {
        ZLThirdLogUtil.logE(TAG_HEAD+"ThirdParty init");
        // For a registered handler nothing is posted to the UI thread. An initialised one gets
        // onSuccess("already initted") at once, and one not yet initialised reruns its init on the
        // caller's thread.
        if(m_ThirdSDKMap.containsKey(platform)){
            if(m_ThirdSDKMap.get(platform).isInitted()){
                ZLThirdLogUtil.logE(TAG_HEAD+"type:" + platform + " has initted");
                callback.onSuccess("already initted");
            }else{
                m_ThirdSDKMap.get(platform).init(activity, appid, appkey, callback);
            }
        }else{
            // Activity is checked only on the creation path. A null activity here logs and returns
            // without calling the callback.
            if (activity == null) {
                ZLThirdLogUtil.logE(TAG_HEAD+"init type(" + platform + ") failed : activity is null");
                return;
            }
            // Every put into the map happens inside Runnables on the UI thread, so the containsKey
            // check below runs one at a time. Two racing init calls may both post a Runnable; the
            // second finds the handler already registered.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An earlier call may have registered the platform since: reuse its object.
                    if (m_ThirdSDKMap.containsKey(platform)) {
                        // The recursive call now takes the registered branch above, so it is not
                        // posted again.
                        init(activity, appid, appkey, platform, callback);
                        return;
                    }
                    ZLThirdSDKBase thirdSDK = createThirdSDK(platform);
                    // createThirdSDK gives null for codes it has no case for, such as
                    // PLATFORM_TYPE_WX (1002). That is logged, and the callback is never called.
                    if (thirdSDK != null) {
                        m_ThirdSDKMap.put(platform, thirdSDK);
                        thirdSDK.init(activity, appid, appkey, callback);
                    }else{
                        ZLThirdLogUtil.logE(TAG_HEAD+"init type(" + platform + ") failed");
                    }
                }
            });
        }
    }

    public void login(final Activity activity, final int platform,
                      final ZLThirdSDKLoginCallback callback) {
        // Unlike share, failures here only log; the login callback hears nothing.
        if (activity == null) {
            ZLThirdLogUtil.logE(TAG_HEAD+"login param error");
            return;
        }
        // Registration is enough for login; whether init finished is left to the handler.
        // getUserInfo is the only one that checks isInitted.
        final ZLThirdSDKBase thirdSDK = m_ThirdSDKMap.get(platform);
        if (thirdSDK == null) {
            // 不支持的平台
            ZLThirdLogUtil.logE(TAG_HEAD+"unsupport type or type not init");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thirdSDK.login(activity, callback);
                }
            });
        }
    }

    public void share(final Activity activity,
                      final ZLThirdSDKShareInfo shareinfo, final ZLThirdSDKShareCallback callback){
	    // All three arguments are required. When the callback itself is present, it is told about
	    // the failure.
	    if(activity == null || shareinfo == null || callback == null){
	        ZLThirdLogUtil.logE(TAG_HEAD+"share param error");
            if(callback != null){
                callback.onFailed("third party share param error");
            }
            return ;
        }

		// The platform comes from the share info, not from a separate argument.
		final ZLThirdSDKBase thirdSDK = m_ThirdSDKMap.get(shareinfo.getPlatform());
        if(thirdSDK == null){
            ZLThirdLogUtil.logE(TAG_HEAD+"unsupported type or type not init");
            callback.onFailed("third party unsupported type or type not init");
        }else{
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // share
                    thirdSDK.share(activity, shareinfo,callback);
                }
            });
        }
	}

    public void logout(final Activity activity, final int platform,
                       final ZLThirdSDKLogoutCallback callback) {
        if (activity == null) {
            ZLThirdLogUtil.logE(TAG_HEAD+"logout param error");
            return;
        }
        final ZLThirdSDKBase thirdSDK = m_ThirdSDKMap.get(platform);
        if (thirdSDK == null) {
            // 不支持的平台
            ZLThirdLogUtil.logE(TAG_HEAD+"unsupport type or type not init");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thirdSDK.logout(activity, callback);
                }
            });
        }
    }

    @Deprecated
    public void getUserInfo(final Activity activity, final int platform,
                            final ZLThirdSDKLoginCallback callback) {
        if (activity == null) {
            ZLThirdLogUtil.logE(TAG_HEAD+"getUserInfo param error");
            return;
        }
        final ZLThirdSDKBase thirdSDK = m_ThirdSDKMap.get(platform);
        // Also rejects a registered handler whose init has not finished.
        if (thirdSDK == null || !thirdSDK.isInitted()) {
            // 不支持的平台
            ZLThirdLogUtil.logE(TAG_HEAD+"unsupport type or type not init");
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    thirdSDK.getUserInfo(activity, callback);
                }
            });
        }
    }
	

	public void setTokenExpiredCallback(Activity activity, int platform,
                                        ZLThirdSDKTokenExpiredCallback callback) {
        // PLATFORM_TYPE_ALL (1000) sets the callback on every handler registered so far. Handlers
        // created later do not get it. An unregistered single platform is ignored without any log.
        if(ZLThirdSDKConstant.PLATFORM_TYPE_ALL == platform){
            for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
                ZLThirdSDKBase thirdSdk = entry.getValue();
                if(thirdSdk != null){
                    thirdSdk.setTokenExpiredCallback(callback);
                }
            }
        }else {
            ZLThirdSDKBase thirdSdk = m_ThirdSDKMap.get(platform);
            if(thirdSdk != null){
                thirdSdk.setTokenExpiredCallback(callback);
            }
        }
	}

    public void setCutomActionCallback(Activity activity, ZLThirdSDKCustomActionCallback callback){
        m_CutomActionCallback = callback;
    }
	
	public void customAction(final Activity activity, final int platform, final String action,
            final Map<String,String> args,final ZLThirdSDKCustomActionCallback callback) {
        // A handler that already exists runs the action synchronously on the caller's thread. Only
        // a missing handler goes through UI-thread creation, as in init, and there the activity
        // must not be null.
        final ZLThirdSDKBase thirdSDK = m_ThirdSDKMap.get(platform);
        if (thirdSDK != null) {
            thirdSDK.customAction(activity,action,args,callback);
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An earlier call may have registered the platform since: reuse its object.
                    if (m_ThirdSDKMap.containsKey(platform)) {
                        m_ThirdSDKMap.get(platform).customAction(activity,action,args,callback);
                        return;
                    }
                    ZLThirdSDKBase thirdSDK = createThirdSDK(platform);
                    if (thirdSDK != null) {
                        m_ThirdSDKMap.put(platform, thirdSDK);
                        thirdSDK.customAction(activity,action,args,callback);
                    }else{
                        ZLThirdLogUtil.logE(TAG_HEAD+"customAction type(" + platform + ") failed");
                    }
                }
            });
        }
    }

	private ZLThirdSDKBase createThirdSDK(int platform){
	    ZLThirdSDKBase thirdSDK = null;
        // Eight codes have cases here: 1004, 1005, 1006, 1018, 1012, 1013, 1014 and 1017. Every
        // other code, including PLATFORM_TYPE_ALL, falls to default and yields null.
        switch (platform) {
            case ZLThirdSDKConstant.PLATFORM_TYPE_FB:
                thirdSDK =  new ZLThirdSDKFacebook();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_GP:
                thirdSDK = new ZLThirdSDKGoogle();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_VK:
                thirdSDK = new ZLThirdSDKVK();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_GPG:
                thirdSDK = new ZLThirdSDKGoogleGame();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_LINE:
                thirdSDK = new ZLThirdSDKLine();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM:
                thirdSDK = new ZLThirdSDKInstagram();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER:
                thirdSDK = new ZLThirdSDKTwitter();
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO:
                thirdSDK = new ZLThirdSDKKaKao();
                break;
            default:
                ZLThirdLogUtil.logE(TAG_HEAD+"unsupport type");
                break;
        }
        return  thirdSDK;
    }

    public void ApplicationOnCreate(Application app){
        // Goes to ZLThirdSDKVK's static hook whether or not a VK handler has been registered.
        ZLThirdSDKVK.ApplicationOnCreate(app);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState){
        // Lifecycle events go to every SDK registered so far, including ones whose init has not
        // finished. The order follows the map's iteration and is not defined.
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onCreate(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onStart(Activity activity) {
        // Like onCreate, this reaches only the handlers registered before the event. A handler
        // added later misses earlier lifecycle steps of the current activity.
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onStart(activity);
            }
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onRestart(activity);
            }
        }
    }

    @Override
    public void onResume(Activity activity) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onResume(activity);
            }
        }
    }

    @Override
    public void onPostResume(Activity activity) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onPostResume(activity);
            }
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onNewIntent(activity, intent);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onSaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onPause(activity);
            }
        }
    }

    @Override
    public void onUserLeaveHint(Activity activity) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onUserLeaveHint(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onStop(activity);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Handlers are not removed from the map on destroy. They stay registered and receive
        // events from later activities.
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onDestroy(activity);
            }
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Each result is passed to every handler without filtering by requestCode, so each handler
        // decides which results belong to it.
        for(Map.Entry<Integer,ZLThirdSDKBase> entry :  m_ThirdSDKMap.entrySet()){
            ZLThirdSDKBase thirdSdk = entry.getValue();
            if(thirdSdk != null){
                thirdSdk.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }
}
