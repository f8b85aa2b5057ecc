// Stand-in for Twitter Kit (com.twitter.sdk.android.core), discontinued and served by no
// registry: only the members ZLThirdSDKTwitter calls.
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Writes to the Android log the lines at or above its level.
 */
public class DefaultLogger {
    private final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }

    public void e(String tag, String text) {
        if (logLevel <= Log.ERROR) {
            Log.e(tag, String.valueOf(text));
        }
    }
}
