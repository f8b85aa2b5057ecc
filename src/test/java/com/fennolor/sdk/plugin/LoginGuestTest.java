/*
 * Logs in as a guest twice, first from the login screen's guest row and then through
 * guestQuickLogin, and checks that the server returns the same guest and that only one guest is
 * saved. A second test feeds GuestLoginResponse a reply without usertype and checks that the saved
 * guest survives it.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static com.fennolor.host.GameHostExample.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.fennolor.sdk.util.AccountKey;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Guest login from the login screen's guest row and from guestQuickLogin: the server makes one
 * guest per device, so the same device logs into the same guest and keeps one saved guest.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginGuestTest extends LoginTestBase {

    @Test
    public void guestRowAndGuestQuickLoginLogTheDeviceIntoOneGuest() throws Exception {
        FennoLorSDK.start(game);
        Activity screen = startNext(game);
        tap(view(screen, "zl_sdk_switch_account_sign_guest"));
        JSONObject first = accountOf(waitFor("LOGIN_SUCCESS"));
        // Guest accounts report usertype "1".
        assertEquals("1", first.getString("usertype"));
        // The token handed to the game is the one the server holds for that guest.
        assertEquals(server.login(first.getString("userid")).get("token"), first.getString("token"));

        callbacks.clear();
        FennoLorSDK.guestQuickLogin(game);
        JSONObject second = accountOf(waitFor("LOGIN_SUCCESS"));
        assertEquals(first.getString("userid"), second.getString("userid"));
        assertEquals(first.getString("uni_userid"), second.getString("uni_userid"));
        // Only one saved account, keyed by type 1 and the guest's userid, even after two logins.
        assertEquals(Collections.singletonList(new AccountKey(1, first.getString("userid"))),
                FennoLorSDK.getAccountInfo().getAccountList());
    }

    @Test
    public void guestReplyWithoutUsertypeKeepsTheSavedGuest() throws Exception {
        FennoLorSDK.guestQuickLogin(game);
        String guest = accountOf(waitFor("LOGIN_SUCCESS")).getString("userid");
        // Built from the server's own login fields with rescode set to "0", so only the missing
        // usertype differs from a good reply.
        JSONObject reply = new JSONObject(server.login(guest)).put("rescode", "0");
        reply.remove("usertype");

        // The handler is called directly, so no request is sent.
        new GuestLoginResponse(game).onResponse(reply.toString());

        // The reply ends in the parameter_error dialog, and the saved guest list is left as it
        // was.
        runUntil(() -> string("parameter_error").equals(dialogText()));
        assertEquals(Collections.singletonList(new AccountKey(1, guest)), FennoLorSDK.getAccountInfo().getAccountList());
    }
}
