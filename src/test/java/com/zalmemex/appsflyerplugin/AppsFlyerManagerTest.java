/*
 * Runs AppsFlyerManager against the actual AppsFlyer SDK under Robolectric. Settings are checked
 * through the SDK's own properties, and event and invite-link results through the callbacks the
 * manager hands back. Answers come asynchronously, so callbacks append to CopyOnWriteArrayLists
 * that await polls. A second test calls the private deep-link step by reflection and checks that
 * no activity starts.
 */
package com.zalmemex.appsflyerplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.appsflyer.deeplink.DeepLink;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The manager drives the served AppsFlyer SDK, started by the application with the manifest's
 * key. AppsFlyer's servers are out of reach here, so each call runs to the SDK's own answer.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerTest {

    @Test
    public void appsFlyer_settingsEventsAndInviteLinksGoThroughTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppsFlyerManager manager = AppsFlyerManager.getInstance(app);
        manager.setAppsFlyerUserId("openid-1");
        manager.setAppsCurrencyCode("EUR");
        manager.setAppsFlyerOutOfStore("sample_store");
        manager.updateServerUninstallToken(app, "push-token-1");
        assertEquals("openid-1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID));
        assertEquals("EUR", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.CURRENCY_CODE));
        assertEquals("sample_store", AppsFlyerLib.getInstance().getOutOfStore(app));
        // The SDK makes this id itself, so only that it is not empty is checked.
        assertFalse(manager.getAppsFlyerId(app).isEmpty());

        List<HashMap<String, String>> events = new CopyOnWriteArrayList<>();
        manager.sendAppsFlyerEvent(app, "af_purchase", "{\"af_revenue\": 1.99, \"af_currency\": \"EUR\"}", events::add);
        // a value that is no JSON object is refused before the SDK
        manager.sendAppsFlyerEvent(app, "af_level", "not json", events::add);
        // Waits for the first answer; the call with invalid JSON adds none, which the size check
        // below shows.
        await(events);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.tag.startsWith("AppsFlyer")
                && l.msg.contains("sendTrackingWithEvent: af_purchase")));
        assertEquals(1, events.size());
        // With the servers unreachable, the purchase event ends in state -1, and it still carries
        // an error code and message.
        assertEquals("-1", events.get(0).get("state"));
        assertFalse(events.get(0).get("errorCode").isEmpty());
        assertFalse(events.get(0).get("errorMsg").isEmpty());

        List<HashMap<String, String>> links = new CopyOnWriteArrayList<>();
        HashMap<String, String> values = new HashMap<>();
        values.put("campaign", "spring");
        values.put("level", "7");
        // without oneLinkId no link is made
        manager.generateAppsFlyerInviteLink(app, new HashMap<>(values), links::add);
        values.put("oneLinkId", "abcd");
        manager.generateAppsFlyerInviteLink(app, values, links::add);
        await(links);
        // Index 0 is the second call's answer, since the call without oneLinkId adds nothing.
        assertEquals("0", links.get(0).get("state"));
        String url = links.get(0).get("inviteUrl");
        assertTrue(url, url.startsWith("https://go.onelink.me/abcd?"));
        // The campaign goes out under the key c, and af_channel=Zalmemex appears although the
        // values held no channel.
        assertTrue(url, url.contains("c=spring") && url.contains("level=7") && url.contains("af_channel=Zalmemex"));
    }

    @Test
    public void deepLink_reachesNoActivityOutsideThePackageRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The private step is reached by reflection with its exact parameter types: Application,
        // String and DeepLink.
        Method goTo = AppsFlyerManager.class.getDeclaredMethod("goToDeepLinkActivity", Application.class, String.class, DeepLink.class);
        goTo.setAccessible(true);
        // the value of a link as the deep link listener hands it on: a subpackage's screen
        goTo.invoke(AppsFlyerManager.getInstance(app), app, "plugin.ZLSDKSwitchAccount", null);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static void await(List<?> answers) throws InterruptedException {
        // Polls at most 750 times every 20 ms, which is up to 15 seconds, and stops at the first
        // answer.
        for (int i = 0; i < 750 && answers.isEmpty(); i++) {
            Thread.sleep(20);
        }
        // The extra 200 ms gives later answers time to arrive, so a stray second answer would show
        // up in the size checks.
        Thread.sleep(200);
        assertFalse(answers.isEmpty());
    }
}
