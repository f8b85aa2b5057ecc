package com.fennolor.sdk.util;

import java.util.HashMap;

/**
 * Which platforms the current account is bound to, by platform name (ThirdSDKUtils.PLATFORM_*).
 * Filled from the server's bind list by the bind screen.
 */
public class BindAccountUtil extends HashMap<String, Boolean> {

    private static BindAccountUtil instance;

    public static synchronized BindAccountUtil getInstance() {
        if (instance == null) {
            instance = new BindAccountUtil();
        }
        return instance;
    }

    private BindAccountUtil() {
    }
}
