// Stand-in for Huawei IAP (com.huawei.hms.iap, com.huawei.hmf.tasks), which no reachable
// registry serves: only the members ZLHuaWeiPay calls.
package com.huawei.hms.iap.entity;

import com.huawei.hms.support.api.client.Status;

/**
 * The opened purchase: its status, whose resolution starts the checkout.
 */
public class PurchaseIntentResult {
    private final Status status;

    public PurchaseIntentResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
