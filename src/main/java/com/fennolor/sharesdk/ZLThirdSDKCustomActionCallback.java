package com.fennolor.sharesdk;

import java.util.Map;

/**
 * Answer of a platform's custom action; "functionName" names the answer.
 */
public interface ZLThirdSDKCustomActionCallback {
    void onCustomActionCallback(Map<String, String> result);
}
