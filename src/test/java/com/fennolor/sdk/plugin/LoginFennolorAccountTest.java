/*
 * Logs in through the Fennolor account screen, reached from the login screen, using accounts
 * registered on the server through LoginTestBase. The test first checks the local errors (empty
 * name, then empty password), each a toast with no login request. It then checks that a wrong
 * password shows the server's message without a callback. Finally the right password logs in, and
 * the login is repeated for a second account on a freshly opened screen.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static com.fennolor.host.GameHostExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Fennolor account screen from the login screen's Fennolor row, in login mode: name and
 * password log in (two accounts), a wrong password shows the server's error, empty fields the
 * local error strings.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFennolorAccountTest extends LoginTestBase {

    @Test
    public void nameAndPasswordLogIn() throws Exception {
        // Both accounts exist on the server before any screen opens.
        JSONObject alice = register("alice1", "pass123");
        JSONObject bob = register("bob22", "pass456");

        Activity screen = openFennolorScreen();
        click(view(screen, "zl_sdk_bind_fennolor_account_login_btn"));
        assertEquals(string("error_msg_username_null"), toast());
        fill(screen, "zl_sdk_bind_fennolor_account_name_edit", "alice1");
        click(view(screen, "zl_sdk_bind_fennolor_account_login_btn"));
        assertEquals(string("error_msg_password_null"), toast());
        // The two local errors stop before any password login request is sent.
        assertFalse(server.paths().contains("/account2/login_with_passwd"));

        fill(screen, "zl_sdk_bind_fennolor_account_password_edit", "pass999");
        click(view(screen, "zl_sdk_bind_fennolor_account_login_btn"));
        // The server's error text is shown in a dialog, and the game gets no callback.
        runUntil(() -> "wrong user name or password".equals(dialogText()));
        assertEquals(0, callbacks.size());

        fill(screen, "zl_sdk_bind_fennolor_account_password_edit", "pass123");
        click(view(screen, "zl_sdk_bind_fennolor_account_login_btn"));
        JSONObject account = accountOf(waitFor("LOGIN_SUCCESS"));
        // The login reports the openid given at registration as its userid.
        assertEquals(alice.getString("openid"), account.getString("userid"));
        assertEquals("alice1", account.getString("username"));

        // Cleared so that waitFor finds the second account's LOGIN_SUCCESS and not the first.
        callbacks.clear();
        screen = openFennolorScreen();
        fill(screen, "zl_sdk_bind_fennolor_account_name_edit", "bob22");
        fill(screen, "zl_sdk_bind_fennolor_account_password_edit", "pass456");
        click(view(screen, "zl_sdk_bind_fennolor_account_login_btn"));
        assertEquals(bob.getString("openid"), accountOf(waitFor("LOGIN_SUCCESS")).getString("userid"));
        // After the second login the SDK's current account is the second account.
        assertEquals(bob.getString("openid"), FennoLorSDK.getAccountInfo().getCurAccount().getUserId());
    }

    /**
     * Each call starts a new login flow: start, the login screen, then a tap on its Fennolor row;
     * startNext returns the activity that was started.
     */
    private Activity openFennolorScreen() throws Exception {
        FennoLorSDK.start(game);
        Activity login = startNext(game);
        tap(view(login, "zl_sdk_switch_account_sign_fennolor"));
        return startNext(login);
    }
}
