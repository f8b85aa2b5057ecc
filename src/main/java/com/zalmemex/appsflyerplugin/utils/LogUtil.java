package com.zalmemex.appsflyerplugin.utils;

import android.util.Log;

/**
 * Console log of the AppsFlyer plug-in. Errors always print; debug and info lines print only
 * after setDebug(true).
 */
public class LogUtil {
    private static final String TAG = "AppsFlyerPlugin";

    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void LogD(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void LogI(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void LogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
