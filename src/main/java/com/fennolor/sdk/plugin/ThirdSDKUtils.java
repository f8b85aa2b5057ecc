/*
 * Routes game requests for third-party login, logout, sharing and custom actions to the
 * ZLThirdParty singleton. Each request is keyed by an integer platform id that getPlatformType
 * derives from a platform name. Most public entry points resolve the id, return early on 0, and,
 * if ZLThirdParty reports the platform as not yet initialised, call init first and continue from
 * its success callback. Login results go to FennoLorSDK.mZLThirdLoginCallBack in stand-alone mode
 * and through FennoLorSDK.checkSignature otherwise, with loading and error dialogs shown through
 * FennoLorSDK. Share outcomes reach the game only through FennoLorSDK.mShareListener, while logout
 * results are only logged.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.fennolor.log.ZLLog;
import com.fennolor.sdk.http.ZLTimeCallbackListener;
import com.fennolor.sdk.util.AccountType;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.TimerUtil;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKConstant;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.sharesdk.ZLThirdSDKFacebookShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKInitCallBack;
import com.fennolor.sharesdk.ZLThirdSDKLineShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKLoginCallback;
import com.fennolor.sharesdk.ZLThirdSDKLogoutCallback;
import com.fennolor.sharesdk.ZLThirdSDKShareCallback;
import com.fennolor.sharesdk.ZLThirdSDKTwitterShareInfo;
import com.fennolor.sharesdk.ZLThirdSDKVKShareInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方库调用统一方法类
 */
public class ThirdSDKUtils {
    /**
     * TAG is joined straight onto messages with no separator, while TAG_HEAD ends with a space for
     * the same use.
     */
    private static final String TAG = "ThirdSDKUtils";
    private static final String TAG_HEAD = "ThirdSDKUtils ";

    // 第三方平台字符串标识
    public static String PLATFORM_QQ = "qq";
    /**
     * getPlatformType matches these names with String.equals, so matching is exact and
     * case-sensitive. isNotShowLoading also uses the facebook, twitter, vk and line names to skip
     * the login loading dialog, and isLoginWithCode uses the wechat name alone to select
     * code-based login.
     */
    public static String PLATFORM_WB = "weibo";
    public static String PLATFORM_WX = "wechat";
    public static String PLATFORM_FB = "facebook";
    public static String PLATFORM_GP = "googleplay";
    public static String PLATFORM_VK = "vk";
    public static String PLATFORM_LINE = "line";
    public static String PLATFORM_GPG = "googleplaygames";
    public static String PLATFORM_INSTAGRAM = "instagram";
    public static String PLATFORM_TWITTER = "twitter";
    public static String PLATFORM_ZL = "zalmemex";
    public static String PLATFORM_KAKAO = "kakao";

    public static String BUNDLE_APPID = "bundle_appid";
    public static String BUNDLE_APPKEY = "bundle_appkey";

    /**
     * 根据平台名称登录对应的第三方平台,非单机模式下登录成功后,会调用sdk的checkSignature方法
     * @param platformname 平台名称
     */
    public static void thirdLogin(final Activity activity, final String platformname) {
        LogUtil.LogE("third Login " + platformname);
        // 0 means the name is not mapped. This includes null and "zalmemex", which has a constant
        // but no id.
        final int platformtype = getPlatformType(platformname);
        LogUtil.LogE("third Login " + platformname + ", platform id:" + platformtype);
        // Nothing is reported to the game or shown to the user on this path; the unknown name is
        // only logged.
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        // Computed once here, so the direct path and the init-success path pass doLoginImpl the
        // same flag.
        final boolean usecode = isLoginWithCode(platformname);

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            // 已初始化就不需要再初始化
            LogUtil.LogE(platformname + " has initted");
            doLoginImpl(activity, platformtype, platformname, usecode);
        } else {
            // 未初始化时先初始化,成功后再登录
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogI(TAG_HEAD + msg);
                    // runOnUiThread runs the task at once if already on the UI thread and posts it
                    // otherwise. This ensures that doLoginImpl, which can show a loading dialog,
                    // runs on the UI thread whichever thread ZLThirdParty uses for this callback.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doLoginImpl(activity, platformtype, platformname, usecode);
                        }
                    });
                }

                @Override
                public void onFailed(String msg) {
                    // Init failure is reported as a failed login: to the game callback in
                    // stand-alone mode, otherwise with the login error dialog.
                    LogUtil.LogI(TAG_HEAD + msg);
                    if (FennoLorSDK.isSdkStandAlone()) {
                        if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                            // If the stand-alone callback is null, the init failure is dropped
                            // after logging.
                            FennoLorSDK.mZLThirdLoginCallBack.onFail(platformname, msg);
                        }
                    } else {
                        FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_error"), " errorMsg: " + msg, null);
                    }
                }
            });
        }
    }

    /**
     * 根据平台名称登出对应的第三方平台
     *
     * @param platformName
     */
    public static void thirdLogOutWithPlatformName(final Activity activity, String platformName) {
        // Same flow as thirdLogOut, except that the id comes from a name. An unknown name,
        // including null, gives 0 and returns before any init.
        final int platformtype = getPlatformType(platformName);
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            // 已初始化就不需要再初始化
            LogUtil.LogE(TAG + platformtype + " has initted");
            doLogOutImpl(activity, platformtype);
        } else {
            // 未初始化时先初始化,成功后再登出
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogE(TAG + "init success " + msg);
                    // Unlike the login path, doLogOutImpl is called straight from the init
                    // callback, on whatever thread ZLThirdParty uses for it, with no
                    // runOnUiThread.
                    doLogOutImpl(activity, platformtype);
                }

                @Override
                public void onFailed(String msg) {
                    // A failed init ends the logout with only these two log lines; logout is not
                    // attempted and nothing reaches the game.
                    LogUtil.LogE(TAG + "init fail " + msg);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * 根据平台id登出对应的第三方平台
     *
     */
    public static void thirdLogOut(final Activity activity, final int platformtype) {
        // Takes an id directly, for example one from getPlatformTypeWithUserType. Any non-zero
        // value is passed on to ZLThirdParty without being compared with the known ids.
        LogUtil.LogE(TAG + "third LogOut platform id:" + platformtype);
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return;
        }

        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            // 已初始化就不需要再初始化
            LogUtil.LogE(TAG + platformtype + " has initted");
            doLogOutImpl(activity, platformtype);
        } else {
            // 未初始化时先初始化,成功后再登出
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    LogUtil.LogE(TAG + "init success " + msg);
                    doLogOutImpl(activity, platformtype);
                }

                @Override
                public void onFailed(String msg) {
                    LogUtil.LogE(TAG + "init fail " + msg);
                    LogUtil.LogI(TAG_HEAD + msg);
                }
            });
        }
    }

    /**
     * 根据app分享功能来调用第三方库分享功能
     *
     * @param activity     当前activity
     * @param shareParams  SDK分享传递进来的参数列表
     * @param platformName 平台名称
     * @param type         分享内容类型
     */
    public static void shareGameWithType(final Activity activity, final Map<String, String> shareParams, String platformName, final int type) {
        // A name with a non-zero id can still fail later. For example, "qq" gives
        // PLATFORM_TYPE_QQ, passes this check and init, and is then rejected in doShareWithType
        // with code -1.
        final int platformtype = getPlatformType(platformName); //平台id
        if (platformtype == 0) {
            // Share results reach the game only through FennoLorSDK.mShareListener: 0 success, 1
            // cancel, -1 error, -2 app not installed. The listener must be set before any share
            // call.
            ZLLog.getInstance().w("11000002", "{platform=" + platformName + "}");
            LogUtil.LogE("type name error");
            FennoLorSDK.mShareListener.onResponse(-1, "none", "share platform type is error");
            return;
        }
        // When already initialised, the share runs synchronously on the calling thread. Otherwise
        // it runs from the init success callback on ZLThirdParty's thread, with no runOnUiThread.
        if (ZLThirdParty.getInstance().isInitted(platformtype)) {
            // 已初始化就不需要再初始化
            doShareWithType(activity, shareParams, platformtype, type);
        } else {
            // 未初始化时先初始化,成功后再分享
            ZLLog.getInstance().i("11000003", "");
            ZLThirdParty.getInstance().init(activity, platformtype, new ZLThirdSDKInitCallBack() {
                @Override
                public void onSuccess(String msg) {
                    ZLLog.getInstance().i("11000005", "");
                    LogUtil.LogI(TAG_HEAD + msg);
                    doShareWithType(activity, shareParams, platformtype, type);
                }

                @Override
                public void onFailed(String msg) {
                    ZLLog.getInstance().w("11000004", "{msg=" + msg + "}");
                    LogUtil.LogI(TAG_HEAD + msg);
                    // The platform label is "none" because the platform-specific share code never
                    // ran.
                    FennoLorSDK.mShareListener.onResponse(-1, "none", "share platform init error");
                }
            });
        }
    }

    /**
     * 调用第三方平台的自定义功能
     *
     * @param activity     当前activity
     * @param platformName 平台名称
     * @param actionName 功能名称
     */
    public static String customAction(Activity activity, String platformName, String actionName, Map<String, String> params, ZLThirdSDKCustomActionCallback thirdSDKCustomActionCallback) {
        LogUtil.LogE(TAG + "customAction platformName: " + platformName + " functionName: " + actionName);
        // An unknown name returns null after logging, and thirdSDKCustomActionCallback is not
        // called.
        int platformtype = getPlatformType(platformName); //平台id
        if (platformtype == 0) {
            LogUtil.LogE("type name error");
            return null;
        }

        // Dispatched without the isInitted check or init call that login, logout and share make.
        // The outcome reaches the caller only through the supplied callback, and null is returned
        // here as on the unknown-name path.
        ZLThirdParty.getInstance().customAction(activity, platformtype, actionName, params, thirdSDKCustomActionCallback);
        return null;
    }

    /**
     * 登出方法实现
     *
     * @param activity
     * @param platformtype
     */
    private static void doLogOutImpl(final Activity activity, final int platformtype) {
        // 登出
        ZLThirdParty.getInstance().logout(activity, platformtype, new ZLThirdSDKLogoutCallback() {
            // Both outcomes are only logged. No completion signal reaches the game or FennoLorSDK
            // from either logout method.
            @Override
            public void onSuccess(String msg) {
                LogUtil.LogE(TAG + "logout onSuccess platformtype:" + platformtype + " msg:" + msg);
            }

            @Override
            public void onFailed(String msg) {
                LogUtil.LogE(TAG + "logout failed platformtype:" + platformtype);
            }
        });
    }

    /**
     * 登录方法实现
     *
     * @param activity
     * @param platformtype      平台id
     * @param platfrom_name     平台名称
     * @param usecode           是否是使用code方式
     */
    private static void doLoginImpl(final Activity activity, final int platformtype, final String platfrom_name, final boolean usecode) {
        // 登录第三方
        if (!isNotShowLoading(platfrom_name)) {
            // Skipped for facebook, twitter, vk and line. For any other name, the dialog stays up
            // until one of the three login callbacks below calls closeDailog.
            FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_msg_loading"));
        }
        LogUtil.LogD("third login start, platfrom_name = " + platfrom_name);
        ZLLog.getInstance().d("20000004", "{platform=" + platformtype + "}");
        ZLThirdParty.getInstance().login(activity, platformtype, new ZLThirdSDKLoginCallback() {
            @Override
            public void onSuccess(final String idOrOpenId, final String tokenOrCode, String extraOrNull, String msg) {
                // closeDailog runs first in every outcome, including for platforms where no
                // loading dialog was shown.
                FennoLorSDK.closeDailog();
                ZLLog.getInstance().d("20000006", "{platform=" + platformtype + "}");
                LogUtil.LogD("third login onSuccess, platfrom_name = " + platfrom_name);
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onSuccess, platfrom_name = " + platfrom_name);
                    if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                        // These four keys are what the stand-alone login callback receives. extra
                        // may hold null, which HashMap accepts as a value.
                        HashMap<String, String> map = new HashMap<>();
                        map.put("thirdUserId", idOrOpenId);
                        map.put("thirdToken", tokenOrCode);
                        map.put("extra", extraOrNull);
                        map.put("msg", msg);
                        FennoLorSDK.mZLThirdLoginCallBack.onSuccess(map);
                        LogUtil.LogI(TAG + "Login success platform = " + platfrom_name
                                + " thirdUserId = " + idOrOpenId + " extra = " + extraOrNull + " msg = " + msg);
                    }
                } else {
                    LogUtil.LogE("third login success, userId=" + idOrOpenId);
                    // new Handler() binds to the Looper of the thread running this callback, so
                    // checkSignature runs on that thread 100 ms after this callback returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // In code mode (wechat only), the platform's second value is a code:
                            // it goes in the first argument slot and the second is empty. For
                            // example, wechat gives (activity, code, "", "wechat"), while facebook
                            // gives (activity, id, token, "facebook").
                            if (usecode) {
                                FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, tokenOrCode, "", platfrom_name));
                            } else {
                                FennoLorSDK.checkSignature(new ThirdSDKGetSignCallbackListener(activity, idOrOpenId, tokenOrCode, platfrom_name));
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onFailed(String msg) {
                FennoLorSDK.closeDailog();
                ZLLog.getInstance().d("20000005", "{msg=" + msg + "}");
                LogUtil.LogD("third login onFailed, platfrom_name = " + platfrom_name);
                // In stand-alone mode the platform message goes to onFail. Otherwise the login
                // error dialog shows it after the " errorMsg: " prefix.
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onFailed, platfrom_name = " + platfrom_name);
                    if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                        FennoLorSDK.mZLThirdLoginCallBack.onFail(platfrom_name, msg);
                        LogUtil.LogI(TAG + "Login failed platform = " + platfrom_name + " msg = " + msg);
                    }
                } else {
                    FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_error"), " errorMsg: "+msg, null);
                    LogUtil.LogI(TAG_HEAD + msg);
                }

            }

            @Override
            public void onCancel() {
                FennoLorSDK.closeDailog();
                LogUtil.LogD("third login onCancel, platfrom_name = " + platfrom_name);
                // In stand-alone mode a cancel reaches the game as onFail with a fixed text, so
                // only that text tells it apart from a failure. Outside stand-alone mode a
                // separate cancel resource string is shown instead of the error one.
                if (FennoLorSDK.isSdkStandAlone()) {
                    LogUtil.LogD("third login sa onCancel, platfrom_name = " + platfrom_name);
                    if (FennoLorSDK.mZLThirdLoginCallBack != null) {
                        FennoLorSDK.mZLThirdLoginCallBack.onFail(platfrom_name, "user cancel login!");
                        LogUtil.LogI(TAG + "Login failed platform = " + platfrom_name + " msg = " + "user cancel login!");
                    }
                } else {
                    FennoLorSDK.showDailogError(activity, FennoLorSDK.getResourceString("error_msg_login_cancel"), "", null);
                    LogUtil.LogI(TAG_HEAD + "user cancel");
                }
            }
        });

    }

    /**
     * 分享功能实现
     *
     * @param activity
     * @param shareParams
     * @param platformtype
     * @param type
     */
    private static void doShareWithType(final Activity activity, final Map<String, String> shareParams, final int platformtype, final int type) {
        // Only facebook, vk, twitter and line have share implementations. Every other id falls to
        // the else branch and reports -1, including ids used for login such as wechat or
        // googleplay.
        if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_FB) { // 分享到FB
            doShareAppToFacebook(activity, shareParams, type);
        } else if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_VK) {
            doShareAppToVK(activity, shareParams, type);
        } else if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER) {
            doShareAppToTwitter(activity, shareParams, type);
        } else if (platformtype == ZLThirdSDKConstant.PLATFORM_TYPE_LINE) {
            doShareAppToLine(activity, shareParams, type);
        } else {
            ZLLog.getInstance().w("11000002", "{platform=" + platformtype + "}");
            LogUtil.LogE("platform error!");
            FennoLorSDK.mShareListener.onResponse(-1, "none", "share platform is unsupported share");
        }
    }

    /**
     * 分享帖子到line
     *
     * @param activity
     * @param shareParams
     * @param shareType
     */
    private static void doShareAppToLine(final Activity activity, final Map<String, String> shareParams, final int shareType) {
        // A missing key gives null from Map.get, and that null is passed to the builder unchanged.
        // Each branch sets only the one field its content type needs.
        String imagePath = shareParams.get("imagePath");
        String videoPath = shareParams.get("videoPath");
        String desp = shareParams.get("description");

        ZLThirdSDKLineShareInfo.Builder shareLineBuilder = new ZLThirdSDKLineShareInfo.Builder();
        ZLThirdSDKLineShareInfo shareLineInfo;
        // Any shareType other than IMAGE or VIDEO, including IMG_TEXT, is shared as plain text
        // built from the description.
        if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE) {
            shareLineInfo = shareLineBuilder.setContext(activity).setImagePath(imagePath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE).create();
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO) {
            shareLineInfo = shareLineBuilder.setContext(activity).setVideoPath(videoPath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO).create();
        } else {
            shareLineInfo = shareLineBuilder.setContext(activity).setText(desp).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT).create();
        }
        // Success and cancel report fixed texts with codes 0 and 1. Failure goes through
        // handleFailedMsg, which picks code -1 or -2 from the message text.
        ZLThirdParty.getInstance().share(activity, shareLineInfo, new ZLThirdSDKShareCallback() {
            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000007", "");
                LogUtil.LogI("line share success:" + msg);
                FennoLorSDK.mShareListener.onResponse(0, "line", "line share success");
            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000006", "{msg=" + msg + "}");
                LogUtil.LogE("line share failed:" + msg);
                handleFailedMsg(activity, msg, "line");
            }

            @Override
            public void onCancel() {
                LogUtil.LogI("line share canceled");
                FennoLorSDK.mShareListener.onResponse(1, "line", "line share cancel");
            }
        });
    }

    /**
     * 分享帖子到twitter
     *
     * @param activity
     * @param shareParams
     * @param shareType
     */
    private static void doShareAppToTwitter(final Activity activity, final Map<String, String> shareParams, int  shareType) {
        String imagePath = shareParams.get("imagePath");
        String videoPath = shareParams.get("videoPath");
        String desp = shareParams.get("description");

        ZLThirdSDKTwitterShareInfo.Builder shareTwitterBuilder = new ZLThirdSDKTwitterShareInfo.Builder();
        ZLThirdSDKTwitterShareInfo shareTwitterInfo;
        // Handles four cases. IMAGE and VIDEO each send their path. IMG_TEXT sends the description
        // together with the imagePath value. Any other type is sent as plain text.
        if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE) {
            shareTwitterInfo = shareTwitterBuilder.setContext(activity).setImagePath(imagePath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE).create();
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO) {
            shareTwitterInfo = shareTwitterBuilder.setContext(activity).setVideoPath(videoPath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO).create();
        }
        else if(shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT){
            shareTwitterInfo = shareTwitterBuilder.setContext(activity).setText(desp).setVideoPath(imagePath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT).create();
        }
        else {
            shareTwitterInfo = shareTwitterBuilder.setContext(activity).setText(desp).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT).create();
        }
        ZLThirdParty.getInstance().share(activity, shareTwitterInfo, new ZLThirdSDKShareCallback() {
            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000009", "");
                LogUtil.LogI("twitter share success:" + msg);
                FennoLorSDK.mShareListener.onResponse(0, "twitter", "twitter share success");
            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000008", "{msg=" + msg + "}");
                LogUtil.LogE("twitter share failed:" + msg);
                handleFailedMsg(activity, msg, "twitter");
            }

            @Override
            public void onCancel() {
                LogUtil.LogI("twitter share canceled");
                FennoLorSDK.mShareListener.onResponse(1, "twitter", "twitter share cancel");
            }
        });
    }

    /**
     * Reads a different key set from the other platforms: imageUrl instead of imagePath, plus
     * title and targetUrl. IMAGE and VIDEO need their source key and report -1 before any SDK call
     * if it is null. Every other type, IMG_TEXT and TEXT included, becomes
     * SHARE_CONTENT_TYPE_DEFAULT.
     */
    private static void doShareAppToFacebook(final Activity activity, final Map<String, String> shareParams, final int shareType) {
        String imageUrl = shareParams.get("imageUrl");
        String title = shareParams.get("title");
        String desp = shareParams.get("description");
        String targetUrl = shareParams.get("targetUrl");
        String videoPath = shareParams.get("videoPath");

        ZLThirdSDKFacebookShareInfo.Builder shareFbBuilder = new ZLThirdSDKFacebookShareInfo.Builder();

        int contentType;
        if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE) {
            if (imageUrl == null) {   //判断图片路径是否存在
                ZLLog.getInstance().w("11000010", "");
                LogUtil.LogE("image url null");
                FennoLorSDK.mShareListener.onResponse(-1, "facebook", "facebook image share image url is null");
                return;
            }
            contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE;
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO) {
            if (videoPath == null) {
                ZLLog.getInstance().w("11000011", "");
                LogUtil.LogE("video path null");
                FennoLorSDK.mShareListener.onResponse(-1, "facebook", "facebook video share video path is null");
                return;
            }
            contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO;
        } else {
            contentType = ZLThirdSDKConstant.SHARE_CONTENT_TYPE_DEFAULT;
        }
        // Every field is set whatever the content type, so nulls from absent keys also reach the
        // builder for fields that type does not use.
        ZLThirdSDKFacebookShareInfo shareFbInfo = shareFbBuilder
                .setActivityContent(activity)
                .setTitle(title)
                .setContentType(contentType)
                .setDescription(desp)
                .setImageuri(imageUrl)
                .setVideoLocalUri(videoPath)
                .setTargetUrl(targetUrl)
                .create();
        ZLThirdParty.getInstance().share(activity, shareFbInfo, new ZLThirdSDKShareCallback() {
            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000014", "");
                LogUtil.LogI("fb share img success:" + msg);
                // Unlike the other platforms, success forwards the SDK's own message instead of a
                // fixed text.
                FennoLorSDK.mShareListener.onResponse(0, "facebook", msg);
            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000013", "{msg=" + msg + "}");
                LogUtil.LogE("fb share img failed:" + msg);
                handleFailedMsg(activity, msg, "facebook");
            }

            @Override
            public void onCancel() {
                LogUtil.LogI("fb share img canceled");
                FennoLorSDK.mShareListener.onResponse(1, "facebook", "facebook share cancel");
            }
        });
    }

    /**
     * IMG_TEXT is tested first and sends the description together with imagePath. IMAGE, VIDEO and
     * the plain-text fallback take the same keys as the line share.
     */
    private static void doShareAppToVK(final Activity activity, final Map<String, String> shareParams, final int shareType) {
        String imagePath = shareParams.get("imagePath");
        String videoPath = shareParams.get("videoPath");
        String desp = shareParams.get("description");

        ZLThirdSDKVKShareInfo.Builder shareVKBuilder = new ZLThirdSDKVKShareInfo.Builder();
        ZLThirdSDKVKShareInfo shareVKInfo;
        if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT) {
            shareVKInfo = shareVKBuilder.setContext(activity).setText(desp).setImagePath(imagePath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMG_TEXT).create();
        }
        else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE) {
            shareVKInfo = shareVKBuilder.setContext(activity).setImagePath(imagePath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_IMAGE).create();
        } else if (shareType == ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO) {
            shareVKInfo = shareVKBuilder.setContext(activity).setVideoPath(videoPath).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_VIDEO).create();
        } else {
            shareVKInfo = shareVKBuilder.setContext(activity).setText(desp).setContentType(ZLThirdSDKConstant.SHARE_CONTENT_TYPE_TEXT).create();
        }
        ZLThirdParty.getInstance().share(activity, shareVKInfo, new ZLThirdSDKShareCallback() {
            @Override
            public void onSuccess(String msg) {
                ZLLog.getInstance().i("11000015", "");
                LogUtil.LogI("vk share success:" + msg);
                FennoLorSDK.mShareListener.onResponse(0, "vk", "vk share success");
            }

            @Override
            public void onFailed(String msg) {
                ZLLog.getInstance().w("11000016", "{msg=" + msg + "}");
                LogUtil.LogE("vk share failed:" + msg);
                handleFailedMsg(activity, msg, "vk");
            }

            @Override
            public void onCancel() {
                // Of the four platforms, only vk writes a ZLLog entry on cancel; the others only
                // write to LogUtil.
                ZLLog.getInstance().i("11000017", "");
                LogUtil.LogI("vk share canceled");
                FennoLorSDK.mShareListener.onResponse(1, "vk", "vk share cancel");
            }
        });
    }

    /**
     * 处理出错信息
     *
     * @param activity
     * @param msg
     * @param platform 平台名称
     */
    private static void handleFailedMsg(Activity activity, String msg, final String platform) {
        // The choice rests only on the failure text containing "not installed". For example, "line
        // not installed" gives the dialog and code -2, while "network error" gives code -1 with no
        // dialog. msg must be non-null, since contains is called on it.
        if (msg.contains("not installed")) {
            final Dialog dialog = new Dialog(activity);
            // Both resources are looked up by name in the app package at runtime. getIdentifier
            // returns 0 for an absent name, and loading resource id 0 through getColor or
            // setText(int) throws Resources.NotFoundException.
            int color = activity.getResources().getColor(activity.getResources().getIdentifier("zl_sdk_transparent", "color", activity.getPackageName()));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));

            TextView textView = new TextView(activity);
            textView.setPadding(50, 20, 50, 20);
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setText(activity.getResources().getIdentifier("error_share_third_platform_not_installed", "string", activity.getPackageName()));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(Color.WHITE);
            // requestWindowFeature has to come before setContentView; Android throws if a window
            // feature is requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(textView);
            dialog.setCanceledOnTouchOutside(true);// 触摸外面可以关闭
            dialog.setCancelable(true);   //通过返回键关闭

            //定时器显示dialog
            TimerUtil.stopTimer();
            // The dialog is not shown directly. It is shown from the timer's start callback and
            // dismissed from its stop callback, so it lives as long as TimerUtil's timer started
            // with 1.0f and 1.0f. The game gets its -2 response as soon as startTimer returns, not
            // when the dialog goes away.
            TimerUtil.startTimer(1.0f, 1.0f, new ZLTimeCallbackListener() {
                @Override
                public void onStartTimer() {
                    dialog.show();
                }

                @Override
                public void onStopTimer() {
                    dialog.dismiss();
                }

                @Override
                public void onPerTimeChange() {

                }
            });

            //弹框后需要给游戏一个弹框后的响应回调
            FennoLorSDK.mShareListener.onResponse(-2, platform, msg);
        } else {
            // Any other failure text reaches the game unchanged, with code -1.
            FennoLorSDK.mShareListener.onResponse(-1, platform, msg);
        }
    }

    /**
     * 根据用户类型判断平台
     *
     * @param userType 用户类型
     * @return 平台id,不支持时返回0
     */
    public static int getPlatformTypeWithUserType(int userType) {
        // Only the facebook, google and vk account types map to an id. Any other user type yields
        // 0, which thirdLogOut logs and ignores.
        if (AccountType.facebook_showtype == userType) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
        } else if (AccountType.google_showtype == userType) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_GP;
        } else if (AccountType.vk_showtype == userType) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
        }
        return 0;
    }

    /**
     * 根据平台名称获取平台id
     *
     * @param platformName 平台名称
     * @return 平台id,未知时返回0
     */
    public static int getPlatformType(String platformName) {
        // Calling equals on the constant, not on the argument, lets a null name return 0 instead
        // of throwing. Matching is case-sensitive, so "Facebook" also yields 0. "googleplay" and
        // "googleplaygames" map to different ids.
        if (PLATFORM_QQ.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_QQ;
        } else if (PLATFORM_WB.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_WB;
        } else if (PLATFORM_WX.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_WX;
        } else if (PLATFORM_FB.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_FB;
        } else if (PLATFORM_GP.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_GP;
        } else if (PLATFORM_GPG.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_GPG;
        } else if (PLATFORM_VK.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_VK;
        } else if (PLATFORM_LINE.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_LINE;
        } else if (PLATFORM_INSTAGRAM.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM;
        } else if (PLATFORM_TWITTER.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER;
        } else if ( PLATFORM_KAKAO.equals(platformName)) {
            return ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO;
        }
        return 0;
    }

    /**
     * Decides which login values doLoginImpl hands to checkSignature; only the exact name "wechat"
     * selects the code form.
     */
    private static boolean isLoginWithCode(String platform_name) {
        boolean usecode = false;
        if (PLATFORM_WX.equals(platform_name)) {
            //微信使用的是Oauth
            usecode = true;
        }
        return usecode;
    }

    /**
     * Lists the names for which doLoginImpl shows no loading dialog; their login callbacks still
     * call closeDailog.
     */
    private static boolean isNotShowLoading(String platform_name) {
        return PLATFORM_FB.equals(platform_name)
                || PLATFORM_TWITTER.equals(platform_name)
                || PLATFORM_VK.equals(platform_name)
                || PLATFORM_LINE.equals(platform_name);
    }

    /**
     * 初始化第三方接口
     * @param activity
     * @param platformname  平台名称
     *
     */
    public static void initThirdSDK(final Activity activity, final String platformname) {
        ZLLog.getInstance().i("10000010", "{platformname=" + platformname + "}");
        // Unlike the other entry points, init is called without an isInitted check or an early
        // return on 0.
        int platformType = getPlatformType(platformname);
        // Both outcomes are only logged, so the caller gets no signal of whether init succeeded.
        // Later login and share calls re-check isInitted on their own.
        ZLThirdParty.getInstance().init(activity, platformType, new ZLThirdSDKInitCallBack() {
            @Override
            public void onSuccess(String message) {
                ZLLog.getInstance().i("10000012", "{platformname=" + platformname + "}");
                LogUtil.LogI(TAG_HEAD + message);
            }

            @Override
            public void onFailed(String message) {
                ZLLog.getInstance().w("10000011", "{platformname=" + platformname + ",msg" + message + "}");
                LogUtil.LogI(TAG_HEAD + message);
            }
        });
    }
}
