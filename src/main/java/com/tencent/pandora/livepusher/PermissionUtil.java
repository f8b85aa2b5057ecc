/*
 * Wraps Android runtime-permission calls behind an API-level check. Below M (API 23), where
 * permissions are granted at install, callers see nothing denied and everything granted, and
 * requests do nothing. getDeniedPermissions collects the missing permissions, and
 * requestPermissions can then ask the user for them.
 */
package com.tencent.pandora.livepusher;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;

/**
 * 权限申请工具类
 */
public class PermissionUtil {

    /**
     * 获取到被拒绝的权限
     *
     * @param needPermissions 需要申请的权限
     * @return 被拒绝的权限
     */
    public static String[] getDeniedPermissions(Context context, String[] needPermissions) {
        // Null, never an empty array, means nothing is denied, both on old systems and when every
        // permission is already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        ArrayList<String> deniedPermissionList = new ArrayList<>();
        for (String permission : needPermissions) {
            if (context.checkSelfPermission(permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                deniedPermissionList.add(permission);
            }
        }
        if (deniedPermissionList.size() > 0) {
            return deniedPermissionList.toArray(new String[deniedPermissionList.size()]);
        }
        return null;
    }

    /**
     * 是否已经有该权限
     *
     * @param requestPermission 需要申请的权限
     * @return true-已经拥有该权限；false-没有该权限
     */
    public static boolean hasPermission(Context context, String requestPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(requestPermission) ==
                PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 执行动态权限申请
     *
     * @param destPermissions 要申请的权限
     * @param requestCode     请求码
     */
    public static void requestPermissions(Activity activity,
                                          String[] destPermissions, int requestCode) {
        // Results arrive later, in the activity's onRequestPermissionsResult with this request
        // code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(destPermissions, requestCode);
        }
    }
}
