/*
 * These tests start the SDK stand-alone with no-op listeners and switch on the Facebook logger's
 * debug mode. In that mode each app event the Facebook SDK creates shows up in Robolectric's
 * ShadowLog under the "FacebookSDK.AppEvents" tag. events() turns those log lines back into JSON,
 * so the tests can check the event names and parameters that the SDK's wrappers produce, and count
 * how many calls were refused. ShadowLog is cleared at the end of setUp so only the test's own
 * events are counted. tearDown switches debug off and clears the SDK's static listeners, context
 * and account info.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.epicgames.ue4.GameActivity;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * App events go to the served Facebook SDK, which in debug mode logs each event it creates.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookEventsTest {

    @Before
    public void setUp() {
        GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        // the stand-alone start sets up the Facebook SDK without the account server
        FennoLorSDK.initSDKsa(host, (code, msg) -> { }, (code, billId, orderId) -> { });
        // Without debug mode the created events would not be logged, so events() would find none.
        FennoLorSDK.setFacebookLoggerDebug(true);
        // Cleared after setup so startup logging is not counted.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        FennoLorSDK.setFacebookLoggerDebug(false);
        FennoLorSDK.mListener = null;
        FennoLorSDK.mPayListener = null;
        FennoLorSDK.mContext = null;
        FennoLorSDK._mAccountInfo = null;
    }

    @Test
    public void facebookAppEvents_reachTheSdk() throws Exception {
        assertTrue(FacebookSdk.isDebugEnabled());
        // Each toggle is checked on FacebookSdk directly, so the SDK's setter is shown to reach
        // it.
        FennoLorSDK.setFacebookAutoLogger(false);
        assertFalse(FacebookSdk.getAutoLogAppEventsEnabled());
        FennoLorSDK.setFacebookAutoLogger(true);
        assertTrue(FacebookSdk.getAutoLogAppEventsEnabled());

        FennoLorSDK.addLoggerWihtFaceBook("level_up", map("level", "7"));
        // The purchase wrapper sends fb_mobile_purchase with the price as _valueToSum and the
        // currency as fb_currency.
        FennoLorSDK.addLoggerWihtFaceBookPurchese(4.5f, "EUR", map("pack", "gems"));
        FennoLorSDK.addLoggerWihtFaceBookToalNum("gems_bought", map("pack", "gems"), 120);
        // A null parameter map is accepted; the event carries only its name and the 80.
        FennoLorSDK.addLoggerWihtFaceBookToalNum("gems_spent_plain", null, 80);
        // refused: no event name, a negative price
        FennoLorSDK.addLoggerWihtFaceBook("", map("level", "7"));
        FennoLorSDK.addLoggerWihtFaceBookPurchese(-1f, "EUR", null);

        List<JSONObject> events = events();
        // Four events from six calls: the two refused calls create nothing.
        assertEquals(4, events.size());
        assertEquals("level_up", events.get(0).getString("_eventName"));
        assertEquals("7", events.get(0).getString("level"));
        assertEquals("fb_mobile_purchase", events.get(1).getString("_eventName"));
        assertEquals("EUR", events.get(1).getString("fb_currency"));
        assertEquals(4.5, events.get(1).getDouble("_valueToSum"), 0);
        assertEquals("gems_bought", events.get(2).getString("_eventName"));
        assertEquals(120, events.get(2).getDouble("_valueToSum"), 0);
        assertEquals("gems_spent_plain", events.get(3).getString("_eventName"));
        assertEquals(80, events.get(3).getDouble("_valueToSum"), 0);
    }

    @Test
    public void sendFacebookEvent_mapsEachStandardNameToItsFacebookEvent() throws Exception {
        // Purchase gives no currency here; the event gets "USD", as asserted below.
        FennoLorSDK.sendFacebookEvent("Purchase", map("ContentId", "sku1", "PurchaseAmount", "4.99", "NumItems", "2"));
        // Initiated Checkout passes its own currency, EUR, through as fb_currency.
        FennoLorSDK.sendFacebookEvent("Initiated Checkout", map("Content", "pack", "ValueToSum", "9.5",
                "PaymentInfoAvailable", "0", "Currency", "EUR"));
        FennoLorSDK.sendFacebookEvent("Complete Tutorial", map("ContentId", "t1", "Success", "1"));
        FennoLorSDK.sendFacebookEvent("Achieve Level", map("Level", "12"));
        FennoLorSDK.sendFacebookEvent("Spent Credits", map("ContentId", "c1", "ValueToSum", "30"));
        FennoLorSDK.sendFacebookEvent("Complete Registration", map("RegistrationMethod", "email"));
        FennoLorSDK.sendFacebookEvent("Rate", map("ContentId", "g1", "MaxRatingValue", "5"));
        // A name that is not a standard one is sent as is, with its parameters unrenamed.
        FennoLorSDK.sendFacebookEvent("boss_killed", map("boss", "dragon"));
        // dropped: no content or content id, no amount
        FennoLorSDK.sendFacebookEvent("Purchase", map("PurchaseAmount", "1"));
        // "lots" does not parse as an amount, so this call is dropped.
        FennoLorSDK.sendFacebookEvent("Spent Credits", map("ContentId", "c1", "ValueToSum", "lots"));

        List<JSONObject> events = events();
        // Eight events from ten calls. The standard names become fb_mobile_* events and their keys
        // are renamed with an fb_ prefix, for example Level to fb_level.
        assertEquals(8, events.size());
        JSONObject purchase = events.get(0);
        assertEquals("fb_mobile_purchase", purchase.getString("_eventName"));
        assertEquals(4.99, purchase.getDouble("_valueToSum"), 0);
        assertEquals("sku1", purchase.getString("fb_content_id"));
        assertEquals("2", purchase.getString("fb_num_items"));
        assertEquals("USD", purchase.getString("fb_currency"));
        JSONObject checkout = events.get(1);
        assertEquals("fb_mobile_initiated_checkout", checkout.getString("_eventName"));
        assertEquals("pack", checkout.getString("fb_content"));
        assertEquals("0", checkout.getString("fb_payment_info_available"));
        assertEquals("EUR", checkout.getString("fb_currency"));
        assertEquals("fb_mobile_tutorial_completion", events.get(2).getString("_eventName"));
        assertEquals("1", events.get(2).getString("fb_success"));
        assertEquals("fb_mobile_level_achieved", events.get(3).getString("_eventName"));
        assertEquals("12", events.get(3).getString("fb_level"));
        assertEquals("fb_mobile_spent_credits", events.get(4).getString("_eventName"));
        assertEquals(30, events.get(4).getDouble("_valueToSum"), 0);
        assertEquals("fb_mobile_complete_registration", events.get(5).getString("_eventName"));
        assertEquals("email", events.get(5).getString("fb_registration_method"));
        assertEquals("fb_mobile_rate", events.get(6).getString("_eventName"));
        assertEquals("5", events.get(6).getString("fb_max_rating_value"));
        assertEquals("boss_killed", events.get(7).getString("_eventName"));
        assertEquals("dragon", events.get(7).getString("boss"));
    }

    /**
     * Turns alternate arguments into key and value pairs. An odd count throws
     * ArrayIndexOutOfBoundsException at i + 1.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The events the Facebook SDK created, in order. */
    private static List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FacebookSDK.AppEvents")) {
            if (item.msg.startsWith("Created app event '")) {
                // Takes the text between the first and last single quote. For example, "Created
                // app event '{...}'" gives "{...}", which is parsed as the event.
                events.add(new JSONObject(item.msg.substring(item.msg.indexOf('\'') + 1, item.msg.lastIndexOf('\''))));
            }
        }
        return events;
    }
}
