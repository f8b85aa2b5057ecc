package com.fennolor.sharesdk;

import android.util.Log;

/**
 * Console log of the third-party layer. Errors always print; debug and info lines print only
 * after setIsDebug(true) (FennoLorSDK.setDebug switches it together with the SDK's own log).
 */
public class ZLThirdLogUtil {
    private static final String TAG = "ZLThirdSDK";

    private static boolean isDebug = false;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logD(String msg) {
        if (isDebug) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void logI(String msg) {
        if (isDebug) {
            Log.i(TAG, String.valueOf(msg));
        }
    }
}
