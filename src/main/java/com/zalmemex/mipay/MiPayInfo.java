/*
 * Holds the product id and the two ids a Xiaomi purchase flow carries, fixed at construction, plus
 * the store's last message and code, which MiPayManager fills in as the payment goes on.
 */
package com.zalmemex.mipay;

/**
 * One Xiaomi payment: what pay() was asked for, and the last message and code the store gave for
 * it.
 */
public class MiPayInfo {
    private final String productId;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    /**
     * Both stay empty until MiPayManager writes them. It stores either the store's debug message
     * with its response code as a decimal string, or its own message with code -1000 when it
     * rejects the request before the store sees it.
     */
    private String msgInfo = "";
    private String msgCode = "";

    public MiPayInfo(String productId, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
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
}
