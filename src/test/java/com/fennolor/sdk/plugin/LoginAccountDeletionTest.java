package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.fennolor.sdk.util.AccountKey;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account deletion answers of a login: 10211 offers to cancel the deletion, and yes cancels it
 * and goes on with the login; 10212 removes the account (from the login screen's list too) and
 * tells the player.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginAccountDeletionTest extends LoginTestBase {

    @Test
    public void pendingDeletionIsCancelledAndDeletedAccountRemoved() throws Exception {
        JSONObject alice = register("alice1", "pass123");
        AccountKey aliceKey = save(alice);
        server.markPendingDeletion(alice.getString("openid"));

        FennoLorSDK.quickStart(game);
        runUntil(() -> string("account_cancel_delete_tip").equals(dialogText()));
        tapDialog("zl_sdk_dialog_yes_btn");
        assertEquals(alice.getString("openid"), accountOf(waitFor("LOGIN_SUCCESS")).getString("userid"));
        assertTrue(server.paths().contains("/accountdelete/cancelDeleteApply"));
        callbacks.clear();
        FennoLorSDK.quickStart(game);
        waitFor("LOGIN_SUCCESS");

        JSONObject bob = register("bob22", "pass456");
        save(bob);
        server.markDeleted(bob.getString("openid"));
        FennoLorSDK.start(game);
        Activity screen = startNext(game);
        click(view(screen, "zl_sdk_switch_account_start_game_btn"));
        runUntil(() -> string("error_code_10212").equals(dialogText()));
        assertEquals(Collections.singletonList(aliceKey), FennoLorSDK.getAccountInfo().getAccountList());
        assertEquals(1, ((ListView) view(screen, "zl_sdk_switch_account_account_list")).getAdapter().getCount());
        assertEquals("alice1", text(screen, "zl_sdk_switch_account_user_label"));
        // On the login screen the player goes on from there: confirming tells the game nothing.
        callbacks.clear();
        tapDialog("zl_tip_dialog_confirm_btn");
        assertEquals(Collections.emptyList(), callbacks);

        // Without the screen, confirming the notice tells the game the login failed.
        save(bob);
        FennoLorSDK.clearActivitys();
        FennoLorSDK.quickStart(game);
        runUntil(() -> string("error_code_10212").equals(dialogText()));
        tapDialog("zl_tip_dialog_confirm_btn");
        assertEquals("LOGIN_FAIL ", waitFor("LOGIN_FAIL"));
        assertEquals(Collections.singletonList(aliceKey), FennoLorSDK.getAccountInfo().getAccountList());
    }
}
