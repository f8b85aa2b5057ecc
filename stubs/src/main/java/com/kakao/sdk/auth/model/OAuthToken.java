// Stand-in for the Kakao SDK (com.kakao.sdk), which no registry serves: only the members
// ZLThirdSDKKaKao calls.
package com.kakao.sdk.auth.model;

/**
 * The token a Kakao sign-in gives.
 */
public class OAuthToken {
    private final String accessToken;

    public OAuthToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
