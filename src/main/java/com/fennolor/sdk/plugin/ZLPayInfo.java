/*
 * Holds the ten string fields of one payment order and converts them between a JSON string and an
 * object. fromJson builds an instance from JSON and rejects input that has no orderId or has an
 * empty amount. toJson writes the same keys back, so its output matches what fromJson reads.
 * checkPayInfo is the stricter gate before paying: it requires eight fields to be non-empty, a
 * numeric amount and a logged-in user with a user id.
 */
package com.fennolor.sdk.plugin;

import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONObject;

public class ZLPayInfo implements Serializable {
    private static final String TAG = "ZLPayInfo";
    private String orderId;
    private String openid;
    private String server_id;
    private String product_id;
    private String amount;
    private String currency;
    private String gm_callback_url;
    private String roleId;
    private String extInfo;
    private String oldPurchaseToken;

    /**
     * The first two parameters are product_id and then order_id, the reverse of the field order,
     * so callers must pass them in exactly this order.
     */
    public ZLPayInfo(String product_id, String order_id, String amount, String currency, String server_id, String gm_callback_url, String openid, String roleId, String extInfo, String oldPurchaseToken) {
        this.orderId = order_id;
        this.openid = openid;
        this.server_id = server_id;
        this.product_id = product_id;
        this.amount = amount;
        this.currency = currency;
        this.gm_callback_url = gm_callback_url;
        this.roleId = roleId;
        this.extInfo = extInfo;
        this.oldPurchaseToken = oldPurchaseToken;
        LogUtil.LogE("ZLPayInfo init with params!");
    }

    public static ZLPayInfo fromJson(String json) {
        // Null or empty input returns null before any parsing is attempted.
        if (StringUtil.isEmpty(json)) {
            return null;
        }

        Map<String, String> map = JSONUtil.getStringMap(json);
        String orderId = map.get("orderId");
        String openid = map.get("openid");
        String server_id = map.get("server_id");
        String product_id = map.get("product_id");
        String amount = map.get("amount");
        String currency = map.get("currency");
        String gm_callback_url = map.get("gm_callback_url");
        String roleId = map.get("roleId");
        String extInfo = map.get("extInfo");
        String oldPurchaseToken = map.get("oldPurchaseToken");
        // Only these two keys are required here: an empty orderId still passes because it is
        // tested only for null, and every other key may be absent and stay null.
        if (orderId == null || StringUtil.isEmpty(amount)) {
            LogUtil.LogE(TAG + " fromJson Exception " + json);
            return null;
        }
        // Arguments follow the constructor's order, with product_id ahead of orderId.
        return new ZLPayInfo(product_id, orderId, amount, currency, server_id, gm_callback_url, openid, roleId,extInfo,oldPurchaseToken);
    }

    public String getExtInfo() {
        return extInfo;
    }

    public String getGm_callback_url() {
        return gm_callback_url;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getOpenid() {
        return openid;
    }

    public String getServer_id() {
        return server_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOldPurchaseToken(){ return oldPurchaseToken;}

    public boolean checkPayInfo() {
        // Nulls are tested before the equals("") checks below so those calls cannot throw; extInfo
        // and oldPurchaseToken are not required by any check.
        if (getOrderId() == null || getOpenid() == null || getServer_id() == null || getProduct_id() == null
                || getAmount() == null || getCurrency() == null || getGm_callback_url() == null || getRoleId() == null) {
            LogUtil.LogE(TAG + "ZLPayInfo params has null !");
            return false;
        }
        if (getOrderId().equals("") || getOpenid().equals("") || getServer_id().equals("") || getProduct_id().equals("")
                || getAmount().equals("") || getCurrency().equals("") || getGm_callback_url().equals("") || getRoleId().equals("") ) {
            LogUtil.LogE(TAG + "ZLPayInfo params error!");
            return false;
        }
        if (!StringUtil.isNumberic(getAmount())) {
            LogUtil.LogE(TAG + "ZLPayInfo amount error!");
            return false;
        }
        // Only this failure is shown to the user as a toast; every other failed check only logs
        // and returns false.
        if(!FennoLorSDK.isLogined()){
            FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("error_need_login_first"));
            return false;
        }
        if(StringUtil.isEmpty(FennoLorSDK.getUserId())){
            LogUtil.LogE(TAG + "can not find userid!");
            return false;
        }
        return true;
    }

    public String toJson() {
        try {
            JSONObject jsonObj = new JSONObject();
            // Each value passes through StringUtil.formatString before being stored, and the key
            // names match those fromJson looks up.
            jsonObj.put("orderId", StringUtil.formatString(orderId));
            jsonObj.put("openid",StringUtil.formatString(openid));
            jsonObj.put("server_id",StringUtil.formatString(server_id));
            jsonObj.put("product_id", StringUtil.formatString(product_id));
            jsonObj.put("amount",StringUtil.formatString(amount));
            jsonObj.put("currency",StringUtil.formatString(currency));
            jsonObj.put("gm_callback_url",StringUtil.formatString(gm_callback_url));
            jsonObj.put("roleId",StringUtil.formatString(roleId));
            jsonObj.put("extInfo",StringUtil.formatString(extInfo));
            jsonObj.put("oldPurchaseToken",StringUtil.formatString(oldPurchaseToken));

            return jsonObj.toString();
        } catch (Exception e) {
            // Any exception while building the object is logged and the method returns null
            // instead of throwing, so callers must handle a null result.
            LogUtil.LogE(TAG + " toJson ", e);
        }
        return null;
    }

    /**
     * Lists all ten fields in a brace-wrapped key=value form for logging; unlike toJson, this
     * output is not JSON.
     */
    public String toString() {
        return "{orderId=" + orderId + ",openid=" + openid + ",server_id=" + server_id + ",product_id=" + product_id
                + ",amount=" + amount + ",currency="+currency+",gm_callback_url=" + gm_callback_url
                + ",roleId="+roleId + ",oldPurchaseToken="+oldPurchaseToken+",extInfo=" + extInfo + "}";
    }
}
