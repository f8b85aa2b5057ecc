/*
 * Drives Xiaomi in-app billing through one shared instance. initPay stores the callback and, on
 * the UI thread, builds the BillingClient once and connects it; the other calls check isPayInit
 * and report null or -1 to that callback when the store is not ready. pay takes the product's
 * SkuDetails from curSkuDetailsMap, which product queries and pay's own look-ups fill. If the
 * product is not cached, pay asks the store for it as a one-time product and then as a
 * subscription before opening the flow. launchPayFlow records the payment, auto-consume flag and
 * activity of the flow it opens, and mPurchasesUpdatedListener reads them back when the store
 * reports, so only the latest flow is tracked.
 */
package com.zalmemex.mipay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.BillingFlowParams;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.SkuDetails;
import com.zalmemex.mipay.listeners.MiPayCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Xiaomi billing, the counterpart of GooglePayManager: connects the store, lists owned purchases
 * and product details, runs a purchase flow carrying the bill and order ids as the obfuscated
 * account and profile ids, and consumes purchases. Every result goes to the MiPayCallBack given
 * to initPay.
 */
public class MiPayManager {
    private static final String TAG = "MiPayManager";

    /**
     * Built on the first initPay that reaches the UI thread and kept afterwards; later initPay
     * calls only reconnect it when it is not ready.
     */
    private BillingClient mBillingClient = null;
    /**
     * Replaced by every initPay with a non-null listener; each result goes to whichever listener
     * is current when the store answers.
     */
    private MiPayCallBack mMiPayListener = null;
    /**
     * The web-hook URL the store notifies the game's server at, from the server's xiaomiPayInit.
     */
    private String mWebHookUrl = null;
    /**
     * The payment whose flow is open, and whether its purchase is consumed at once.
     */
    private MiPayInfo curMiPayInfo = null;
    private boolean curAutoConsume = false;
    private Activity mPayActivity = null;
    /**
     * Keyed by sku and filled by queryProductDetails and findSkuDetails; it is never cleared, so a
     * product found once skips the look-up in every later pay.
     */
    private final HashMap<String, SkuDetails> curSkuDetailsMap = new HashMap<>();

    private static volatile MiPayManager single = null;

    private MiPayManager() {
    }

    public static MiPayManager getInstance() {
        if (single == null) {
            synchronized (MiPayManager.class) {
                if (single == null) {
                    single = new MiPayManager();
                }
            }
        }
        return single;
    }

    private final BillingClient.PurchasesUpdatedListener mPurchasesUpdatedListener = new BillingClient.PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            int response = billingResult.getResponseCode();
            // Read once so the message, the code and every callback of this update use the same
            // payment; it is null when no flow has been launched, and onPay then gets a null info.
            MiPayInfo payInfo = curMiPayInfo;
            if (payInfo != null) {
                payInfo.setMsgInfo(billingResult.getDebugMessage());
                payInfo.setMsgCode(String.valueOf(response));
            }
            Log.i(TAG, "onPurchasesUpdated responseCode: " + response + " responseMsg: " + billingResult.getDebugMessage());
            switch (response) {
                case BillingClient.BillingResponseCode.OK:
                    // An OK answer with no purchase list still counts as a failure.
                    if (purchases == null) {
                        mMiPayListener.onPay(-1, null, payInfo);
                        break;
                    }
                    // Each purchase gets its own callback; a state that is neither purchased nor
                    // pending gets none.
                    for (Purchase purchase : purchases) {
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            mMiPayListener.onPay(0, purchase, payInfo);
                            // Uses the flag and activity of the flow launched last; the consume
                            // result reaches onConsume asynchronously, after this onPay(0).
                            if (curAutoConsume) {
                                consumePurchase(mPayActivity, purchase);
                            }
                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                            mMiPayListener.onPay(1, purchase, payInfo);
                        }
                    }
                    break;
                case BillingClient.BillingResponseCode.USER_CANCELED:
                    mMiPayListener.onPay(-2, null, payInfo);
                    break;
                case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                    // The owned purchase is looked up asynchronously, so onPay(-3) or onPay(-1)
                    // arrives later from reportOwnedPurchase.
                    reportOwnedPurchase(payInfo);
                    break;
                default:
                    mMiPayListener.onPay(-1, null, payInfo);
                    break;
            }
        }
    };

    private boolean isPayInit() {
        // The query, pay and consume calls all start with this check, so a client that reports not
        // ready makes them fail until initPay connects again.
        return mBillingClient != null && mMiPayListener != null && mBillingClient.isReady();
    }

    /**
     * Connects the store; the listener gets onPayInit(0), or -1 for a null activity or an error,
     * -2 when the device has no billing.
     */
    public void initPay(final Activity activity, final MiPayCallBack listener) {
        Log.i(TAG, "initPay start");
        // A null listener returns with no callback and leaves the previous listener in place.
        if (listener == null) {
            Log.e(TAG, "initPay MiPayCallBack is null!");
            return;
        }
        // Stored before the activity check, so even an init that fails with -1 replaces the
        // listener.
        mMiPayListener = listener;
        if (activity == null) {
            Log.e(TAG, "initPay activity is null!");
            listener.onPayInit(-1);
            return;
        }
        // Client creation and connection run on the activity's UI thread, so onPayInit may arrive
        // after initPay has returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mBillingClient == null) {
                        mBillingClient = BillingClient.newBuilder(activity).setListener(mPurchasesUpdatedListener).build();
                    }
                    // An already connected client answers 0 at once, without a new connection.
                    if (mBillingClient.isReady()) {
                        listener.onPayInit(0);
                        return;
                    }
                    mBillingClient.startConnection(new BillingClient.BillingClientStateListener() {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            int response = billingResult.getResponseCode();
                            Log.i(TAG, "onBillingSetupFinished responseCode: " + response);
                            // Only OK gives 0 and BILLING_UNAVAILABLE gives -2; every other code
                            // gives -1.
                            if (response == BillingClient.BillingResponseCode.OK) {
                                listener.onPayInit(0);
                            } else if (response == BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                                listener.onPayInit(-2);
                            } else {
                                listener.onPayInit(-1);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected() {
                            // Only logged; the listener hears nothing of the disconnect.
                            Log.e(TAG, "onBillingServiceDisconnected");
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "initPay error", e);
                    listener.onPayInit(-1);
                }
            }
        });
    }

    public void setWebHookUrl(String webHookUrl) {
        // Read only when a flow is launched, not when pay is called; it stays null until set.
        mWebHookUrl = webHookUrl;
    }

    /**
     * Owned one-time purchases go to onQueryPurchasedList; null when the store cannot be asked.
     */
    public void queryPayPurchases(Activity activity) {
        Log.i(TAG, "queryPayPurchases called");
        // When the store is not ready the answer is null, and no callback is made at all if no
        // listener was ever stored.
        if (!isPayInit()) {
            if (mMiPayListener != null) {
                mMiPayListener.onQueryPurchasedList(null);
            }
            return;
        }
        // Only one-time products are queried, so subscriptions never appear in this list.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                    mMiPayListener.onQueryPurchasedList(null);
                    return;
                }
                // Pending purchases are dropped; a successful query with nothing purchased gives
                // an empty list, not null.
                List<Purchase> purchased = new ArrayList<>();
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchased.add(purchase);
                    }
                }
                mMiPayListener.onQueryPurchasedList(purchased);
            }
        });
    }

    /**
     * Details of the products of one type ("inapp" or "subs") go to onQueryDetailsList; null when
     * the store cannot be asked.
     */
    public void queryProductDetails(Activity activity, String productType, List<String> productIdList) {
        Log.i(TAG, "queryProductDetails called productType: " + productType + " productIdList: " + productIdList);
        if (mMiPayListener == null) {
            Log.e(TAG, "queryProductDetails MiPayCallBack is null!");
            return;
        }
        // A null or empty id list answers null without asking the store.
        if (!isPayInit() || productIdList == null || productIdList.isEmpty()) {
            mMiPayListener.onQueryDetailsList(null);
            return;
        }
        mBillingClient.querySkuDetailsAsync(productType, productIdList, new BillingClient.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    mMiPayListener.onQueryDetailsList(null);
                    return;
                }
                // Every returned item is cached before the listener sees the list, so a later pay
                // for any of them opens its flow straight away.
                for (SkuDetails details : skuDetailsList) {
                    curSkuDetailsMap.put(details.getSku(), details);
                }
                mMiPayListener.onQueryDetailsList(skuDetailsList);
            }
        });
    }

    /**
     * Opens the purchase flow for the product, with billId and orderId carried as the purchase's
     * obfuscated account and profile ids. The outcome goes to onPay.
     */
    public void pay(final Activity activity, String billId, String orderId, final String productId, boolean autoConsume, String extInfo) {
        Log.i(TAG, "pay called productId: " + productId + " billId: " + billId + " orderId: " + orderId + " extInfo: " + extInfo);
        if (mMiPayListener == null) {
            Log.e(TAG, "pay MiPayCallBack is null!");
            return;
        }
        final MiPayInfo payInfo = new MiPayInfo(productId, billId, orderId);
        // All three ids must be non-empty; the code -1000 marks a request refused here, as
        // distinct from codes the store returns.
        if (!isPayInit() || activity == null || TextUtils.isEmpty(productId) || TextUtils.isEmpty(billId) || TextUtils.isEmpty(orderId)) {
            payInfo.setMsgInfo("params error or mi pay not init!");
            payInfo.setMsgCode(String.valueOf(-1000));
            mMiPayListener.onPay(-1, null, payInfo);
            return;
        }
        // Example: after queryProductDetails has listed p1, pay for p1 launches at once; for an
        // unlisted p2, up to two store look-ups run first.
        SkuDetails details = curSkuDetailsMap.get(productId);
        if (details != null) {
            launchPayFlow(activity, payInfo, details, autoConsume);
            return;
        }
        // Not looked up yet: try it as a one-time product, then as a subscription.
        findSkuDetails(BillingClient.SkuType.INAPP, productId, new SkuDetailsFound() {
            @Override
            public void onFound(SkuDetails found) {
                if (found != null) {
                    launchPayFlow(activity, payInfo, found, autoConsume);
                    return;
                }
                findSkuDetails(BillingClient.SkuType.SUBS, productId, new SkuDetailsFound() {
                    @Override
                    public void onFound(SkuDetails subsFound) {
                        if (subsFound != null) {
                            launchPayFlow(activity, payInfo, subsFound, autoConsume);
                        } else {
                            // Reached only when neither the one-time nor the subscription look-up
                            // knows the id, so msgInfo names the product.
                            payInfo.setMsgInfo("product not found: " + productId);
                            payInfo.setMsgCode(String.valueOf(-1000));
                            mMiPayListener.onPay(-1, null, payInfo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Consumes a purchase; onConsume gets 0, or -1 when it failed.
     */
    public void consumePurchase(Activity activity, final Purchase purchase) {
        if (mMiPayListener == null) {
            Log.e(TAG, "consumePurchase MiPayCallBack is null!");
            return;
        }
        // A null purchase still reaches onConsume(-1), passed back as null.
        if (activity == null || purchase == null || !isPayInit()) {
            Log.e(TAG, "consumePurchase params error or mi pay not init!");
            mMiPayListener.onConsume(-1, purchase);
            return;
        }
        mBillingClient.consumeAsync(purchase.getPurchaseToken(), new BillingClient.ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                int response = billingResult.getResponseCode();
                Log.i(TAG, "onConsumeResponse responseCode: " + response);
                // ITEM_NOT_OWNED also reports 0, so consuming a purchase the store no longer
                // counts as owned ends the same as a fresh consume.
                if (response == BillingClient.BillingResponseCode.OK || response == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
                    mMiPayListener.onConsume(0, purchase);
                } else {
                    mMiPayListener.onConsume(-1, purchase);
                }
            }
        });
    }

    private interface SkuDetailsFound {
        void onFound(SkuDetails skuDetails);
    }

    /**
     * Asks for one id of one type and passes on the first result, cached, or null for a non-OK
     * answer or an empty list.
     */
    private void findSkuDetails(String skuType, String productId, final SkuDetailsFound found) {
        mBillingClient.querySkuDetailsAsync(skuType, Collections.singletonList(productId), new BillingClient.SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                    SkuDetails details = skuDetailsList.get(0);
                    curSkuDetailsMap.put(details.getSku(), details);
                    found.onFound(details);
                } else {
                    found.onFound(null);
                }
            }
        });
    }

    private void launchPayFlow(Activity activity, MiPayInfo payInfo, SkuDetails details, boolean autoConsume) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(details)
                .setObfuscatedAccountId(payInfo.getObfuscatedAccountId())
                .setObfuscatedProfileId(payInfo.getObfuscatedProfileId())
                .setWebHookUrl(mWebHookUrl)
                .build();
        // Recorded before the launch so the purchase update finds this payment; a second pay
        // launched before this one ends overwrites all three.
        curMiPayInfo = payInfo;
        curAutoConsume = autoConsume;
        mPayActivity = activity;
        BillingResult result = mBillingClient.launchBillingFlow(activity, params);
        // A launch the store refuses is reported at once with the store's own message and code;
        // the recorded payment stays in place.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            payInfo.setMsgInfo(result.getDebugMessage());
            payInfo.setMsgCode(String.valueOf(result.getResponseCode()));
            mMiPayListener.onPay(-1, null, payInfo);
        }
    }

    /**
     * The store says the product is owned: the owned purchase goes to onPay(-3).
     */
    private void reportOwnedPurchase(final MiPayInfo payInfo) {
        // Only one-time purchases are searched, and any non-null list is searched whatever the
        // response code.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new BillingClient.PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (payInfo != null && purchases != null) {
                    for (Purchase purchase : purchases) {
                        // The first purchase whose skus include the product wins; with no match, a
                        // null list or a null payment, the answer is onPay(-1).
                        if (purchase.getSkus().contains(payInfo.getProductId())) {
                            mMiPayListener.onPay(-3, purchase, payInfo);
                            return;
                        }
                    }
                }
                mMiPayListener.onPay(-1, null, payInfo);
            }
        });
    }
}
