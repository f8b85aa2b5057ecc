/*
 * Each test drives the bind screens as a player would and checks three things: the rows shown
 * bound, the status events the game hears, and the saved account. server.paths() shows which
 * account endpoints the flows actually called. The first four tests log in through the server and
 * follow the real flows. The last two skip the server: screenWith saves a made-up logged-in
 * account, and refreshData is fed userData JSON, so single showtypes can be matched to rows. Tests
 * that switch the Google Play flag off restore it in finally, so later tests see it on.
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
import android.app.Dialog;
import android.content.Intent;

import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.MD5Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bind jobs against the account server stand-in, as a player taps the screens: the bind
 * screen's rows, binding a Fennolor name (existing or new) to the current account, the guest
 * upgrade, the unbind; grouped cases for the showtype-to-row mapping and the unbind-last rule.
 */
@RunWith(RobolectricTestRunner.class)
public class BindAccountTest extends AccountJobTestBase {

    @Test
    public void bindScreen_needsLoginShowsBoundRowsAndClosesWithCloseBindPage() throws Exception {
        // Before any login, bind reports NOT_LOGIN_ERROR with an empty message and opens no
        // screen.
        FennoLorSDK.bind(game);
        assertEquals("", last(ZLSDKStatusCode.NOT_LOGIN_ERROR));
        assertNull(shadowOf(game).getNextStartedActivity());

        loginWithFacebookAndTwitter();
        ZLSDKBindAccountActivity screen = openBindScreen();
        assertBound(screen, "facebook", "twitter");

        // The close button finishes the screen at once and reports CLOSE_BIND_PAGE with an empty
        // message.
        view(screen, "zl_sdk_bind_account_close_btn").performClick();
        assertTrue(screen.isFinishing());
        assertEquals("", last(ZLSDKStatusCode.CLOSE_BIND_PAGE));
    }

    @Test
    public void bindFennolorName_existingThenNew_withTheAlreadyBoundError() throws Exception {
        // The server stores the MD5 of the password; the screen is given the plain password.
        server.addName("alice", MD5Util.MD5Encode(PASSWORD, ""));
        thirdLogin("facebook", "fb-a");

        // account A binds the existing name alice
        ZLSDKBindAccountActivity screen = openBindScreen();
        tapRow(screen, "fennolor");
        // The row tap started the Fennolor sign-in screen, which is taken here.
        Activity fennolor = startNext(screen);
        signIn(fennolor, "alice");
        // Handing the result back makes the bind screen refresh its rows to include fennolor.
        returnResult(fennolor, screen);
        assertBound(screen, "fennolor", "facebook");
        assertTrue(last(ZLSDKStatusCode.REFRESH_ACCOUNTINFO).contains("alice"));
        assertTrue(server.paths().contains("/account2/bind_with_passwd"));

        // account B: alice is bound to A already
        thirdLogin("facebook", "fb-b");
        screen = openBindScreen();
        assertBound(screen, "facebook");
        tapRow(screen, "fennolor");
        fennolor = startNext(screen);
        signIn(fennolor, "alice");
        awaitTip(fennolor, "bind_account_already_existed");
        // After the already-bound tip, the sign-in screen stays open so the player can try
        // something else.
        assertFalse(fennolor.isFinishing());

        // B registers a new name instead, on the register screen in bind mode
        view(fennolor, "zl_sdk_bind_fennolor_account_register_btn").performClick();
        Activity register = startNext(fennolor);
        view(register, "zl_sdk_register_fennolor_account_user_label").performClick();
        fill(register, "zl_sdk_register_fennolor_account_user_name_edit", "bob");
        fill(register, "zl_sdk_register_fennolor_account_user_password_edit", PASSWORD);
        fill(register, "zl_sdk_register_fennolor_account_user_again_password_edit", PASSWORD);
        view(register, "zl_sdk_register_fennolor_account_user_register_btn").performClick();
        // Results go back in reverse order of opening: register to the sign-in screen, then the
        // sign-in screen to the bind screen.
        returnResult(register, fennolor);
        returnResult(fennolor, screen);
        assertBound(screen, "fennolor", "facebook");
        assertTrue(last(ZLSDKStatusCode.REFRESH_ACCOUNTINFO).contains("bob"));
        assertTrue(server.paths().contains("/account2/bind_new_account"));
    }

    @Test
    public void guestUpgrade_byFennolorNameAndByTwitter_replacesTheGuest() throws Exception {
        server.addName("dora", MD5Util.MD5Encode(PASSWORD, ""));
        guestLogin();
        // The guest's userid is kept to check the GUEST_BIND_ACCOUNT event later.
        String guest = account().getString("userid");
        // Cleared so that guestLogin's LOGIN_SUCCESS cannot satisfy the wait below.
        events.clear();

        ZLSDKBindAccountActivity screen = openBindScreen();
        assertBound(screen);
        tapRow(screen, "fennolor");
        Activity fennolor = startNext(screen);
        signIn(fennolor, "dora");
        // A guest upgrade ends in a fresh LOGIN_SUCCESS rather than a result handed back to the
        // bind screen, so no returnResult is needed.
        runUntil(() -> has(ZLSDKStatusCode.LOGIN_SUCCESS));
        assertGuestReplaced(guest, "dora");

        // a new guest on this device binds Twitter instead
        guestLogin();
        guest = account().getString("userid");
        // Cleared again for the same reason as above: the new guest's LOGIN_SUCCESS would end the
        // next wait at once.
        events.clear();
        screen = openBindScreen();
        tapRow(screen, "twitter");
        // The Twitter authorisation activity is not run. Its OK result, with token, secret, user
        // id and screen name extras, is fed straight to the bind screen.
        Intent authorize = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(authorize, Activity.RESULT_OK, new Intent().putExtra("tk", "tw-token")
                .putExtra("ts", "tw-secret").putExtra("user_id", 42L).putExtra("screen_name", "dan"));
        runUntil(() -> has(ZLSDKStatusCode.LOGIN_SUCCESS));
        // Only the "twitter_" prefix of the new showname is checked.
        assertGuestReplaced(guest, "twitter_");
        assertTrue(server.paths().contains("/account2/bind_media_account"));
    }

    /** Enters the name and the password on the Fennolor screen and taps its button. */
    private static void signIn(Activity fennolor, String name) {
        fill(fennolor, "zl_sdk_bind_fennolor_account_name_edit", name);
        fill(fennolor, "zl_sdk_bind_fennolor_account_password_edit", PASSWORD);
        view(fennolor, "zl_sdk_bind_fennolor_account_login_btn").performClick();
    }

    /**
     * REFRESH_ACCOUNTINFO carries the new account as JSON. GUEST_BIND_ACCOUNT pairs the old guest
     * openid with the new userid, and LOGIN_SUCCESS carries the new token. The saved guest account
     * is gone, and the current saved account is the new one.
     */
    private void assertGuestReplaced(String guestOpenid, String showname) throws Exception {
        JSONObject account = new JSONObject(last(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
        assertTrue(account.getString("showname").startsWith(showname));
        JSONObject guestBind = new JSONObject(last(ZLSDKStatusCode.GUEST_BIND_ACCOUNT));
        assertEquals(guestOpenid, guestBind.getString("guestOpenid"));
        assertEquals(account.getString("userid"), guestBind.getString("openid"));
        assertTrue(last(ZLSDKStatusCode.LOGIN_SUCCESS).contains(account.getString("token")));
        assertNull(FennoLorSDK.getAccountInfo().getGuestAccount());
        assertEquals(account.getString("userid"), account().getString("userid"));
    }

    @Test
    public void unbind_confirmedRowGoes_andTheLastOneStays() throws Exception {
        loginWithFacebookAndTwitter();
        // Kept to check that the Facebook login disappears from userData after the unbind.
        String facebook = account().getString("userid");
        ZLSDKBindAccountActivity screen = openBindScreen();

        // the current login itself: the account switches to the remaining Twitter login
        tapRow(screen, "facebook");
        // Tapping a bound row opens a confirm dialog, and its yes button starts the unbind.
        ShadowDialog.getLatestDialog().findViewById(id(screen, "zl_sdk_dialog_yes_btn", "id")).performClick();
        runUntil(() -> has(ZLSDKStatusCode.REFRESH_ACCOUNTINFO));
        // The refresh event arrives before the screen redraws, so the looper is idled before the
        // rows are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertBound(screen, "twitter");
        JSONObject current = account();
        // 14 is the showtype that userDataShowtypes_mapToRows maps to the twitter row.
        assertEquals("14", current.getString("showtype"));
        assertFalse(current.getString("userData").contains(facebook));
        assertEquals(1, FennoLorSDK.getAccountInfo().getAccountList().size());

        // Only one row is now shown bound. Tapping it shows the unbind_last_account_error toast
        // and sends no request, so the path count is unchanged.
        int requests = server.paths().size();
        tapRow(screen, "twitter");
        assertEquals(screen.getString(id(screen, "unbind_last_account_error", "string")), toast());
        assertEquals(requests, server.paths().size());
    }

    @Test
    public void userDataShowtypes_mapToRows() throws Exception {
        // Showtypes 1 and 6 show as the fennolor and facebook rows.
        ZLSDKBindAccountActivity screen = screenWith(1, 6);
        assertBound(screen, "fennolor", "facebook");
        // The first element is a showtype and the rest are the rows it should show. {"4"} and
        // {"5"} expect no row at all.
        String[][] cases = {
                {"2", "fennolor"}, {"3", "fennolor"}, {"4"}, {"5"}, {"6", "facebook"}, {"7", "google"},
                {"8", "vk"}, {"12", "line"}, {"13", "instagram"}, {"14", "twitter"}, {"16", "kakao"},
                {"17", "google_game"}};
        for (String[] each : cases) {
            // With null for the first two arguments, only the userData JSON drives the rows.
            screen.refreshData(null, null, userData(Integer.parseInt(each[0])));
            assertBound(screen, Arrays.copyOfRange(each, 1, each.length));
        }
        // With the Google Play flag off, showtype 7 no longer shows the google row, so only
        // twitter remains.
        FennoLorSDK.setIsNeedShowGooglePlay(false);
        try {
            screen.refreshData(null, null, userData(7, 14));
            assertBound(screen, "twitter");
        } finally {
            FennoLorSDK.setIsNeedShowGooglePlay(true);
        }
    }

    @Test
    public void unbindLastRule_countsOnlyRowsShownBound() throws Exception {
        // A single bound row makes facebook the last one, so the tap gives the error toast.
        ZLSDKBindAccountActivity screen = screenWith(6);
        tapRow(screen, "facebook");
        assertEquals(screen.getString(id(screen, "unbind_last_account_error", "string")), toast());

        FennoLorSDK.setIsNeedShowGooglePlay(false);
        try {
            // Showtype 7 is bound but hidden while the flag is off, so it does not count, and
            // facebook is still treated as the last row.
            screen.refreshData(null, null, userData(6, 7));
            // Reset so that a null latest dialog proves this tap opened no confirm dialog.
            ShadowDialog.reset();
            tapRow(screen, "facebook");
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            FennoLorSDK.setIsNeedShowGooglePlay(true);
        }

        // With 6 and 1, two rows are shown bound, so the tap asks for confirmation; the no button
        // only dismisses it.
        screen.refreshData(null, null, userData(6, 1));
        tapRow(screen, "facebook");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(id(screen, "zl_sdk_dialog_no_btn", "id")).performClick();
        assertFalse(confirm.isShowing());
    }

    /** The bind screen of a saved, logged-in account whose bound logins have these showtypes. */
    private ZLSDKBindAccountActivity screenWith(int... showtypes) throws Exception {
        // usertype 16 matches the 16 passed to saveAccountInfo, and showtype 6 is the facebook
        // row's showtype in the mapping test.
        Map<String, String> account = new HashMap<String, String>();
        account.put("userid", "op-1");
        account.put("token", "token-1");
        account.put("usertype", "16");
        account.put("showtype", "6");
        account.put("userData", userData(showtypes));
        FennoLorSDK.getAccountInfo().saveAccountInfo(16, account);
        // Marked logged in, so bind opens the screen without a server login.
        FennoLorSDK.getAccountInfo().setIsLogined(true);
        return openBindScreen();
    }

    /**
     * Builds {"bind_list":[...]} with one entry per showtype, each field derived from it. For
     * example, userData(6) gives one entry with openid "op6", token "t6" and showtype "6".
     */
    private static String userData(int... showtypes) throws Exception {
        org.json.JSONArray list = new org.json.JSONArray();
        for (int showtype : showtypes) {
            list.put(new JSONObject().put("token", "t" + showtype).put("openid", "op" + showtype)
                    .put("usertype", "16").put("showname", "n" + showtype).put("showtype", String.valueOf(showtype)));
        }
        return new JSONObject().put("bind_list", list).toString();
    }
}
