/*
 * Activity that asks for external-storage write and phone-state permissions as soon as it is
 * created, passing itself to a PermissionHelper as both the activity and the PermissionInterface.
 * The interface methods supply the permission list and request code 10000; failure closes the
 * activity, and success calls an empty initViews. onRequestPermissionsResult offers results to the
 * helper first and passes them to the superclass only when the helper returns false.
 */
package com.tencent.pandora.livepusher;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;

public class PremissionActivity extends Activity implements PermissionInterface {
    private static Activity s_mainActive = null;
    private PermissionHelper mPermissionHelper;

    @Override
    public String[] getPermissions() {
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        return 10000;
    }

    @Override
    public void requestPermissionsFail() {
        this.finish();
    }

    @Override
    public void requestPermissionsSuccess() {
        //权限请求成功
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is assigned before any request starts, so it is already set when
        // onRequestPermissionsResult forwards the results.
        mPermissionHelper = new PermissionHelper(this, this);
        mPermissionHelper.requestPermissions();
    }

    private void initViews() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //将请求结果交给PermissionHelper处理
        if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
