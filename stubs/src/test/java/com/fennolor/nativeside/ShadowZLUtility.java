// Stand-in for the game engine's native side of com.fennolor.ZLUtility.ZLUtility: under Robolectric
// each native callback lands here and is recorded and printed (NativeCalls).
package com.fennolor.nativeside;

import android.graphics.Bitmap;

import com.fennolor.ZLUtility.ZLUtility;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric each method here replaces the matching ZLUtility method, so no native library
 * code runs; every call only goes to NativeCalls.record, which prints it and appends it, in call
 * order, to NativeCalls.calls.
 */
@Implements(ZLUtility.class)
public class ShadowZLUtility {
    @Implementation
    protected void onBattery(int level, int temperature, int status) {
        NativeCalls.record("onBattery", level, temperature, status);
    }

    @Implementation
    protected static void onLowMemory(int level) {
        NativeCalls.record("onLowMemory", level);
    }

    @Implementation
    protected static void onDestroy() {
        NativeCalls.record("onDestroy");
    }

    @Implementation
    protected static void onMessageBoxClick(int result, int request) {
        NativeCalls.record("onMessageBoxClick", result, request);
    }

    @Implementation
    protected static void onMsg(String data) {
        NativeCalls.record("onMsg", data);
    }

    @Implementation
    protected static void onCallLua(String data, String para) {
        NativeCalls.record("onCallLua", data, para);
    }

    @Implementation
    protected static void onGetImage(int code, String filePath) {
        NativeCalls.record("onGetImage", code, filePath);
    }

    @Implementation
    protected static void onSaveImageToAlbum(int code, String filePath, String name) {
        NativeCalls.record("onSaveImageToAlbum", code, filePath, name);
    }

    @Implementation
    protected static void onGetPictureData(int code, String filename, Bitmap data) {
        NativeCalls.record("onGetPictureData", code, filename, data);
    }

    @Implementation
    protected static void onAsyncActionEnd(String action) {
        NativeCalls.record("onAsyncActionEnd", action);
    }

    @Implementation
    protected static void onGetHostByNameAsync(int errcode, String domain, String url) {
        NativeCalls.record("onGetHostByNameAsync", errcode, domain, url);
    }

    @Implementation
    protected static void onPermissionResult(int code, String permission, int result) {
        NativeCalls.record("onPermissionResult", code, permission, result);
    }
}
