package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of FennoLorSDK.loginWithTokenExt.
 */
public interface ZLLoginWithTokenExtCallBack {
    /**
     * @param result state "0" and the account's fields from the server
     */
    void onSuccess(HashMap<String, String> result);

    /**
     * @param result state and msg
     */
    void onFail(HashMap<String, String> result);
}
