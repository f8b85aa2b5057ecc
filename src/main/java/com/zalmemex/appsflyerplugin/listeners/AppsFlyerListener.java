package com.zalmemex.appsflyerplugin.listeners;

import java.util.HashMap;

/**
 * Answer of an AppsFlyer call: "state" "0" or "-1", with "errorCode", "errorMsg" or "inviteUrl"
 * as the call gives them.
 */
public interface AppsFlyerListener {
    void onListener(HashMap<String, String> result);
}
