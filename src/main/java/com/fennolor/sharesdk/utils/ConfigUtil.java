/*
 * Looks up per-platform app IDs and keys that the host app stores as Android resources, finding
 * them by resource name at run time rather than through generated R fields. getAppIdFromRes and
 * getAppKeyFromRes map a platform constant to a resource name and pass it to one of the two typed
 * lookups. A missing resource becomes an empty string in the string lookup and null in the integer
 * lookup.
 */
package com.fennolor.sharesdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.fennolor.sharesdk.ZLThirdLogUtil;
import com.fennolor.sharesdk.ZLThirdSDKConstant;

public class ConfigUtil {
    /**
     * Returns an empty string both for a platform without a case and for a missing resource, so
     * callers cannot tell those two apart.
     */
    public static String getAppIdFromRes(Context context, int platform) {
        String appId = "";
        switch (platform) {
            case ZLThirdSDKConstant.PLATFORM_TYPE_GP:
                appId = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_GP_APPID_KEYNAME_IN_RES);
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_GPG:
                // GooglePlay 商品字段与 GooglePlay 相同
                appId = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_GPG_APPID_KEYNAME_IN_RES);
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_FB:
                appId = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_FB_APPID_KEYNAME_IN_RES);
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_INSTAGRAM:
                appId = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_INSTAGRAM_APPID_KEYNAME_IN_RES);
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_LINE:
                appId = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_LINE_APPID_KEYNAME_IN_RES);
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_VK:
                // The VK ID is an integer resource turned into its decimal text: a value of
                // 1234567 yields "1234567", and a missing resource leaves the empty default.
                Integer appIdInt = getIntValueFromRes(context, ZLThirdSDKConstant.PLATFORM_VK_APPID_KEYNAME_IN_RES);
                if (appIdInt != null) {
                    appId = appIdInt + "";
                }
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER:
                appId = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_TWITTER_APPID_KEYNAME_IN_RES);
                break;
            default:
                break;
        }
        return appId;
    }

    /**
     * Only Twitter and Kakao have keys here; every other platform gets an empty string.
     */
    public static String getAppKeyFromRes(Context context, int platform) {
        String appKey = "";
        switch (platform) {
            case ZLThirdSDKConstant.PLATFORM_TYPE_TWITTER:
                appKey = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_TWITTER_APPKEY_KEYNAME_IN_RES);
                break;
            case ZLThirdSDKConstant.PLATFORM_TYPE_KAKAO:
                appKey = getStringValueFromRes(context, ZLThirdSDKConstant.PLATFORM_KAKAO_APPKEY_KEYNAME_IN_RES);
                break;
            default:
                break;
        }
        return appKey;
    }

    public static String getStringValueFromRes(Context context, String name) {
        String res = "";
        try {
            // getIdentifier returns 0 when no string resource has this name in the app's package.
            // getString(0) then throws Resources.NotFoundException, which is logged at debug level
            // and leaves the empty default.
            res = context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLThirdLogUtil.logD(e.getMessage());
        }
        return res;
    }

    /**
     * Returns a boxed Integer, so a missing resource (null) stays distinct from a real value of 0.
     */
    public static Integer getIntValueFromRes(Context context, String name) {
        Integer res = null;
        try {
            res = context.getResources().getInteger(context.getResources().getIdentifier(name, "integer", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLThirdLogUtil.logD(e.getMessage());
        }
        return res;
    }
}
