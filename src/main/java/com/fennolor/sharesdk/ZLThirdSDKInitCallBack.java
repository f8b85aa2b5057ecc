package com.fennolor.sharesdk;

/**
 * Result of a platform's init.
 */
public interface ZLThirdSDKInitCallBack {
    void onSuccess(String msg);

    void onFailed(String msg);
}
