/*
 * Starts Adjust attribution once per process. The first getInstance call builds the single
 * instance, and its constructor reads the app token, starts the SDK in the production environment,
 * and then forwards every later activity resume and pause to it. A missing token or any failure is
 * only logged. The instance still exists afterwards, so later calls do not retry.
 */
package com.zalmemex.adjustplugin;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

/**
 * Adjust attribution. Like AppsFlyerManager, it starts the SDK when first asked for, with the app
 * token from the manifest's adjustAppToken meta-data, and stays off without one. The SDK counts
 * sessions from each activity's resume and pause.
 */
public class AdjustManager {
    private static final String TAG = "AdjustManager";

    /**
     * Written once under the class lock and read without it in getInstance; volatile makes the
     * fully built instance visible to threads that skip the lock.
     */
    private static volatile AdjustManager single = null;

    private AdjustManager(Application application) {
        try {
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // When the manifest has no meta-data at all, metaData is null and this line throws;
            // the catch below turns that into the same off state as an empty token.
            String appToken = appInfo.metaData.getString("adjustAppToken");
            if (TextUtils.isEmpty(appToken)) {
                Log.e(TAG, "adjustAppToken missing, Adjust stays off");
                return;
            }
            // The hooks below are registered only after this start, so no resume or pause reaches
            // an SDK that was never started.
            Adjust.onCreate(new AdjustConfig(application, appToken, AdjustConfig.ENVIRONMENT_PRODUCTION));
            // Only events after this registration arrive, so an activity already resumed when
            // getInstance first runs is reported at its next resume.
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    Adjust.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Adjust.onPause();
                }

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        } catch (Exception e) {
            // The instance is still assigned in getInstance after this, so Adjust stays off for as
            // long as the class is loaded.
            Log.e(TAG, "reading adjustAppToken failed, Adjust stays off", e);
        }
    }

    /**
     * The application argument matters only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static AdjustManager getInstance(Application application) {
        if (single == null) {
            synchronized (AdjustManager.class) {
                if (single == null) {
                    single = new AdjustManager(application);
                }
            }
        }
        return single;
    }
}
