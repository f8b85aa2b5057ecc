// Stand-in for Huawei IAP (com.huawei.hms.iap, com.huawei.hmf.tasks), which no reachable
// registry serves: only the members ZLHuaWeiPay calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from its JSON: "productId", "purchaseToken", "purchaseState" (0 purchased,
 * 3 pending) and "developerPayload".
 */
public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String inAppPurchaseData) throws JSONException {
        json = new JSONObject(inAppPurchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public String getDeveloperPayload() {
        return json.optString("developerPayload");
    }
}
