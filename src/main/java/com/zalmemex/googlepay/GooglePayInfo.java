/*
 * Carries one Google Play payment request and the store's last answer to it. Five fields are fixed
 * by the constructor and have only getters, while msgInfo and msgCode are written later through
 * their setters.
 */
package com.zalmemex.googlepay;

/**
 * One Google Play payment: what pay() was asked for, and the last message and code the store gave
 * for it.
 */
public class GooglePayInfo {
    /**
     * Fields start as empty strings, so an instance from the no-argument constructor returns no
     * null from its getters until a setter stores one.
     */
    private String productId = "";
    private String obfuscatedAccountId = "";
    private String obfuscatedProfileId = "";
    private boolean isOfferPersonalized = false;
    private String oldPurchaseToken = "";
    private String msgInfo = "";
    private String msgCode = "";

    public GooglePayInfo() {
    }

    /**
     * Arguments are stored as given, so a null here replaces the empty default and reaches the
     * getters as null.
     */
    public GooglePayInfo(String productId, String obfuscatedAccountId, String obfuscatedProfileId, boolean isOfferPersonalized, String oldPurchaseToken) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.isOfferPersonalized = isOfferPersonalized;
        this.oldPurchaseToken = oldPurchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public boolean isOfferPersonalized() {
        return isOfferPersonalized;
    }

    public String getOldPurchaseToken() {
        return oldPurchaseToken;
    }

    public String getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(String msgInfo) {
        this.msgInfo = msgInfo;
    }

    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    @Override
    public String toString() {
        // isOfferPersonalized and oldPurchaseToken are left out; a null field prints as null, for
        // example msgCode=null.
        return "GooglePayInfo{productId=" + productId + ", obfuscatedAccountId=" + obfuscatedAccountId
                + ", obfuscatedProfileId=" + obfuscatedProfileId + ", msgCode=" + msgCode + ", msgInfo=" + msgInfo + "}";
    }
}
