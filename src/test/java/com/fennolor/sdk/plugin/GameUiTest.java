/*
 * Checks the UI helpers of FennoLorSDK that a game calls: short and long toasts, the two-button
 * dialog with the status code each button reports, and how openGooglePlayStore picks an intent.
 * setUp builds a GameActivity and makes it the SDK's current context, which is the context the
 * calls without an activity argument use. Each SDK call is followed by idle(), so work posted to
 * the main looper runs before the Robolectric shadows are read.
 */
package com.fennolor.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.epicgames.ue4.GameActivity;
import com.fennolor.sdk.http.ZLSDKStatusCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The toasts, the two-button dialog and the store link that the game calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GameUiTest {
    private GameActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Toasts and openGooglePlayStore take no activity, so they rely on this current context.
        FennoLorSDK.setCurContext(host);
    }

    @After
    public void tearDown() {
        // The static context would otherwise keep this test's activity alive for the next test.
        FennoLorSDK.mContext = null;
    }

    @Test
    public void toastsAndDialog_showWhatTheGameAsksAndReportTheButton() {
        FennoLorSDK.showShortToast("Saved!");
        idle();
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // The toast's view is a TextView, so its message is read from there.
        assertEquals("Saved!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        FennoLorSDK.showLongToast("Level up!");
        idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("Level up!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        List<ZLSDKStatusCode> codes = new ArrayList<>();
        // The listener records only the code; the message is ignored.
        FennoLorSDK.showDailogWithType(host, "Quit the game?", (code, msg) -> codes.add(code));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // View ids are looked up by name at run time through id().
        assertEquals("Quit the game?", ((TextView) dialog.findViewById(id("txt_tip"))).getText().toString());
        dialog.findViewById(id("button_sure")).performClick();
        // Confirm closes the dialog.
        assertFalse(dialog.isShowing());
        FennoLorSDK.showDailogWithType(host, "Quit the game?", (code, msg) -> codes.add(code));
        idle();
        ShadowDialog.getLatestDialog().findViewById(id("button_cancel")).performClick();
        // One code per click, in the order clicked: confirm from the first dialog, then cancel
        // from the second.
        assertEquals(List.of(ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CONFIRM, ZLSDKStatusCode.SDK_SELF_USE_DIALOG_CANCEL), codes);

        // no activity: nothing shows
        ShadowDialog.reset();
        // After ShadowDialog.reset, getLatestDialog stays null unless a new dialog appears, so a
        // null activity can be shown to display nothing.
        FennoLorSDK.showDailogWithType(null, "Quit the game?", (code, msg) -> codes.add(code));
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        // For this host the reported SDK version number is 1.
        assertEquals(1, FennoLorSDK.getSdkSvnVersion(host));
    }

    @Test
    public void openGooglePlayStore_triesTheStoreThenTheWebElseSaysFail() {
        // No activity resolves either intent yet, so nothing starts and the failure toast shows
        // instead.
        FennoLorSDK.openGooglePlayStore("com.example.game");
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("openGooglePlayStore Fail!", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // Only the web URL resolves, so the web link is the one started.
        canOpen("https://play.google.com/store/apps/details?id=com.example.game");
        FennoLorSDK.openGooglePlayStore("com.example.game");
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game",
                shadowOf(host).getNextStartedActivity().getDataString());

        // Both the market URI and the web URL now resolve, and the market URI wins, so the store
        // is tried before the web.
        canOpen("market://details?id=com.example.game");
        FennoLorSDK.openGooglePlayStore("com.example.game");
        idle();
        assertEquals("market://details?id=com.example.game", shadowOf(host).getNextStartedActivity().getDataString());
    }

    /**
     * Registers a ResolveInfo for exactly this VIEW intent, so the shadow package manager reports
     * that something can open the URI.
     */
    private void canOpen(String uri) {
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "StoreActivity";
        shadowOf(host.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), store);
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id has this name.
        return host.getResources().getIdentifier(name, "id", host.getPackageName());
    }

    private static void idle() {
        // Runs only the tasks that are already due; the clock is not moved forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
