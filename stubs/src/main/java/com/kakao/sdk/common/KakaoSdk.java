// Stand-in for the Kakao SDK (com.kakao.sdk), which no registry serves: only the members
// ZLThirdSDKKaKao calls.
package com.kakao.sdk.common;

import android.content.Context;

/**
 * Holds the app key that sign-in sends to KakaoTalk.
 */
public class KakaoSdk {
    private static String appKey = null;

    public static void init(Context context, String appKey) {
        KakaoSdk.appKey = appKey;
    }

    public static String getAppKey() {
        return appKey;
    }
}
