/*
 * Exercises the user-centre web page from login to close, using login and event helpers inherited
 * from AccountJobTestBase and reading back the URL the page's WebView loaded. The page's
 * JavaScript bridges are called by reflection through js(), which then runs the main looper, so
 * work they post has happened before the asserts. Results are read from the stored account and
 * from status-code events, and a test that needs a fresh event clears events first.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.ZLSDKStatusCode;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user-centre page: the URL it loads (and that the server stand-in serves) for both starts and
 * with the DNS option, the page's JavaScript bridges called as the page calls them, the load
 * timeout; and the account refresh push.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AccountJobTestBase {

    @Test
    public void startUserCenter_andWithAPI_loadTheServersPageForTheAccount() throws Exception {
        FennoLorSDK.startUserCenter();
        // Without a logged-in account, the call only shows the need-login toast and starts no
        // page.
        assertEquals(game.getString(id(game, "error_need_login_first", "string")), toast());
        assertNull(shadowOf(game).getNextStartedActivity());

        thirdLogin("facebook", "fb-1");
        JSONObject account = account();
        FennoLorSDK.startUserCenter();
        assertPageFor(account, "/usercenter2/getusercenterjsp");
        // startUserCenterWithAPI given the same path must load the same page as startUserCenter
        // for the same account.
        FennoLorSDK.startUserCenterWithAPI("/usercenter2/getusercenterjsp");
        assertPageFor(account, "/usercenter2/getusercenterjsp");

        // With the DNS option the page, token and signature still go over HTTPS.
        HttpConstant.useDns = true;
        try {
            FennoLorSDK.startUserCenter();
            assertPageFor(account, "/usercenter2/getusercenterjsp");
        } finally {
            HttpConstant.useDns = false;
        }
    }

    private void assertPageFor(JSONObject account, String path) throws Exception {
        // The page activity is finished at the end, so the next call here finds the next page
        // rather than this one.
        Activity page = startNext(game);
        String url = shadowOf(webView(page)).getLastLoadedUrl();
        Uri uri = Uri.parse(url);
        // Compares everything before the query; the loaded URL must carry a "?", since indexOf
        // returning -1 would make substring throw.
        assertEquals(server.url() + path, url.substring(0, url.indexOf('?')));
        assertEquals(account.getString("token"), uri.getQueryParameter("token"));
        // The account's userid travels under the query name openid.
        assertEquals(account.getString("userid"), uri.getQueryParameter("openid"));
        assertEquals(FennoLorSDK.getLocalSignature(), uri.getQueryParameter("sig"));
        assertEquals("1", uri.getQueryParameter("openfun"));
        // Fetches the loaded URL itself; the page it returns must contain the account's showname.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(account.getString("showname")));
        }
        page.finish();
    }

    @Test
    public void usercenterBridge_updatesTokenClosesAndWritesOff() throws Exception {
        guestLogin();
        JSONObject guest = account();
        Activity page = openPage();
        String userData = new JSONObject().put("bind_list", new JSONArray()).toString();
        // Arguments go by position; going by the asserts, the first becomes the new openid, the
        // second the showname and the fifth the token.
        js(page, "usercenter", "updateTokenToClient", "op-new", "eve", "1", "0", "token-new", "", "", "", "U-new",
                userData);
        JSONObject refreshed = new JSONObject(last(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
        assertEquals("token-new", refreshed.getString("token"));
        assertEquals("eve", account().getString("showname"));
        assertEquals("token-new", account().getString("token"));
        // The former guest's userid is reported as guestOpenid beside the new openid, so the bind
        // event links the two accounts.
        JSONObject guestBind = new JSONObject(last(ZLSDKStatusCode.GUEST_BIND_ACCOUNT));
        assertEquals(guest.getString("userid"), guestBind.getString("guestOpenid"));
        assertEquals("op-new", guestBind.getString("openid"));
        try {
            // Same call, but with an empty fourth argument; the catch lets the call either throw
            // or return, and either way the stored token must still be token-new.
            js(page, "usercenter", "updateTokenToClient", "op-x", "x", "1", "", "token-x", "", "", "", "U-x", userData);
        } catch (InvocationTargetException noUsertype) {
            // the page's call fails; the stored account stays as it was
        }
        assertEquals("token-new", account().getString("token"));

        js(page, "usercenter", "closeUsercenter");
        assertTrue(page.isFinishing());

        // Writing off is called on a fresh page, since the last one was closed; it sends an empty
        // write-off event and leaves no current account.
        js(openPage(), "usercenter", "KoreaHTLogoutAccount");
        assertEquals("", last(ZLSDKStatusCode.ACCOUNT_WRITE_OFF));
        assertNull(FennoLorSDK.getAccountInfo().getCurAccount());
    }

    @Test
    public void bindaccountBridge_startsBindsAndUnbinds() throws Exception {
        loginWithFacebookAndTwitter();
        JSONObject current = account();
        Activity page = openPage();

        js(page, "bindaccount", "bindAccount", "zalmemex", current.getString("userid"), current.getString("token"));
        // Binding zalmemex opens the SDK's own bind screen, carrying the current token and
        // labelled with the bind_now string.
        Activity fennolor = startNext(page);
        assertTrue(fennolor instanceof ZLSDKBindFennolorAccountActivity);
        assertEquals(current.getString("token"), fennolor.getIntent().getStringExtra("token"));
        assertEquals(game.getString(id(game, "bind_now", "string")),
                ((android.widget.TextView) view(fennolor, "zl_sdk_bind_fennolor_account_login_btn")).getText().toString());
        fennolor.finish();

        try {
            js(page, "bindaccount", "bindAccount", "googleplay", current.getString("userid"), current.getString("token"));
        } catch (InvocationTargetException noPlayServicesVersion) {
            // Google's sign-in refuses to start until the manifest names play services' version
            // (the third-party login's part); the bind has been set up before it is asked.
        }
        // The bind flag and the saved openid and token are checked after the googleplay call,
        // whether or not that call threw.
        assertTrue(FennoLorSDK.is_bind_account_flag);
        assertEquals(current.getString("userid"), FennoLorSDK.saveBindAccountOpenid);
        assertEquals(current.getString("token"), FennoLorSDK.saveBindAccountToken);

        // The bound login whose showtype is "14" is the one unbound below.
        JSONObject twitter = bound(current, "14");
        // Cleared so that has() waits for the refresh event the unbind sends, not an earlier one.
        events.clear();
        js(page, "bindaccount", "unBind", "twitter", twitter.getString("openid"), twitter.getString("token"));
        runUntil(() -> has(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
        assertTrue(server.paths().contains("/account2/unbind_account"));
        JSONObject after = account();
        assertEquals(current.getString("userid"), after.getString("userid"));
        // The account keeps its userid, but its userData no longer holds the unbound openid.
        assertFalse(after.getString("userData").contains(twitter.getString("openid")));

        js(page, "bindaccount", "closeWebPage");
        assertTrue(page.isFinishing());
        // Closing the bind page also clears the bind flag that the googleplay bind set.
        assertFalse(FennoLorSDK.is_bind_account_flag);
    }

    @Test
    public void pageNotLoadedIn15Seconds_closesWithItsDialog() throws Exception {
        thirdLogin("facebook", "fb-1");
        Activity page = openPage();
        // 14 seconds of main-looper time do not close the page; one second more, 15 in all, does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
        // Once the page has closed, a tip with the gamecenter_auth_response_error text must show
        // on the game.
        awaitTip(game, "gamecenter_auth_response_error");
    }

    @Test
    public void refreshAccountInfoCallBcak_answersTheMapAsJson() throws Exception {
        Map<String, String> info = new HashMap<String, String>();
        info.put("userid", "op-1");
        info.put("token", "token-1");
        // The map's two entries must come back as a JSON object with exactly those two keys and
        // nothing added.
        FennoLorSDK.refreshAccountInfoCallBcak(info);
        JSONObject sent = new JSONObject(last(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
        assertEquals(2, sent.length());
        assertEquals("op-1", sent.getString("userid"));
        assertEquals("token-1", sent.getString("token"));
    }

    private Activity openPage() throws Exception {
        FennoLorSDK.startUserCenter();
        return startNext(game);
    }

    private static WebView webView(Activity page) {
        return (WebView) view(page, "webview_sdk_usercenter");
    }

    /** Calls a method of the page's JavaScript interface as the page's script would. */
    private static void js(Activity page, String name, String method, String... args) throws Exception {
        Object bridge = shadowOf(webView(page)).getJavascriptInterface(name);
        // Every public method with this name is invoked with all args, so their count must fit
        // each such method; a name with no match does nothing.
        for (Method each : bridge.getClass().getMethods()) {
            if (each.getName().equals(method)) {
                each.setAccessible(true);
                // The cast passes each string as its own argument instead of the array as one; an
                // exception from the bridge arrives wrapped as InvocationTargetException.
                each.invoke(bridge, (Object[]) args);
            }
        }
        // Runs what the bridge posted to the main thread, so the caller's asserts see its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The bound login of the account with this showtype. */
    private static JSONObject bound(JSONObject account, String showtype) throws Exception {
        // userData is a JSON string inside the account, so it is parsed again to reach bind_list.
        JSONArray list = new JSONObject(account.getString("userData")).getJSONArray("bind_list");
        for (int i = 0; i < list.length(); i++) {
            if (showtype.equals(list.getJSONObject(i).getString("showtype"))) {
                return list.getJSONObject(i);
            }
        }
        // A missing showtype fails the test with the whole account in the message.
        throw new AssertionError("no showtype " + showtype + " in " + account);
    }
}
