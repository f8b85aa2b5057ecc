// Stand-in for Twitter Kit (com.twitter.sdk.android.core), discontinued and served by no
// registry: only the members ZLThirdSDKTwitter calls.
package com.twitter.sdk.android.core;

/**
 * A successful answer.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
