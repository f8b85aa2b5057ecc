/*
 * Declares the hooks a platform SDK gets for each lifecycle event of the host activity, and each
 * hook receives that activity. onActivityResult is how a platform that launched a screen for a
 * result reads its answer, filtered by its own request code.
 */
package com.fennolor.sharesdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The host activity's lifecycle, forwarded by ZLThirdParty to every registered platform SDK.
 */
public interface ZLThirdSDKLifeCircleInterface {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPostResume(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onPause(Activity activity);

    void onUserLeaveHint(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
