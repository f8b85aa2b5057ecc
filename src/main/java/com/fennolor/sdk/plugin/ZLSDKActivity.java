package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK screens. Each live screen is kept in a list, so finishAll can close them all and
 * refreshAllActivityViews can redraw them; each is also put on FennoLorSDK's activity stack, which
 * clearActivitys and the SDK-showing flag follow.
 */
public class ZLSDKActivity extends Activity {

    private static final List<ZLSDKActivity> sdkActivities = new ArrayList<ZLSDKActivity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdkActivities.add(this);
        FennoLorSDK.addActivity(this);
        FennoLorSDK.setActivityScreenOrientation(this);
    }

    @Override
    protected void onDestroy() {
        sdkActivities.remove(this);
        // Takes the screen off the SDK's stack too; finish() on a closing screen does nothing.
        FennoLorSDK.finishActivity(this);
        super.onDestroy();
    }

    /**
     * Closes every live SDK screen. The list is copied because closing a screen changes it.
     */
    public static void finishAll() {
        List<ZLSDKActivity> activities = new ArrayList<ZLSDKActivity>(sdkActivities);
        for (ZLSDKActivity activity : activities) {
            FennoLorSDK.finishActivity(activity);
        }
        sdkActivities.clear();
    }

    /**
     * Asks every live SDK screen to redraw itself from its current data.
     */
    protected static void refreshAllActivityViews() {
        List<ZLSDKActivity> activities = new ArrayList<ZLSDKActivity>(sdkActivities);
        for (ZLSDKActivity activity : activities) {
            activity.refreshViews();
        }
    }

    /**
     * Redraws the screen; screens with views that follow shared data override it.
     */
    public void refreshViews() {
    }
}
