package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of FennoLorSDK.getGuestUseridBacakgroundFromSDKServer: a map with state and msg, and on
 * success the guest account the server gave.
 */
public interface ZLGetGuestUserIdCallBack {
    void onGetUserIdCallBack(HashMap<String, String> result);
}
