// Stand-in for Xiaomi billing (com.xiaomi.billingclient.api), which no reachable registry
// serves: only the members MiPay and MiPayManager call.
package com.xiaomi.billingclient.api;

/**
 * A response code of BillingClient.BillingResponseCode and its message.
 */
public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
