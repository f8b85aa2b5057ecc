/*
 * Runs FennoLorSDK's Google Play pay API against the test account server and the test GoogleStore.
 * onSale registers the products, the PayTestBase helpers set up and log in the SDK, and
 * GoogleStore.setCheckout decides what a checkout returns. With no checkout set, the store
 * cancels. Results arrive as "CODE billId orderId" strings read by nextResult, and dialog texts
 * through nextDialog. server.bill and server.paths show what reached the server. purchase() puts
 * the bill id and order id into each Purchase's JSON.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.GoogleStore;
import com.android.billingclient.api.Purchase;
import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The Google Play pay jobs as the game calls them, against the server stand-in and the stand-in
 * store: pay, prices, restore, stand-alone pay and consume, cancelling the bill, pending and owned
 * purchases; then the receipt-code rule, the pay-info check and onPay's failure branches.
 */
@RunWith(RobolectricTestRunner.class)
public class PayGooglePlayTest extends PayTestBase {

    /**
     * The callback URL given with each pay; the server stores it as the bill's callback_url.
     */
    private static final String NOTIFY = "https://game.example/notify";

    @Test
    public void payMakesABillThenTheStoreCancelsOrPaysAndTheReceiptIsCheckedAndConsumed() throws Exception {
        onSale();
        initAndLogin();

        pay(GEMS60, "0.99");
        // The cancel result splits into code, bill id and order id. The bill stays on the server,
        // so its stored fields can be checked.
        String[] cancelled = nextResult().split(" ");
        assertEquals("PAY_CANCEL", cancelled[0]);
        assertEquals("CP-1", cancelled[2]);
        Map<String, String> bill = server.bill(cancelled[1]);
        // Starting from the bill itself and overwriting only the listed keys compares just those
        // fields and accepts any others the server stores.
        Map<String, String> expected = new HashMap<>(bill);
        expected.putAll(Map.of("product_id", GEMS60, "order_id", "CP-1", "amount", "0.99", "currency", "USD",
                "server_id", "zone-1", "roleid", "zone-1", "callback_url", NOTIFY, "ext_info", "agent-7",
                "pay_type", "googlepay", "state", "created"));
        assertEquals(expected, bill);

        // From here, every checkout returns a purchased Purchase bound to the flow's bill and
        // order ids.
        GoogleStore.setCheckout((product, billId, orderId) -> purchase(product.getProductId(), billId, orderId, Purchase.PurchaseState.PURCHASED));
        pay(GEMS300, "4.99");
        String success = nextResult();
        String billId = success.split(" ")[1];
        assertEquals("PAY_SUCCESS " + billId + " CP-2", success);
        assertEquals("PAY_CONSUME_SUCCESS " + billId + " CP-2", nextResult());
        assertEquals("paid", server.bill(billId).get("state"));
        // check_type "0" marks a receipt checked in the pay flow; the restore test expects "1" for
        // the same check.
        assertEquals("0", server.bill(billId).get("check_type"));
        assertTrue(server.paths().containsAll(Arrays.asList("/account2/get_googleplay_billid_with_openid",
                "/account2/check_google_receipt_with_openid")));
    }

    @Test
    public void payRefusesANewcomerAndBadArguments() throws Exception {
        init();
        pay(GEMS60, "0.99");
        // With no login, pay stops at the error_pay_nouser dialog.
        assertEquals(text("error_pay_nouser"), nextDialog());

        login();
        // An empty product id, a non-numeric amount, or an empty fourth argument with a null
        // listener each give parameter_error. No bill is requested and no result is sent.
        pay("", "0.99");
        assertEquals(text("parameter_error"), nextDialog());
        pay(GEMS60, "a lot");
        assertEquals(text("parameter_error"), nextDialog());
        FennoLorSDK.pay(game, GEMS60, "Gems", "", "0.99", "USD", "CP-9", "zone-1", "agent-7", NOTIFY, null);
        assertEquals(text("parameter_error"), nextDialog());
        assertFalse(server.paths().contains("/account2/get_googleplay_billid_with_openid"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void aPayReplyWithoutRetcodeShowsTheServersMessage() throws Exception {
        init();
        // A reply with no retcode shows its errormsg text in a dialog. The handler is built
        // directly, with null as its second argument.
        new GetGooglePayBindInfoResponse(game, null).onResponse("{\"errormsg\":\"server busy\"}");
        assertEquals("server busy", nextDialog());
    }

    @Test
    public void pricesAreThoseOfTheProductsTheStoreKnows() throws Exception {
        onSale();
        GoogleStore.addProduct(MONTHLY, BillingClient.ProductType.SUBS, "$2.99");
        init();
        List<Map<String, String>> prices = new CopyOnWriteArrayList<>();
        ZLPayGetPriceCallbackListener listener = prices::add;

        FennoLorSDK.getProductPrice(game, Arrays.asList(GEMS60, GEMS300, "com.fennolor.unknown"), listener);
        // One callback per call. The unknown product id is left out of the price map instead of
        // failing the whole query.
        runUntil(() -> prices.size() == 1);
        assertEquals(Map.of(GEMS60, "$0.99", GEMS300, "$4.99"), prices.get(0));
        // Subscription prices come through a separate call that reads SUBS products.
        FennoLorSDK.getSUBSProductPrice(game, Collections.singletonList(MONTHLY), listener);
        runUntil(() -> prices.size() == 2);
        assertEquals(Map.of(MONTHLY, "$2.99"), prices.get(1));

        // A null listener is refused with a parameter_error dialog.
        FennoLorSDK.getProductPrice(game, Collections.singletonList(GEMS60), null);
        assertEquals(text("parameter_error"), nextDialog());
    }

    @Test
    public void restoreChecksOwnedPurchasesAsCompensationAndConsumesThem() throws Exception {
        onSale();
        initAndLogin();
        // Both pays end in a cancel, leaving two created bills for the purchases added below to
        // match.
        pay(GEMS60, "0.99");
        String first = nextResult().split(" ")[1];
        pay(GEMS300, "4.99");
        String second = nextResult().split(" ")[1];

        GoogleStore.addPurchase(purchase(GEMS60, first, "CP-1", Purchase.PurchaseState.PURCHASED));
        // An owned purchase found by the query is checked as compensation (check_type "1") and
        // then consumed.
        FennoLorSDK.queryGooglePayPurchases(game);
        assertEquals("PAY_CONSUME_SUCCESS " + first + " CP-1", nextResult());
        assertEquals("paid", server.bill(first).get("state"));
        assertEquals("1", server.bill(first).get("check_type"));

        // The game starts again: the restore runs as soon as the store connects.
        GoogleStore.addPurchase(purchase(GEMS300, second, "CP-2", Purchase.PurchaseState.PURCHASED));
        // initAgain runs the same restore by itself as soon as the store connects, with no query
        // call.
        initAgain();
        assertEquals("PAY_CONSUME_SUCCESS " + second + " CP-2", nextResult());
        assertEquals("1", server.bill(second).get("check_type"));
    }

    @Test
    public void standAlonePayHandsTheReceiptToTheGameWhichConsumesIt() throws Exception {
        onSale();
        // In stand-alone mode the SDK calls no server. Ids come from the game, and server.paths
        // stays empty.
        initStandAlone();

        FennoLorSDK.paysa(game, GEMS60, "bill-1", "order-1", false, "", payListener);
        assertEquals("PAY_CANCEL bill-1 order-1", nextResult());

        GoogleStore.setCheckout((product, billId, orderId) -> purchase(product.getProductId(), billId, orderId, Purchase.PurchaseState.PURCHASED));
        FennoLorSDK.paysa(game, GEMS300, "bill-2", "order-2", false, "", payListener);
        Purchase paid = purchase(GEMS300, "bill-2", "order-2", Purchase.PurchaseState.PURCHASED);
        // A stand-alone success carries the purchase's original JSON and signature instead of the
        // ids.
        assertEquals("PAY_SUCCESS " + paid.getOriginalJson() + " " + paid.getSignature(), nextResult());

        // The game consumes by store order id. An order id the store does not hold gives
        // PAY_CONSUME_FAIL with a params error message.
        FennoLorSDK.consumePurchaseStandAlone(game, paid.getOrderId());
        assertEquals("PAY_CONSUME_SUCCESS bill-2 order-2", nextResult());
        FennoLorSDK.consumePurchaseStandAlone(game, "GPA.unknown");
        assertEquals("PAY_CONSUME_FAIL GPA.unknown consumePurchase params error!", nextResult());
        assertTrue(server.paths().isEmpty());
    }

    @Test
    public void cancellingThePayPageCancelsTheCurrentBill() throws Exception {
        onSale();
        initAndLogin();
        pay(GEMS60, "0.99");
        String billId = nextResult().split(" ")[1];

        // The assertion below of exactly one cancel request shows that the huawei call sent none.
        // Only the googlepay call cancelled the current bill.
        FennoLorSDK.isSDKShowing("huawei", "1");
        FennoLorSDK.isSDKShowing("googlepay", "1");
        runUntil(() -> server.bill(billId) == null);
        assertEquals(1, Collections.frequency(server.paths(), "/api/cancel_billid_with_openid"));
    }

    @Test
    public void pendingPurchaseWaitsAndAnOwnedOneIsReportedInStandAloneMode() throws Exception {
        onSale();
        initStandAlone();
        // GEMS60 checkouts stay pending and GEMS300 ones are purchased.
        GoogleStore.setCheckout((product, billId, orderId) -> purchase(product.getProductId(), billId, orderId,
                GEMS60.equals(product.getProductId()) ? Purchase.PurchaseState.PENDING : Purchase.PurchaseState.PURCHASED));

        FennoLorSDK.paysa(game, GEMS60, "bill-1", "order-1", false, "", payListener);
        // A pending purchase reports PAY_PENDING and shows the info_pay_waiting dialog.
        assertEquals("PAY_PENDING bill-1 order-1", nextResult());
        assertEquals(text("info_pay_waiting"), nextDialog());

        FennoLorSDK.paysa(game, GEMS300, "bill-2", "order-2", false, "", payListener);
        assertTrue(nextResult().startsWith("PAY_SUCCESS "));
        FennoLorSDK.paysa(game, GEMS300, "bill-3", "order-3", false, "", payListener);
        // The bill-2 purchase was never consumed, so paying GEMS300 again reports PAY_OWN_PURCHASE
        // with that purchase, not the bill-3 one.
        Purchase owned = purchase(GEMS300, "bill-2", "order-2", Purchase.PurchaseState.PURCHASED);
        assertEquals("PAY_OWN_PURCHASE " + owned.getOriginalJson() + " " + owned.getSignature(), nextResult());
    }

    @Test
    public void onPayFailsForAnUnknownProductOrMissingIds() throws Exception {
        onSale();
        initStandAlone();
        FennoLorSDK.paysa(game, "com.fennolor.unknown", "bill-1", "order-1", false, "", payListener);
        // An unknown product fails with the ids passed in. An empty order id leaves the result
        // ending in a space.
        assertEquals("PAY_FAIL bill-1 order-1", nextResult());
        FennoLorSDK.paysa(game, GEMS60, "bill-2", "", false, "", payListener);
        assertEquals("PAY_FAIL bill-2 ", nextResult());
    }

    @Test
    public void receiptCodesThatMayPassLaterKeepThePurchase() {
        ZLGooglePay pay = ZLGooglePay.getInstance();
        // For these codes checkPayErrorCode returns false, so the purchase is kept.
        for (String keep : new String[]{"10071", "10123", "10125", "10126", "9999"}) {
            assertFalse(keep, pay.checkPayErrorCode(keep));
        }
        // Success, the listed error codes and an unlisted code such as 12345 all return true.
        for (String done : new String[]{"0", "10035", "10037", "10039", "10041", "10044", "10141", "12345"}) {
            assertTrue(done, pay.checkPayErrorCode(done));
        }
    }

    @Test
    public void payInfoNeedsEveryFieldANumericAmountAndALogin() throws Exception {
        init();
        String[] good = {GEMS60, "CP-1", "0.99", "USD", "zone-1", NOTIFY, "op1", "zone-1"};
        // Each of the eight fields, set null and then empty, makes the check fail. Index 2 is the
        // amount, which must also be numeric.
        for (int i = 0; i < good.length; i++) {
            String[] fields = good.clone();
            fields[i] = null;
            assertFalse("null " + i, info(fields).checkPayInfo());
            fields[i] = "";
            assertFalse("empty " + i, info(fields).checkPayInfo());
        }
        String[] badAmount = good.clone();
        badAmount[2] = "0.99$";
        assertFalse(info(badAmount).checkPayInfo());

        // Fields that are all valid still fail before login and show the error_need_login_first
        // toast. The same fields pass after login.
        assertFalse(info(good).checkPayInfo());
        runUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(text("error_need_login_first"), ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        login();
        assertTrue(info(good).checkPayInfo());
    }

    private static ZLPayInfo info(String[] f) {
        // The last two ZLPayInfo arguments are null in every check here.
        return new ZLPayInfo(f[0], f[1], f[2], f[3], f[4], f[5], f[6], f[7], null, null);
    }

    private static void onSale() {
        // The prices given here are the ones getProductPrice returns for these products.
        GoogleStore.addProduct(GEMS60, BillingClient.ProductType.INAPP, "$0.99");
        GoogleStore.addProduct(GEMS300, BillingClient.ProductType.INAPP, "$4.99");
    }

    /** A purchase as the store makes it, for the flow's bill and order ids. */
    static Purchase purchase(String productId, String billId, String orderId, int state) {
        try {
            // The order id depends only on the product, so two purchases of one product share it.
            // That is why the owned-purchase case matches.
            return new Purchase(new JSONObject().put("orderId", "GPA." + productId)
                    .put("productIds", new JSONArray().put(productId)).put("purchaseToken", "token-" + productId)
                    .put("purchaseState", state).put("obfuscatedAccountId", billId)
                    .put("obfuscatedProfileId", orderId).toString(), "signature-" + productId);
        } catch (Exception e) {
            // The JSON exception is wrapped in an unchecked one so the helper can run inside
            // setCheckout lambdas.
            throw new IllegalStateException(e);
        }
    }
}
