package com.fennolor.sdk.core.util;

import android.util.Log;

import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.util.ZLConfigUtil;

/**
 * Tagged log for the core classes; prints in debug mode or when the show-log level allows it
 * (errors from level 1, info from level 2).
 */
public class LogUtil {

    public static void i(String tag, String msg) {
        if (FennoLorSDK.isDebug() || ZLConfigUtil.getCanShowLog(2)) {
            Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (FennoLorSDK.isDebug() || ZLConfigUtil.getCanShowLog(1)) {
            Log.e(tag, msg);
        }
    }
}
