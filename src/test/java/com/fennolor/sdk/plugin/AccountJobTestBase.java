/*
 * Before each test this starts a fresh account server and a Robolectric game activity, then
 * initialises the SDK against the server's single URL. The SDK's listener records every status
 * callback as "CODE message" in events, and setUp waits for INIT_SUCCESS before emptying that
 * list. Subclasses drive the SDK through the helpers. thirdLogin and bindThird call the no-UI
 * entry points and block in runUntil until a callback arrives; the screen helpers click views by
 * resource name and idle the main looper; has and last read the recorded events back. The server
 * is closed after each test.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.fennolor.host.AccountServer;
import com.fennolor.host.GameHostExample;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the bind and user-centre tests share: the account server stand-in, the game's activity with
 * the SDK initialised against it, the callbacks the game gets, and the player's taps.
 */
public abstract class AccountJobTestBase extends SdkTestBase {

    /**
     * Subclasses hash this with MD5Util before adding a name to the server, but type it unhashed
     * into the screens.
     */
    static final String PASSWORD = "secret123";

    /**
     * A CopyOnWriteArrayList, so a callback can append while a runUntil condition iterates the
     * list without a ConcurrentModificationException.
     */
    final List<String> events = new CopyOnWriteArrayList<String>();
    AccountServer server;
    GameActivity game;

    @Before
    public void setUp() throws Exception {
        // Started with the same APP_ID that init passes below.
        server = AccountServer.start(GameHostExample.APP_ID);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Granted before init, so the SDK already holds these permissions when it checks for them.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The same one-element list is passed as both URL lists that init takes.
        ArrayList<String> urls = new ArrayList<String>(Arrays.asList(server.url()));
        FennoLorSDK.init(game, (code, msg) -> events.add(code + " " + msg), GameHostExample.APP_ID,
                server.appKey(), urls, urls, true);
        runUntil(() -> has(ZLSDKStatusCode.INIT_SUCCESS));
        // Emptied after the init wait, so tests only see events caused by their own steps.
        events.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    // ---- helpers ----

    boolean has(ZLSDKStatusCode code) {
        // This is true even when the message is empty, because last then returns "" rather than
        // null.
        return last(code) != null;
    }

    /**
     * Keeps the latest matching event and returns its text after "CODE ". For example,
     * "LOGIN_SUCCESS {json}" gives "{json}". A code reported with an empty message gives "", and
     * null means the code was never seen.
     */
    String last(ZLSDKStatusCode code) {
        String found = null;
        for (String event : events) {
            if (event.startsWith(code + " ")) {
                found = event.substring(code.name().length() + 1);
            }
        }
        return found;
    }

    /** Logs in through the game's no-UI third-party login; the SDK saves the account. */
    void thirdLogin(String platform, String code) throws Exception {
        final List<HashMap<String, String>> result = new CopyOnWriteArrayList<HashMap<String, String>>();
        // Both callbacks add to the same list. A failure therefore ends the wait and fails the
        // state check below instead of hanging.
        FennoLorSDK.thirdLoginWithTokenExt(platform, code, "media-token", new ZLThirdLoginWithTokenExtCallBack() {
            @Override
            public void onSuccess(HashMap<String, String> info) {
                result.add(info);
            }

            @Override
            public void onFail(HashMap<String, String> info) {
                result.add(info);
            }
        });
        runUntil(() -> !result.isEmpty());
        // "0" in state is what these helpers accept as success.
        assertEquals("0", result.get(0).get("state"));
    }

    /** Binds a third-party login to the current account through the game's no-UI bind. */
    void bindThird(String platform, String code) throws Exception {
        final List<HashMap<String, String>> result = new CopyOnWriteArrayList<HashMap<String, String>>();
        // Reads the saved current account's userid and token, so a login must already have
        // happened.
        JSONObject current = account();
        FennoLorSDK.bindThirdPlatformWithTokenExt(current.getString("userid"), current.getString("token"), platform, code,
                "media-token", new ZLBindThirdPlatformWithTokenExtCallBack() {
                    @Override
                    public void onSuccess(HashMap<String, String> info) {
                        result.add(info);
                    }

                    @Override
                    public void onFail(HashMap<String, String> info) {
                        result.add(info);
                    }
                });
        runUntil(() -> !result.isEmpty());
        assertEquals("0", result.get(0).get("state"));
    }

    /** A Facebook account with Twitter bound, logged in again so the saved account lists both. */
    void loginWithFacebookAndTwitter() throws Exception {
        thirdLogin("facebook", "fb-1");
        bindThird("twitter", "tw-1");
        // The second login makes the server's answer, and so the saved userData, include the
        // Twitter binding made just before.
        thirdLogin("facebook", "fb-1");
    }

    /** The player's guest login; answers once LOGIN_SUCCESS arrives. */
    void guestLogin() throws Exception {
        // Cleared so that a LOGIN_SUCCESS from an earlier login cannot end the wait immediately.
        events.clear();
        FennoLorSDK.guestQuickLogin(game);
        runUntil(() -> has(ZLSDKStatusCode.LOGIN_SUCCESS));
    }

    ZLSDKBindAccountActivity openBindScreen() throws Exception {
        FennoLorSDK.bind(game);
        // startNext hands back the activity that bind started from the game.
        return (ZLSDKBindAccountActivity) startNext(game);
    }

    /** Taps a platform row of the bind screen. */
    static void tapRow(ZLSDKBindAccountActivity screen, String platform) {
        view(screen, "zl_sdk_bind_account_" + platform).performClick();
        // Runs the main-thread work the click posted, such as dialogs, toasts or the next
        // activity, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the screen to finish with its result and hands it back, as the system does. */
    static void returnResult(Activity from, Activity to) throws Exception {
        runUntil(from::isFinishing);
        // Robolectric does not route results by itself, so the finishing screen's result code and
        // intent are delivered to the caller here.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows shown bound are exactly the given ones. */
    static void assertBound(ZLSDKBindAccountActivity screen, String... platforms) {
        // A row counts as bound when its label shows the plugin_bind_connected string.
        String connected = screen.getString(id(screen, "plugin_bind_connected", "string"));
        List<String> bound = new ArrayList<String>();
        // Only these nine rows are checked, so a row outside this list is never reported as bound.
        for (String platform : new String[]{"facebook", "google", "google_game", "fennolor", "twitter", "vk",
                "instagram", "line", "kakao"}) {
            if (connected.contentEquals(((TextView) view(screen, "zl_sdk_bind_account_" + platform + "_label")).getText())) {
                bound.add(platform);
            }
        }
        List<String> expected = new ArrayList<String>(Arrays.asList(platforms));
        // Both lists are sorted in natural order, so argument order does not matter and an empty
        // argument list means no row is bound.
        expected.sort(null);
        bound.sort(null);
        assertEquals(expected, bound);
    }

    /** Waits until the latest dialog shows the string. */
    static void awaitTip(Activity screen, String stringName) throws Exception {
        String text = screen.getString(id(screen, stringName, "string"));
        runUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The content view is looked up in the latest dialog; the wait keeps going while there
            // is no dialog or it lacks that view.
            android.view.View content = dialog == null ? null : dialog.findViewById(id(screen, "zl_tip_dialog_content", "id"));
            return content != null && dialog.isShowing() && text.contentEquals(((TextView) content).getText());
        });
    }

    static int id(android.content.Context context, String name, String type) {
        // getIdentifier returns 0 when no such resource exists, which later makes the view or
        // string lookup fail.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    static JSONObject account() throws Exception {
        AccountKey key = FennoLorSDK.getAccountInfo().getCurAccount();
        // The saved map of the current account, parsed as JSON. It fails if no account is current.
        return new JSONObject(FennoLorSDK.getAccountInfo().getAccountMap(key));
    }
}
