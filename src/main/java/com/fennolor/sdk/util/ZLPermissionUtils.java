/*
 * A single shared instance holds at most one pending request. requestPermissions stores the
 * activity, the still-missing permissions and the callback. The first result method to arrive with
 * REQUEST_CODE_PERMISSIONS settles that request through finish, which clears the state before
 * calling back. Below API 23 every permission counts as granted, so such a request succeeds at
 * once without a dialog.
 */
package com.fennolor.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions. requestPermissions asks for the missing ones and reports once: onSuccess
 * when all are granted, else onFail with the first refused one. The host activity hands the
 * answer on through FennoLorSDK.handleRequestPermissionsResult (or handleActivityResult, for a
 * host that reports it there).
 */
public class ZLPermissionUtils {

    private static final String TAG = "ZLPermissionUtils";
    /**
     * Both result methods ignore any other request code, so the host's own request codes must not
     * clash with this value.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 10086;

    private static ZLPermissionUtils instance;

    private Activity mActivity;
    private List<String> mPendingPermissions;
    private ZLGetPermissionCallBack mCallBack;

    public interface ZLGetPermissionCallBack {
        void onSuccess();

        void onFail(String permission);
    }

    public static synchronized ZLPermissionUtils getInstance() {
        if (instance == null) {
            instance = new ZLPermissionUtils();
        }
        return instance;
    }

    private ZLPermissionUtils() {
    }

    public boolean checkSelfPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Before API 23, permissions are granted at install time and Context.checkSelfPermission
        // does not exist.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Activity activity, List<String> permissions, ZLGetPermissionCallBack callBack) {
        if (callBack == null) {
            return;
        }
        if (activity == null || permissions == null) {
            LogUtil.LogE(TAG + " requestPermissions params error");
            // Reports the first requested permission as refused, or an empty name when there is
            // none to report.
            callBack.onFail(permissions == null || permissions.isEmpty() ? "" : permissions.get(0));
            return;
        }

        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (!checkSelfPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // Everything is already granted, so this succeeds synchronously, without a dialog and
        // without storing any state.
        if (missing.isEmpty()) {
            callBack.onSuccess();
            return;
        }

        // Only the missing permissions are remembered, and they replace any earlier pending
        // request. onActivityResult rechecks exactly these.
        mActivity = activity;
        mPendingPermissions = missing;
        mCallBack = callBack;
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A null callback means no request is pending or it was already settled, so a duplicate or
        // stray result is dropped.
        if (requestCode != REQUEST_CODE_PERMISSIONS || mCallBack == null) {
            return;
        }

        String refused = null;
        // Android gives empty arrays when the request was cancelled; this counts as a refusal of
        // the first pending permission.
        if (permissions == null || grantResults == null || permissions.length == 0) {
            refused = mPendingPermissions.get(0);
        } else {
            for (int i = 0; i < permissions.length; i++) {
                // A permission without a matching grant entry counts as refused. For example,
                // {CAMERA, STORAGE} with results {GRANTED, DENIED} reports STORAGE.
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    refused = permissions[i];
                    break;
                }
            }
        }
        finish(refused);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PERMISSIONS || mCallBack == null) {
            return;
        }

        String refused = null;
        // This path reads the current state of each pending permission, in order, and reports the
        // first one still denied.
        for (String permission : mPendingPermissions) {
            if (!checkSelfPermission(mActivity, permission)) {
                refused = permission;
                break;
            }
        }
        finish(refused);
    }

    private void finish(String refused) {
        // State is cleared before calling back, so a callback that starts a new request does not
        // have its state wiped afterwards.
        ZLGetPermissionCallBack callBack = mCallBack;
        mCallBack = null;
        mPendingPermissions = null;
        mActivity = null;
        if (refused == null) {
            callBack.onSuccess();
        } else {
            LogUtil.LogE(TAG + " permission refused: " + refused);
            callBack.onFail(refused);
        }
    }
}
