package com.fennolor.sdk.callback;

import java.util.HashMap;

/**
 * Result of FennoLorSDK.getDeviceId(activity, callback).
 */
public interface ZLGetDeviceIdCallBack {
    /**
     * @param result state ("0" read with permission, "1" cached or fallback, "-1" bad
     *               parameters), msg, deviceId
     */
    void onGetDeviceIdCallBack(HashMap<String, String> result);
}
