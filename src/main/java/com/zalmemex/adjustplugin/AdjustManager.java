package com.zalmemex.adjustplugin;

import android.app.Application;
import android.util.Log;

/**
 * Adjust attribution. Like AppsFlyerManager, it looks for its SDK when first asked for and stays
 * off when the SDK is absent, which it is in this build: no Adjust SDK is linked.
 */
public class AdjustManager {
    private static final String TAG = "AdjustManager";
    private static final String ADJUST_SDK_CLASS = "com.adjust.sdk.Adjust";

    private static volatile AdjustManager single = null;

    private AdjustManager() {
    }

    public static AdjustManager getInstance(Application application) {
        if (single == null) {
            synchronized (AdjustManager.class) {
                if (single == null) {
                    try {
                        Class.forName(ADJUST_SDK_CLASS);
                        Log.i(TAG, "Adjust SDK found for " + application.getPackageName());
                    } catch (ClassNotFoundException e) {
                        Log.w(TAG, "Adjust SDK not linked, Adjust stays off");
                    }
                    single = new AdjustManager();
                }
            }
        }
        return single;
    }
}
