package com.fennolor.sdk.util;

import org.json.JSONObject;

/**
 * Names one saved account: its user type bits (see AccountType) and user id. Two keys with the
 * same type and id are equal. getKeyString is the preferences key of the account's record.
 */
public class AccountKey {

    private static final String KEY_PREFIX = "ACCOUNT_";
    private static final String JSON_TYPE = "type";
    private static final String JSON_USER_ID = "userid";

    private final int accountType;
    private final String userId;

    public AccountKey(int accountType, String userId) {
        this.accountType = accountType;
        this.userId = userId;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getUserId() {
        return userId;
    }

    public String getKeyString() {
        return KEY_PREFIX + accountType + "_" + userId;
    }

    public String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put(JSON_TYPE, accountType);
            object.put(JSON_USER_ID, StringUtil.formatString(userId));
            return object.toString();
        } catch (Exception e) {
            LogUtil.LogE("AccountKey toJson error", e);
            return "";
        }
    }

    /**
     * The key written by toJson, or null when the text is not one.
     */
    public static AccountKey fromJson(String json) {
        if (StringUtil.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has(JSON_TYPE) || StringUtil.isEmpty(object.optString(JSON_USER_ID))) {
                return null;
            }
            return new AccountKey(object.getInt(JSON_TYPE), object.getString(JSON_USER_ID));
        } catch (Exception e) {
            LogUtil.LogE("AccountKey fromJson error: " + json, e);
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AccountKey)) {
            return false;
        }
        AccountKey other = (AccountKey) o;
        return accountType == other.accountType
                && (userId == null ? other.userId == null : userId.equals(other.userId));
    }

    @Override
    public int hashCode() {
        return 31 * accountType + (userId == null ? 0 : userId.hashCode());
    }

    @Override
    public String toString() {
        return toJson();
    }
}
