package com.tencent.pandora.livepusher;

/**
 * 权限申请接口: an activity that asks for permissions through PermissionHelper implements this.
 */
public interface PermissionInterface {

    /**
     * @return 需要申请的权限
     */
    String[] getPermissions();

    /**
     * @return 权限申请的请求码, matched in PermissionHelper.requestPermissionsResult
     */
    int getPermissionsRequestCode();

    /**
     * 权限申请成功: every permission is granted.
     */
    void requestPermissionsSuccess();

    /**
     * 权限申请失败: at least one permission was refused.
     */
    void requestPermissionsFail();
}
