/*
 * Runs the Huawei payment path end to end through FennoLorSDK calls. A pay makes a bill on the
 * server, then starts the checkout activity for result. The test answers that activity through
 * handleActivityResult and reads results and dialogs in order with nextResult and nextDialog.
 * HuaweiStore holds the products, owned purchases and checkout answer the SDK sees, and each test
 * starts with the pay type set to HUAWEI and two consumable products listed. Further tests cover
 * price queries, restoring an owned purchase, and which receipt codes keep a purchase.
 */
package com.fennolor.sdk.pay;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennolor.sdk.http.ZLPayGetPriceCallbackListener;
import com.fennolor.sdk.plugin.FennoLorSDK;
import com.fennolor.sdk.plugin.PayTestBase;
import com.huawei.hms.iap.HuaweiStore;
import com.huawei.hms.iap.IapClient;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Huawei's pay, prices and restore as the game calls them, with HuaweiPay chosen as init chooses
 * it, against the server stand-in and the stand-in store; then its receipt-code rule.
 */
@RunWith(RobolectricTestRunner.class)
public class PayHuaweiTest extends PayTestBase {

    @Before
    public void chooseHuawei() {
        ZLPayFactory.setPayType(PayType.HUAWEI);
        HuaweiStore.addProduct(GEMS60, IapClient.PriceType.IN_APP_CONSUMABLE, "HK$7.80");
        HuaweiStore.addProduct(GEMS300, IapClient.PriceType.IN_APP_CONSUMABLE, "HK$38.80");
    }

    @Test
    public void payMakesABillThenTheCheckoutCancelsOrPaysAndTheReceiptIsCheckedAndConsumed() throws Exception {
        initAndLogin();

        pay(GEMS60, "0.99");
        // No checkout answer is set yet, so this pay ends as a cancel; each result splits on
        // spaces into kind, bill id and the CP-n order field.
        checkoutReturns();
        String[] cancelled = nextResult().split(" ");
        assertEquals("PAY_CANCEL", cancelled[0]);
        assertEquals("CP-1", cancelled[2]);
        assertEquals("huawei", server.bill(cancelled[1]).get("pay_type"));
        assertEquals(GEMS60, server.bill(cancelled[1]).get("product_id"));

        // From here on the checkout answers with a receipt carrying the bill id as payload and
        // purchase state 0, which the results below show is taken as paid.
        HuaweiStore.setCheckout((productId, priceType, payload) -> receipt(productId, payload, 0));
        pay(GEMS300, "4.99");
        checkoutReturns();
        String success = nextResult();
        String billId = success.split(" ")[1];
        assertEquals("PAY_SUCCESS " + billId + " CP-2", success);
        assertEquals("PAY_CONSUME_SUCCESS " + billId + " CP-2", nextResult());
        assertEquals("paid", server.bill(billId).get("state"));
        // Both the bill path and the receipt-check path were called on the server.
        assertTrue(server.paths().containsAll(Arrays.asList("/account2/getHuaWeiBillidWithUserId",
                "/account2/checkHuaWeiReceiptWithUserId")));

        // the game was restarted while the checkout was open: the current pay info is gone
        pay(GEMS60, "0.99");
        checkoutOpens();
        // With the current pay info gone, success is still reported but its bill and order fields
        // are empty; the consume result takes its bill id from the receipt.
        FennoLorSDK.set_curPayInfo(null);
        // Called directly, as the game's onActivityResult would, with the request code the
        // checkout was started with.
        FennoLorSDK.handleActivityResult(ZLHuaWeiPay.REQ_CODE_BUY, Activity.RESULT_OK, new Intent());
        assertEquals("PAY_SUCCESS  ", nextResult());
        String[] consumed = nextResult().split(" ");
        assertEquals("PAY_CONSUME_SUCCESS", consumed[0]);
        assertEquals("paid", server.bill(consumed[1]).get("state"));
    }

    @Test
    public void pricesAndRestoreGoThroughTheHuaweiStore() throws Exception {
        HuaweiStore.addProduct(MONTHLY, IapClient.PriceType.IN_APP_SUBSCRIPTION, "HK$23.80");
        initAndLogin();
        List<Map<String, String>> prices = new CopyOnWriteArrayList<>();
        ZLPayGetPriceCallbackListener listener = prices::add;
        FennoLorSDK.getProductPrice(game, Arrays.asList(GEMS60, GEMS300, MONTHLY), listener);
        // The subscription product is left out of the in-app query, and the subscription query
        // below returns it alone.
        runUntil(() -> prices.size() == 1);
        assertEquals(Map.of(GEMS60, "HK$7.80", GEMS300, "HK$38.80"), prices.get(0));
        FennoLorSDK.getSUBSProductPrice(game, Collections.singletonList(MONTHLY), listener);
        runUntil(() -> prices.size() == 2);
        assertEquals(Map.of(MONTHLY, "HK$23.80"), prices.get(1));

        // bill A is left at the checkout, then bill B; A's purchase turns up owned
        pay(GEMS60, "0.99");
        checkoutReturns();
        String billId = nextResult().split(" ")[1];
        pay(GEMS300, "4.99");
        checkoutReturns();
        assertEquals("CP-2", nextResult().split(" ")[2]);
        // Owned purchases: A's, paid, and one for another bill with state 3; the first result is
        // A's consume, with an empty order field.
        HuaweiStore.addPurchase(receipt(GEMS60, billId, 0));
        HuaweiStore.addPurchase(receipt(GEMS300, "BILL-elsewhere", 3));
        FennoLorSDK.queryGooglePayPurchases(game);
        // the restored bill is A, whose order the current pay info (B's) does not know
        assertEquals("PAY_CONSUME_SUCCESS " + billId + " ", nextResult());
        assertEquals("paid", server.bill(billId).get("state"));
        assertEquals(text("info_pay_waiting"), nextDialog());
    }

    @Test
    public void receiptCodesThatMayPassLaterKeepThePurchase() {
        ZLHuaWeiPay pay = ZLHuaWeiPay.getInstance();
        // checkPayErrorCode returns false for codes whose purchase is kept and true for codes that
        // end it, 0 among them.
        for (String keep : new String[]{"10247", "10248", "10249", "10251", "10253"}) {
            assertFalse(keep, pay.checkPayErrorCode(keep));
        }
        for (String done : new String[]{"0", "10035", "10071", "10250", "10252"}) {
            assertTrue(done, pay.checkPayErrorCode(done));
        }
    }

    /** The player leaves Huawei's checkout (absent here); the game hands its result to the SDK. */
    private void checkoutReturns() throws Exception {
        checkoutOpens();
        FennoLorSDK.handleActivityResult(ZLHuaWeiPay.REQ_CODE_BUY, Activity.RESULT_OK, new Intent());
    }

    private void checkoutOpens() throws Exception {
        runUntil(() -> {
            // getNextStartedActivityForResult removes the intent it returns, so each wait needs a
            // new checkout start with the buy request code.
            ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
            return started != null && started.requestCode == ZLHuaWeiPay.REQ_CODE_BUY;
        });
    }

    private static HuaweiStore.Receipt receipt(String productId, String billId, int state) {
        try {
            // developerPayload carries the bill id, which the consume results report back as the
            // purchase's bill.
            return new HuaweiStore.Receipt(new JSONObject().put("productId", productId)
                    .put("purchaseToken", "token-" + productId).put("purchaseState", state)
                    .put("developerPayload", billId).toString(), "signature-" + productId);
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, so it is rethrown unchecked to keep
            // the helper usable inside lambdas.
            throw new IllegalStateException(e);
        }
    }
}
