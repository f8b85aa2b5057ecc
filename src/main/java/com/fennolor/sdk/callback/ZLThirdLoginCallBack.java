package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of FennoLorSDK.loginThirdPlatform: the platform's own login, without the SDK server.
 */
public interface ZLThirdLoginCallBack {
    /**
     * @param result thirdUserId, thirdToken, extra, msg
     */
    void onSuccess(HashMap<String, String> result);

    void onFail(String platformName, String msg);
}
