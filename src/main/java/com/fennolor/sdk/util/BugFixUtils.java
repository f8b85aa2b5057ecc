package com.fennolor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Work-arounds run at application start.
 */
public class BugFixUtils {

    /**
     * Preference files the Facebook SDK reads on the main thread during its start-up.
     */
    private static final String[] FACEBOOK_PREFERENCES = {
            "com.facebook.sdk.appEventPreferences",
            "com.facebook.sdk.attributionTracking",
            "com.facebook.sdk.USER_SETTINGS",
            "com.facebook.internal.preferences.APP_SETTINGS",
            "com.facebook.AccessTokenManager.SharedPreferences"};

    /**
     * The Facebook SDK starts with the application and reads its preference files on the main
     * thread; on a slow disk that read can hold the main thread long enough for an ANR. This
     * loads those files on a background thread first, so the main thread finds them in memory.
     */
    public static void fixFaceBookAnr(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String name : FACEBOOK_PREFERENCES) {
                    try {
                        SharedPreferences preferences = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
                        preferences.getAll();
                    } catch (Exception e) {
                        LogUtil.LogE("fixFaceBookAnr load " + name + " error", e);
                    }
                }
            }
        }, "BugFixUtils").start();
    }
}
