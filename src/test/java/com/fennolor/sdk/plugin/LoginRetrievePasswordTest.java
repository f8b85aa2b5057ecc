/*
 * Resets a password through the retrieve screen for two e-mail accounts in turn. Each pass
 * confirms without a code (a toast), requests the mailed code, sets a new password and expects
 * LOGIN_SUCCESS. It then asks the server directly whether the old and new passwords log in. The
 * second pass waits out the countdown left by the first.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static com.fennolor.host.GameHostExample.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Password retrieval from the Fennolor screen: the e-mail code, a new password, then the account
 * logs in with it (LOGIN_SUCCESS); afterwards the new password logs in and the old one doesn't.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRetrievePasswordTest extends LoginTestBase {

    /**
     * The shared start of every view id on the retrieve screen.
     */
    private static final String PREFIX = "zl_sdk_retrieve_fennolor_account_password_";

    @Test
    public void newPasswordByEmailCodeLogsIn() throws Exception {
        // Two accounts in one test, so the second pass runs after the first one's countdown.
        for (String email : new String[]{"dave@example.com", "erin@example.com"}) {
            JSONObject registered = registerEmail(email, "oldpw123");
            callbacks.clear();
            final Activity screen = openRetrieveScreen();
            fill(screen, PREFIX + "email_edit", email);
            click(view(screen, PREFIX + "confirm_btn"));
            // Confirming without a code stops at a toast.
            assertEquals(string("input_verification_code"), toast());

            click(view(screen, PREFIX + "code_btn"));
            // Only the start of the label is compared, since the remaining seconds keep changing.
            runUntil(() -> text(screen, PREFIX + "code_btn").startsWith(string("time_after_resend")));
            fill(screen, PREFIX + "code_edit", server.lastMail(email));
            fill(screen, PREFIX + "password_edit", "newpw456");
            click(view(screen, PREFIX + "confirm_btn"));

            JSONObject account = accountOf(waitFor("LOGIN_SUCCESS"));
            assertEquals(registered.getString("openid"), account.getString("userid"));
            // Afterwards the old password gets rescode 10003 and the new one gets 0.
            assertEquals("10003", post("/account2/login_with_passwd", "name", email, "passwd", passwd("oldpw123")).getString("rescode"));
            assertEquals("0", post("/account2/login_with_passwd", "name", email, "passwd", passwd("newpw456")).getString("rescode"));
            // The resend countdown runs on across screens; the player waits it out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        }
    }

    /**
     * Chains start, the login screen's Fennolor row and the Fennolor screen's forget button.
     */
    private Activity openRetrieveScreen() throws Exception {
        FennoLorSDK.start(game);
        Activity login = startNext(game);
        tap(view(login, "zl_sdk_switch_account_sign_fennolor"));
        Activity fennolor = startNext(login);
        click(view(fennolor, "zl_sdk_bind_fennolor_account_forget_btn"));
        return startNext(fennolor);
    }
}
