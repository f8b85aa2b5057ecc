/*
 * Checks what FennoLorSDK's query methods return before any login, after a guest login and after a
 * quick login with a saved account. It also checks that isSDKShowing tracks the login screen.
 * checkNeedUpdata is checked through the debug log, because its answer goes to the log and not to
 * a callback.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static com.fennolor.host.GameHostExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The queries after login (user id, token, user name, whether the SDK shows a screen), for two
 * accounts, and checkNeedUpdata, which logs the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginQueriesTest extends LoginTestBase {

    @Test
    public void queriesAnswerForTheLoggedInAccount() throws Exception {
        // Before any login, each query returns an empty string.
        assertEquals("", FennoLorSDK.getUserId());
        assertEquals("", FennoLorSDK.getAccessToken());
        assertEquals("", FennoLorSDK.getCurUserName());

        FennoLorSDK.start(game);
        Activity screen = startNext(game);
        // True while the login screen is up; false once the login has succeeded.
        assertTrue(FennoLorSDK.isSDKShowing());
        tap(view(screen, "zl_sdk_switch_account_sign_guest"));
        JSONObject guest = accountOf(waitFor("LOGIN_SUCCESS"));
        assertFalse(FennoLorSDK.isSDKShowing());
        // The server's record for the guest gives the expected token and showname.
        Map<String, String> fields = server.login(guest.getString("userid"));
        assertEquals(guest.getString("userid"), FennoLorSDK.getUserId());
        assertEquals(fields.get("token"), FennoLorSDK.getAccessToken());
        assertEquals(fields.get("showname"), FennoLorSDK.getCurUserName());

        JSONObject alice = register("alice1", "pass123");
        save(alice);
        callbacks.clear();
        // quickStart logs in with the saved account, so no screen is needed.
        FennoLorSDK.quickStart(game);
        waitFor("LOGIN_SUCCESS");
        assertEquals(alice.getString("openid"), FennoLorSDK.getUserId());
        assertEquals(alice.getString("token"), FennoLorSDK.getAccessToken());
        assertEquals("alice1", FennoLorSDK.getCurUserName());

        server.setLatestVersion("9.9");
        // Debug mode makes the SDK log the answer; the finally block turns it off again even if an
        // assertion fails.
        FennoLorSDK.setDebug(true);
        try {
            ShadowLog.clear();
            FennoLorSDK.checkNeedUpdata();
            runUntil(() -> updateLog() != null);
            // The logged line names the code SDK_SELF_USE and carries the server's JSON reply.
            assertTrue(updateLog(), updateLog().contains("SDK_SELF_USE"));
            assertTrue(updateLog(), updateLog().contains("\"latest_version\":\"9.9\""));
            assertTrue(server.paths().contains("/api/get_latest_version"));
        } finally {
            FennoLorSDK.setDebug(false);
        }
    }

    /**
     * Returns the first FennoLorSDK-tagged message containing "code = ", or null, which keeps
     * runUntil waiting.
     */
    private static String updateLog() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FennoLorSDK")) {
            if (item.msg.contains("code = ")) {
                return item.msg;
            }
        }
        return null;
    }
}
