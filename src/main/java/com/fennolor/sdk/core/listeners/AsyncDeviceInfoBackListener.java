package com.fennolor.sdk.core.listeners;

import java.util.HashMap;

/**
 * Device info read in the background by SDKBase. eventType is "onGetGoogleAdIdAsync" (results:
 * googleAdId) or "onGetGpuTypeAsync" (results: gpuType); "" when it could not be read.
 */
public interface AsyncDeviceInfoBackListener {
    void onListener(String eventType, HashMap<String, String> results);
}
