package com.fennolor.sdk.util;

import android.util.Log;

import com.fennolor.sdk.plugin.FennoLorSDK;

/**
 * The SDK's console log. Prints in debug mode (FennoLorSDK.setDebug), or when the show-log level
 * (ZLConfigUtil, from zlsdk.config or FennoLorSDK.setShowLogLevel) reaches the message's level:
 * errors from 1, info from 2, debug from 3.
 */
public class LogUtil {

    private static final String TAG = "FennoLorSDK";
    private static final int LEVEL_ERROR = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_DEBUG = 3;

    private static boolean canShow(int level) {
        return FennoLorSDK.isDebug() || ZLConfigUtil.getCanShowLog(level);
    }

    public static void LogD(String msg) {
        if (canShow(LEVEL_DEBUG)) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void LogI(String msg) {
        if (canShow(LEVEL_INFO)) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void LogE(String msg) {
        if (canShow(LEVEL_ERROR)) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void LogE(String msg, Throwable e) {
        if (canShow(LEVEL_ERROR)) {
            Log.e(TAG, String.valueOf(msg), e);
        }
    }
}
