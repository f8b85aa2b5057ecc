package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.fennolor.sdk.constant.LoginType;
import com.fennolor.sdk.util.AccountKey;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Saved-account login without the screen: quickStart and autoLogin log the saved account in with
 * its token; with none saved quickStart opens the login screen and autoLogin (Android) logs in as
 * guest; a token the server refuses drops the account and opens the Fennolor screen with a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginSavedAccountTest extends LoginTestBase {

    @Test
    public void quickStartAndAutoLoginUseTheSavedAccount() throws Exception {
        // No saved account: quickStart opens the login screen, autoLogin logs in as guest.
        FennoLorSDK.quickStart(game);
        assertEquals(ZLSDKSwitchAccountActivity.class, startNext(game).getClass());
        FennoLorSDK.clearActivitys();
        FennoLorSDK.autoLogin(LoginType.NORMAL);
        assertEquals("1", accountOf(waitFor("LOGIN_SUCCESS")).getString("usertype"));

        JSONObject alice = register("alice1", "pass123");
        save(alice);
        callbacks.clear();
        FennoLorSDK.quickStart(game);
        JSONObject account = accountOf(waitFor("LOGIN_SUCCESS"));
        assertEquals(alice.getString("openid"), account.getString("userid"));
        assertNull(shadowOf(game).getNextStartedActivity());

        JSONObject bob = register("bob22", "pass456");
        save(bob);
        callbacks.clear();
        FennoLorSDK.autoLogin(LoginType.NORMAL);
        assertEquals(bob.getString("openid"), accountOf(waitFor("LOGIN_SUCCESS")).getString("userid"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void refusedTokenDropsTheAccountAndOpensTheFennolorScreen() throws Exception {
        JSONObject alice = register("alice1", "pass123");
        alice.put("token", "stale");
        AccountKey key = save(alice);

        FennoLorSDK.quickStart(game);

        assertEquals(ZLSDKBindFennolorAccountActivity.class, startNext(game).getClass());
        runUntil(() -> string("error_code_10004").equals(toast()));
        assertTrue(FennoLorSDK.getAccountInfo().getAccountList().isEmpty());
        assertEquals(Collections.emptyList(), callbacks);
        assertEquals("", FennoLorSDK.getAccountInfo().getSaveToken(key));
    }
}
