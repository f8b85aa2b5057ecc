/*
 * Drives the login screen through Robolectric by tapping views found by their resource names and
 * checking labels, visibility, dialogs, toasts, callbacks and the saved account list. Each test
 * first sets up its input: accounts registered on the test server and saved on the device, or
 * ZLUIConfig's hide list. The screen tests then call start() and take the activity it launched.
 * The last test calls ZLUIConfig directly on a layout it builds. row and bannerName read a list
 * row and the name on a shown dialog; the other helpers come from LoginTestBase.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.AccountKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen from start(): the saved accounts in the drop-down (choose, delete with the
 * confirm), the platform rows ZLUIConfig leaves, the agreement tick and link, ten taps on the logo,
 * start game with the chosen account (token login, banner, LOGIN_SUCCESS) and close (LOGIN_CANCEL);
 * start game with an account saved without a token; the pair widths ZLUIConfig sets.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest extends LoginTestBase {

    @Test
    public void loginScreenStartsTheChosenSavedAccount() throws Exception {
        JSONObject alice = register("alice1", "pass123");
        AccountKey aliceKey = save(alice);
        // Bob is saved after Alice, and the screen preselects bob22. So in the drop-down, row 0 is
        // bob22 and row 1 is alice1.
        AccountKey bobKey = save(register("bob22", "pass456"));
        // Only twitter is hidden, so the facebook row stays visible and the twitter row does not.
        ZLUIConfig.getInstance().setHidePlatformList(Collections.singletonList("twitter"));

        FennoLorSDK.start(game);
        Activity screen = startNext(game);
        assertEquals(string("plugin_new_switch_account"), text(screen, "zl_sdk_switch_account_title"));
        assertEquals("bob22", text(screen, "zl_sdk_switch_account_user_label"));
        assertEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_sign_facebook").getVisibility());
        assertNotEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_sign_twitter").getVisibility());

        // The player opens the list and picks the other account.
        click(view(screen, "zl_sdk_switch_account_user_part"));
        // Tapping the user part opens the account drop-down. Choosing a row fills the label and
        // hides the drop-down again.
        assertEquals(View.VISIBLE, view(screen, "zl_sdk_switch_account_account_part").getVisibility());
        ListView list = (ListView) view(screen, "zl_sdk_switch_account_account_list");
        assertEquals(2, list.getAdapter().getCount());
        click(row(list, 1));
        assertEquals("alice1", text(screen, "zl_sdk_switch_account_user_label"));
        assertEquals(View.GONE, view(screen, "zl_sdk_switch_account_account_part").getVisibility());

        // Without the agreement ticked, start game only shows the tip.
        click(view(screen, "zl_sdk_switch_account_protocol_checkbox"));
        // The checkbox starts ticked, so the first tap unticks it. Start game then only shows the
        // error_need_agree_service dialog. The tap after the dismiss ticks it again so the later
        // start game can log in.
        click(view(screen, "zl_sdk_switch_account_start_game_btn"));
        assertEquals(string("error_need_agree_service"), dialogText());
        ShadowDialog.getLatestDialog().dismiss();
        click(view(screen, "zl_sdk_switch_account_protocol_checkbox"));

        // The agreement link opens the agreement page.
        TextView protocol = (TextView) view(screen, "zl_sdk_switch_account_user_protocol");
        // The agreement text holds at least two clickable spans, and the one at index 1 opens
        // ZLAgreementWebActivity.
        ClickableSpan[] spans = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        spans[1].onClick(protocol);
        assertEquals(ZLAgreementWebActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Ten taps on the logo copy the device id and show it.
        for (int i = 0; i < 10; i++) {
            // Each tap goes through the main looper. After the tenth, the device id is both on the
            // clipboard and at the start of a dialog's text.
            click(view(screen, "zl_sdk_switch_account_logo"));
        }
        String deviceId = FennoLorSDK.getDeviceId();
        ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(dialogText().startsWith(deviceId));

        // The agreement is ticked and alice1 is chosen, so start game logs in with her saved token
        // through /account2/login_with_token. LOGIN_SUCCESS carries her openid as userid and the
        // same token, and the banner dialog shows her name.
        click(view(screen, "zl_sdk_switch_account_start_game_btn"));
        JSONObject account = accountOf(waitFor("LOGIN_SUCCESS"));
        assertEquals(alice.getString("openid"), account.getString("userid"));
        assertEquals(alice.getString("token"), account.getString("token"));
        assertEquals("alice1", bannerName());
        assertTrue(server.paths().contains("/account2/login_with_token"));
        // Logging in moves alice to the front of the saved list, ahead of bob.
        assertEquals(Arrays.asList(aliceKey, bobKey), FennoLorSDK.getAccountInfo().getAccountList());

        // Next time the player deletes the other account and closes the screen.
        FennoLorSDK.start(game);
        screen = startNext(game);
        // On the next start, the account just logged in is preselected, so bob22 is now row 1.
        assertEquals("alice1", text(screen, "zl_sdk_switch_account_user_label"));
        click(view(screen, "zl_sdk_switch_account_user_part"));
        list = (ListView) view(screen, "zl_sdk_switch_account_account_list");
        // Tapping the delete button inside bob22's row opens a confirm dialog naming him. Tapping
        // yes removes him from both the adapter and the saved list.
        click(row(list, 1).findViewById(screen.getResources().getIdentifier(
                "zl_sdk_switch_fennolor_account_list_item_delete", "id", screen.getPackageName())));
        assertEquals("Remove bob22 from this device?", dialogText());
        tapDialog("zl_sdk_dialog_yes_btn");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(Collections.singletonList(aliceKey), FennoLorSDK.getAccountInfo().getAccountList());

        // Callbacks are cleared so that only the close is checked. Its LOGIN_CANCEL comes with an
        // empty msg, which leaves the trailing space of the "CODE msg" form.
        callbacks.clear();
        click(view(screen, "zl_sdk_switch_account_close_btn"));
        assertTrue(screen.isFinishing());
        assertEquals(Collections.singletonList("LOGIN_CANCEL "), callbacks);
    }

    @Test
    public void startGameWithoutSavedTokenClosesTheLoading() throws Exception {
        JSONObject alice = register("alice1", "pass123");
        // An empty token makes start game end locally: a token-out-of-date toast, the loading
        // dialog closed and no callback to the game.
        alice.put("token", "");
        save(alice);

        FennoLorSDK.start(game);
        Activity screen = startNext(game);
        assertEquals("alice1", text(screen, "zl_sdk_switch_account_user_label"));
        click(view(screen, "zl_sdk_switch_account_start_game_btn"));
        assertEquals(string("info_msg_token_outofdate"), toast());
        assertFalse(loading());
        assertEquals(Collections.emptyList(), callbacks);
    }

    @Test
    public void twoHiddenNamesOfOnePairCountOnce() {
        // vk and weibo both name the third pair; the two pairs left share the width.
        ZLUIConfig.getInstance().getSdkCheckHidePlatformList().clear();
        // The check list is emptied first, so vk and weibo are the only hidden names.
        ZLUIConfig.getInstance().setHidePlatformList(Arrays.asList("vk", "weibo"));
        LinearLayout layout = new LinearLayout(game);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Six one-by-one views stand for the platform rows, taken two at a time as three pairs.
        for (int i = 0; i < 6; i++) {
            View row = new View(game);
            row.setId(View.generateViewId());
            layout.addView(row, new LinearLayout.LayoutParams(1, 1));
            ids.add(row.getId());
        }
        ZLUIConfig.getInstance().setSupportPlatformByServer(true, layout, ids, 300);
        // Child 3 stays visible and child 4 is gone. Two hidden names in the third pair hide that
        // one pair, not two pairs.
        assertEquals(View.VISIBLE, layout.getChildAt(3).getVisibility());
        assertEquals(View.GONE, layout.getChildAt(4).getVisibility());
        // The expected width is 149 dp converted with the display metrics, so the check holds at
        // any screen density.
        assertEquals((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 149,
                game.getResources().getDisplayMetrics()), layout.getChildAt(2).getLayoutParams().width);
    }

    /** The row view of the list's adapter, as the player sees it. */
    private static View row(ListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // With null as the view to reuse, the adapter builds the row for that position itself.
        // Taps on it reach the listeners the adapter set.
        return adapter.getView(position, null, list);
    }

    /** The name the login banner showed. */
    private static String bannerName() {
        // Every dialog shown so far is scanned, including ones no longer showing, so a banner that
        // has closed itself is still found.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View name = dialog.findViewById(dialog.getContext().getResources().getIdentifier("text_username", "id",
                    dialog.getContext().getPackageName()));
            if (name != null) {
                return ((TextView) name).getText().toString();
            }
        }
        // No shown dialog has a text_username view, so no banner was shown.
        return null;
    }
}
