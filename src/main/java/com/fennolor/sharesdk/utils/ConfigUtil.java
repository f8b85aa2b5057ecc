package com.fennolor.sharesdk.utils;

import android.content.Context;
import android.content.res.Resources;

import com.fennolor.sharesdk.ZLThirdLogUtil;

/**
 * Looks up per-platform ids and keys in the app's own resources by name. A missing resource gives
 * "" for strings and null for integers instead of throwing.
 */
public class ConfigUtil {
    public static String getAppIdFromRes(Context context, int platform) {
        String appId = "";
        switch (platform) {
            case 1005:
                appId = getStringValueFromRes(context, "googleplay_app_id");
                break;
            case 1018:
                // GooglePlay 商品字段与 GooglePlay 相同
                appId = getStringValueFromRes(context, "googleplay_app_id");
                break;
            case 1004:
                appId = getStringValueFromRes(context, "facebook_app_id");
                break;
            case 1013:
                appId = getStringValueFromRes(context, "instagram_client_id");
                break;
            case 1012:
                appId = getStringValueFromRes(context, "line_channel_id");
                break;
            // The VK id is stored as an integer resource and turned into a string. It stays ""
            // when the resource is absent.
            case 1006:
                Integer appIdInt = getIntValueFromRes(context, "com_vk_sdk_AppId");
                if (appIdInt != null) {
                    appId = appIdInt + "";
                }
                break;
            case 1014:
                appId = getStringValueFromRes(context, "twitter_key");
                break;
            default:
                break;
        }
        return appId;
    }

    /**
     * Only 1014 and 1017 have a key; every other platform returns "".
     */
    public static String getAppKeyFromRes(Context context, int platform) {
        String appKey = "";
        switch (platform) {
            case 1014:
                appKey = getStringValueFromRes(context, "twitter_secret");
                break;
            case 1017:
                appKey = getStringValueFromRes(context, "kakao_appkey");
                break;
            default:
                break;
        }
        return appKey;
    }

    public static String getStringValueFromRes(Context context, String name) {
        String res = "";
        try {
            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // NotFoundException, which is caught below.
            res = context.getResources().getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            ZLThirdLogUtil.logD(e.getMessage());
        }
        return res;
    }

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
