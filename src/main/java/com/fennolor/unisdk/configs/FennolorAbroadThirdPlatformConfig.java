/*
 * Reads a JSON asset of per-platform on/off flags once per process and answers whether a named
 * third-party platform is enabled. The constructor loads the raw text, the lazily created
 * singleton keeps it, and each query parses that text again.
 */
package com.fennolor.unisdk.configs;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FennolorAbroadThirdPlatformConfig {
    private static final String configPath = "fennolor/third_platform_support.json";

    public static final String ADJUST_TAG = "Adjust";
    public static final String APPS_FLYER_TAG = "AppsFlyer";
    public static final String CAFE_PLUGIN_TAG = "CafePlugin";
    public static final String FIREBASE_TAG = "Firebase";
    public static final String IRONSOURCE_TAG = "IronSource";
    public static final String GOOGLE_Game = "GoogleGame";
    public static final String GOOGLE_REVIEW_TAG = "GoogleReview";
    public static final String CRASHSIGHT_TAG = "CrashSight";

    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile FennolorAbroadThirdPlatformConfig single = null;
    private final String mConfigData;

    private FennolorAbroadThirdPlatformConfig(Context context) {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = null;
        InputStreamReader isr = null;
        try {
            AssetManager assets = context.getAssets();
            isr = new InputStreamReader(assets.open(configPath));
            in = new BufferedReader(isr);
            String str;
            while ((str = in.readLine()) != null) {
                // Lines are joined with no separator, which JSON parsing tolerates.
                sb.append(str);
            }
        } catch (IOException e) {
            Log.e("FennolorThirdConfig", "", e);
            // A failed read leaves empty data, which makes every platform query return true.
            sb = new StringBuilder(); // reset
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    Log.e("FennolorThirdConfig", "", e);
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("FennolorThirdConfig", "", e);
                }
            }
        }
        mConfigData = sb.toString();
    }

    /**
     * Only the first caller's context is used to read the asset; contexts passed on later calls
     * are ignored.
     */
    public static FennolorAbroadThirdPlatformConfig getInstance(Context context) {
        if (single == null) {
            synchronized (FennolorAbroadThirdPlatformConfig.class) {
                if (single == null) {
                    single = new FennolorAbroadThirdPlatformConfig(context);
                }
            }
        }
        return single;
    }

    public boolean getSupportThirdPlatform(String platformName) {
        // Empty data means no restrictions, so any name is reported as enabled.
        if (TextUtils.isEmpty(mConfigData)) return true;

        try {
            JSONObject object = new JSONObject(mConfigData);
            // A missing key yields false, so {"Adjust":true} enables Adjust but not AppsFlyer.
            return object.optBoolean(platformName, false);
        } catch (JSONException e) {
            Log.e("FennolorThirdConfig", "", e);
        }
        // Malformed JSON disables every platform, unlike an unreadable file, which enables all.
        return false;
    }
}
