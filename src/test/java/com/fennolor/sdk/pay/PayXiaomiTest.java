/*
 * Runs the Xiaomi payment path through FennoLorSDK calls against the account server and
 * XiaomiStore. No checkout activity has to be answered here: the store's checkout callback decides
 * each pay, so results are read straight after pay. Each test starts with the pay type set to
 * XIAOMI and two in-app products listed. Tests cover server-billed pay with its cancel cleanup and
 * webhook, price queries and restore, and stand-alone pay where the game supplies bill and order
 * ids directly. The last test pins which receipt codes keep a purchase.
 */
package com.fennolor.sdk.pay;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.PayTestBase;
import com.xiaomi.billingclient.api.BillingClient;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.XiaomiStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Xiaomi's pay, prices, restore and stand-alone pay as the game calls them, with MiPay chosen as
 * init chooses it, against the server stand-in and the stand-in store; then its receipt-code rule.
 */
@RunWith(RobolectricTestRunner.class)
public class PayXiaomiTest extends PayTestBase {

    @Before
    public void chooseXiaomi() {
        ZLPayFactory.setPayType(PayType.XIAOMI);
        XiaomiStore.addProduct(GEMS60, BillingClient.SkuType.INAPP, "0.99 USD");
        XiaomiStore.addProduct(GEMS300, BillingClient.SkuType.INAPP, "4.99 USD");
    }

    @Test
    public void payMakesABillThenTheStoreCancelsOrPaysAndTheReceiptIsCheckedAndConsumed() throws Exception {
        initAndLogin();

        pay(GEMS60, "0.99");
        // Before any checkout answer is set, the pay comes back cancelled.
        String[] cancelled = nextResult().split(" ");
        assertEquals("PAY_CANCEL", cancelled[0]);
        assertEquals("CP-1", cancelled[2]);
        assertEquals("xiaomi", server.bill(cancelled[1]).get("pay_type"));
        assertEquals(GEMS60, server.bill(cancelled[1]).get("product_id"));
        // After this call the cancelled bill disappears from the server; runUntil polls until it
        // is gone.
        FennoLorSDK.isSDKShowing("xiaomi", "1");
        runUntil(() -> server.bill(cancelled[1]) == null);

        List<String> webHooks = new CopyOnWriteArrayList<>();
        // The checkout gets the SKU, bill id, order id and webhook URL; it records the URL and
        // answers with a purchased state.
        XiaomiStore.setCheckout((sku, billId, orderId, webHookUrl) -> {
            webHooks.add(webHookUrl);
            return purchase(sku.getSku(), billId, orderId, Purchase.PurchaseState.PURCHASED);
        });
        pay(GEMS300, "4.99");
        String success = nextResult();
        String billId = success.split(" ")[1];
        assertEquals("PAY_SUCCESS " + billId + " CP-2", success);
        assertEquals("PAY_CONSUME_SUCCESS " + billId + " CP-2", nextResult());
        assertEquals("paid", server.bill(billId).get("state"));
        // Only the one pay after setCheckout reached the store, with the server's xiaomiWebhook
        // path as its webhook.
        assertEquals(Collections.singletonList(server.url() + "/account2/xiaomiWebhook"), webHooks);
        // Besides the bill and receipt-check paths, the Xiaomi flow also calls xiaomiPayInit.
        assertTrue(server.paths().containsAll(Arrays.asList("/account2/xiaomiPayInit",
                "/account2/getXiaoMiBillidWithUserId", "/account2/checkXiaoMiReceiptWithUserId")));
    }

    @Test
    public void pricesAndRestoreGoThroughTheXiaomiStore() throws Exception {
        XiaomiStore.addProduct(MONTHLY, BillingClient.SkuType.SUBS, "2.99 USD");
        initAndLogin();
        List<Map<String, String>> prices = new CopyOnWriteArrayList<>();
        ZLPayGetPriceCallbackListener listener = prices::add;
        FennoLorSDK.getProductPrice(game, Arrays.asList(GEMS60, GEMS300, MONTHLY), listener);
        runUntil(() -> prices.size() == 1);
        assertEquals(Map.of(GEMS60, "0.99 USD", GEMS300, "4.99 USD"), prices.get(0));
        FennoLorSDK.getSUBSProductPrice(game, Collections.singletonList(MONTHLY), listener);
        runUntil(() -> prices.size() == 2);
        assertEquals(Map.of(MONTHLY, "2.99 USD"), prices.get(1));

        pay(GEMS60, "0.99");
        String billId = nextResult().split(" ")[1];
        XiaomiStore.addPurchase(purchase(GEMS60, billId, "CP-1", Purchase.PurchaseState.PURCHASED));
        FennoLorSDK.queryGooglePayPurchases(game);
        assertEquals("PAY_CONSUME_SUCCESS " + billId + " CP-1", nextResult());
        assertEquals("paid", server.bill(billId).get("state"));
    }

    @Test
    public void standAlonePayReportsPaidPendingAndOwnedPurchasesAndConsumesThem() throws Exception {
        initStandAlone();
        // Stand-alone pay takes bill and order ids from the game; with no checkout answer set, it
        // cancels.
        FennoLorSDK.paysa(game, GEMS60, "bill-1", "order-1", false, "", payListener);
        assertEquals("PAY_CANCEL bill-1 order-1", nextResult());

        // GEMS60 now comes back pending and any other SKU purchased.
        XiaomiStore.setCheckout((sku, billId, orderId, webHookUrl) -> purchase(sku.getSku(), billId, orderId,
                GEMS60.equals(sku.getSku()) ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED));
        FennoLorSDK.paysa(game, GEMS60, "bill-2", "order-2", false, "", payListener);
        assertEquals("PAY_PENDING bill-2 order-2", nextResult());
        // A pending purchase is followed by the waiting dialog.
        assertEquals(text("info_pay_waiting"), nextDialog());

        Purchase paid = purchase(GEMS300, "bill-3", "order-3", Purchase.PurchaseState.PURCHASED);
        FennoLorSDK.paysa(game, GEMS300, "bill-3", "order-3", false, "", payListener);
        // Stand-alone success reports the raw purchase JSON and signature instead of bill and
        // order ids.
        assertEquals("PAY_SUCCESS " + paid.getOriginalJson() + " " + paid.getSignature(), nextResult());
        FennoLorSDK.paysa(game, GEMS300, "bill-4", "order-4", false, "", payListener);
        // A second pay for the same unconsumed SKU reports the earlier bill-3 purchase as owned
        // rather than making a new one.
        assertEquals("PAY_OWN_PURCHASE " + paid.getOriginalJson() + " " + paid.getSignature(), nextResult());

        // Consumes by store order id, "MI." plus the SKU as purchase builds it; an id matching no
        // purchase fails with the message shown.
        FennoLorSDK.consumePurchaseStandAlone(game, paid.getOrderId());
        assertEquals("PAY_CONSUME_SUCCESS bill-3 order-3", nextResult());
        FennoLorSDK.consumePurchaseStandAlone(game, "MI.unknown");
        assertEquals("PAY_CONSUME_FAIL MI.unknown consumePurchase params error!", nextResult());
    }

    @Test
    public void receiptCodesThatMayPassLaterKeepThePurchase() {
        MiPay pay = MiPay.getInstance();
        // The kept set differs from Huawei's: 10071 keeps the purchase here but ends it there.
        for (String keep : new String[]{"10071", "10123", "10125", "10126", "10266", "10268", "9999"}) {
            assertFalse(keep, pay.checkPayErrorCode(keep));
        }
        for (String done : new String[]{"0", "10035", "10039", "10041", "10044", "10267", "12345"}) {
            assertTrue(done, pay.checkPayErrorCode(done));
        }
    }

    private static Purchase purchase(String sku, String billId, String orderId, int state) {
        try {
            return new Purchase(new JSONObject().put("orderId", "MI." + sku).put("skus", new JSONArray().put(sku))
                    .put("purchaseToken", "token-" + sku).put("purchaseState", state)
                    .put("obfuscatedAccountId", billId).put("obfuscatedProfileId", orderId).toString(),
                    "signature-" + sku);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
