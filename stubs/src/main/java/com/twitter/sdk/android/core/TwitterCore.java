// Stand-in for Twitter Kit (com.twitter.sdk.android.core), discontinued and served by no
// registry: only the members ZLThirdSDKTwitter calls.
package com.twitter.sdk.android.core;

/**
 * The initialised Twitter core; getInstance throws before Twitter.initialize.
 */
public class TwitterCore {
    private final TwitterAuthConfig authConfig;

    private TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public static TwitterCore getInstance() {
        TwitterConfig config = Twitter.getConfig();
        if (config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        if (config.twitterAuthConfig == null) {
            throw new IllegalStateException("Twitter was initialized without a TwitterAuthConfig");
        }
        return new TwitterCore(config.twitterAuthConfig);
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
