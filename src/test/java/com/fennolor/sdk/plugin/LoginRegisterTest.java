/*
 * Registers new accounts on the register screen, reached through the login and Fennolor screens.
 * On the username tab it checks the mismatch toast, a taken name, then a new name. On the email
 * tab it checks an invalid address, the code mail with its resend countdown, then the
 * registration. Each new account must reach LOGIN_SUCCESS with its own usertype. A second test
 * calls GetCaptchaRandKeyResponse directly with a non-JSON reply.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static com.fennolor.host.GameHostExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The register screen from the Fennolor screen, in login mode: the username tab (local checks, a
 * taken name, then a new name) and the e-mail tab (the code by e-mail with the 30 s countdown);
 * each new account is logged in (LOGIN_SUCCESS); a code request whose first reply is no JSON ends
 * its loading with an error.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest extends LoginTestBase {

    /**
     * The shared start of every view id on the register screen.
     */
    private static final String PREFIX = "zl_sdk_register_fennolor_account_";

    @Test
    public void registerByNameAndByEmailLogsTheNewAccountIn() throws Exception {
        // Registered first so that "alice1" is already taken when the screen tries it.
        register("alice1", "pass123");

        Activity screen = openRegisterScreen();
        // The e-mail tab is the one shown first; user_label switches to the username tab.
        assertEquals(View.VISIBLE, view(screen, PREFIX + "email_name").getVisibility());
        click(view(screen, PREFIX + "user_label"));
        assertEquals(View.VISIBLE, view(screen, PREFIX + "user_name").getVisibility());
        assertEquals(View.GONE, view(screen, PREFIX + "email_name").getVisibility());
        fill(screen, PREFIX + "user_name_edit", "alice1");
        fill(screen, PREFIX + "user_password_edit", "pass123");
        fill(screen, PREFIX + "user_again_password_edit", "pass124");
        click(view(screen, PREFIX + "user_register_btn"));
        // Mismatched passwords are caught locally with a toast.
        assertEquals(string("error_msg_differ_password"), toast());
        fill(screen, PREFIX + "user_again_password_edit", "pass123");
        click(view(screen, PREFIX + "user_register_btn"));
        // The taken name comes back as the server's message in a dialog, which is dismissed before
        // the next try.
        runUntil(() -> "this user name is taken".equals(dialogText()));
        ShadowDialog.getLatestDialog().dismiss();

        fill(screen, PREFIX + "user_name_edit", "carol3");
        click(view(screen, PREFIX + "user_register_btn"));
        JSONObject account = accountOf(waitFor("LOGIN_SUCCESS"));
        assertEquals("carol3", account.getString("username"));
        // Username accounts report usertype "0"; e-mail accounts report "4", as checked below.
        assertEquals("0", account.getString("usertype"));

        callbacks.clear();
        screen = openRegisterScreen();
        fill(screen, PREFIX + "email_name_edit", "dave@example");
        click(view(screen, PREFIX + "email_code_btn"));
        // An address without a dot after the @ is rejected locally.
        assertEquals(string("error_retrieve_pwd_input_invalid"), toast());
        fill(screen, PREFIX + "email_name_edit", "dave@example.com");
        click(view(screen, PREFIX + "email_code_btn"));
        final Activity emailScreen = screen;
        // Right after the code is sent, the button reads the resend text followed by 30.
        runUntil(() -> text(emailScreen, PREFIX + "email_code_btn").equals(string("time_after_resend") + "30"));
        // A code request takes two calls: the random key first, then the captcha mail.
        assertEquals(Arrays.asList("/api/get_rand_for_emailcaptcha", "/api/get_email_captcha"),
                server.paths().subList(server.paths().size() - 2, server.paths().size()));
        // Moving the clock 31 s ends the countdown and restores the button label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(string("get_verification_code"), text(screen, PREFIX + "email_code_btn"));

        // The code is read from the last mail the server sent to that address.
        fill(screen, PREFIX + "email_code_edit", server.lastMail("dave@example.com"));
        fill(screen, PREFIX + "email_password_edit", "pass789");
        click(view(screen, PREFIX + "user_register_btn"));
        account = accountOf(waitFor("LOGIN_SUCCESS"));
        assertEquals("dave@example.com", account.getString("username"));
        assertEquals("4", account.getString("usertype"));
        assertTrue(server.paths().contains("/account2/user_register"));
    }

    @Test
    public void randKeyReplyWithoutRetcodeClosesTheLoadingWithAnError() throws Exception {
        Activity screen = openRegisterScreen();
        // The loading dialog is shown directly, so the test can check that the handler closes it.
        FennoLorSDK.showDailogLoading(screen, FennoLorSDK.getResourceMsg("info_msg_loading"));
        assertTrue(loading());
        new GetCaptchaRandKeyResponse(screen, "", "dave@example.com", "email", "/api/get_email_captcha", "register", null)
                .onResponse("<html>502 Bad Gateway</html>");
        assertFalse(loading());
        assertEquals(string("status_error") + " ", dialogText());
    }

    /**
     * Chains start, the login screen's Fennolor row and the Fennolor screen's register button.
     */
    private Activity openRegisterScreen() throws Exception {
        FennoLorSDK.start(game);
        Activity login = startNext(game);
        tap(view(login, "zl_sdk_switch_account_sign_fennolor"));
        Activity fennolor = startNext(login);
        click(view(fennolor, "zl_sdk_bind_fennolor_account_register_btn"));
        return startNext(fennolor);
    }
}
