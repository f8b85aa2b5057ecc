// Stand-in for Huawei IAP (com.huawei.hms.iap, com.huawei.hmf.tasks), which no reachable
// registry serves: only the members ZLHuaWeiPay calls.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
