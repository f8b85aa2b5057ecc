// Stand-in for Google Play Billing (com.android.billingclient.api, 5.x-7.x surface), which no
// reachable registry serves: only the members GooglePayManager and ZLGooglePay call.
package com.android.billingclient.api;

/**
 * Answer of acknowledgePurchase.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
