package com.fennolor.sharesdk;

/**
 * Result of a share. A failure whose text says "not installed" means the platform's app is missing.
 */
public interface ZLThirdSDKShareCallback {
    void onSuccess(String msg);

    void onFailed(String msg);

    void onCancel();
}
