package com.fennolor.sharesdk;

/**
 * Result of a platform's logout.
 */
public interface ZLThirdSDKLogoutCallback {
    void onSuccess(String msg);

    void onFailed(String msg);
}
