package com.fennolor.sharesdk;

/**
 * Result of a platform's sign-in: the platform's user id (or open id) and its token (or code), as each platform gives them.
 */
public interface ZLThirdSDKLoginCallback {
    void onSuccess(String idOrOpenId, String tokenOrCode, String extraOrNull, String msg);

    void onFailed(String msg);

    void onCancel();
}
