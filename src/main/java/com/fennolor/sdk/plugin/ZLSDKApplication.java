/*
 * An Application subclass that prepares the process before the SDK runs: it installs MultiDex and
 * a Facebook workaround in attachBaseContext, then loads config and initializes the third-party
 * layer in onCreate.
 */
package com.fennolor.sdk.plugin;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.fennolor.sdk.util.BugFixUtils;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.ZLConfigUtil;
import com.fennolor.sharesdk.ZLThirdParty;

public class ZLSDKApplication extends Application {

    private static final String TAG = "ZLSDKApplication";

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here, before onCreate, makes the secondary dex files loadable before any code
        // from them runs.
        MultiDex.install(this);
        BugFixUtils.fixFaceBookAnr(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Config is loaded before third-party initialization starts.
        ZLConfigUtil.getInstance().loadConfig(this);
        LogUtil.LogE(TAG + " ZLSDKApplication ApplicationOnCreate!");
        ZLThirdParty.getInstance().ApplicationOnCreate(this);
        LogUtil.LogI(TAG + " ZLSDKApplication oncreate end!");
    }

}
