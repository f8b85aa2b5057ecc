package com.fennolor.sharesdk;

/**
 * Called when a platform's token changes: the new token and user id, or two nulls when it became invalid.
 */
public interface ZLThirdSDKTokenExpiredCallback {
    void onExpired(String accessToken, String userId);
}
