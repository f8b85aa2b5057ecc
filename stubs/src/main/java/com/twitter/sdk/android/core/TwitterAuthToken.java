// Stand-in for Twitter Kit (com.twitter.sdk.android.core), discontinued and served by no
// registry: only the members ZLThirdSDKTwitter calls.
package com.twitter.sdk.android.core;

/**
 * A user's OAuth token and secret.
 */
public class TwitterAuthToken {
    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
