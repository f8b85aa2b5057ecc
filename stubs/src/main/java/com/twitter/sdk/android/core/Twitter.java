// Stand-in for Twitter Kit (com.twitter.sdk.android.core), discontinued and served by no
// registry: only the members ZLThirdSDKTwitter calls.
package com.twitter.sdk.android.core;

import android.util.Log;

/**
 * Keeps the configuration that initialize was given.
 */
public class Twitter {
    private static TwitterConfig config = null;

    public static synchronized void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    static synchronized TwitterConfig getConfig() {
        return config;
    }

    /**
     * The configured logger; without one, a debug configuration logs everything and any other
     * only errors.
     */
    public static DefaultLogger getLogger() {
        TwitterConfig current = getConfig();
        if (current != null && current.logger != null) {
            return current.logger;
        }
        return new DefaultLogger(current != null && current.debug ? Log.DEBUG : Log.ERROR);
    }
}
