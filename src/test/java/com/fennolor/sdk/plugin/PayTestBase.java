package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.fennolor.host.AccountServer;
import com.fennolor.host.GameHostExample;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the pay tests share: the server stand-in and the game, init and a guest's login as the game
 * does them, the game's pay listener, and afterwards the SDK's, the pay channels' and the stores'
 * static state put back.
 */
public abstract class PayTestBase extends SdkTestBase {

    protected static final String GEMS60 = "com.fennolor.gems60";
    protected static final String GEMS300 = "com.fennolor.gems300";
    protected static final String MONTHLY = "com.fennolor.monthly";

    protected AccountServer server;
    protected GameActivity game;
    /** Each pay result as "CODE billId orderId". */
    protected final List<String> results = new CopyOnWriteArrayList<>();
    protected final ZLPayCallbackListener payListener = (code, billId, orderId) -> results.add(code + " " + billId + " " + orderId);
    private final List<ZLSDKStatusCode> events = new CopyOnWriteArrayList<>();
    private int seen = 0;
    private int orders = 0;

    @Before
    public void startGame() throws Exception {
        server = AccountServer.start(GameHostExample.APP_ID);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopGame() throws Exception {
        server.close();
    }

    protected void init() throws Exception {
        ArrayList<String> urls = new ArrayList<>(Collections.singletonList(server.url()));
        FennoLorSDK.init(game, (code, msg) -> events.add(code), GameHostExample.APP_ID, server.appKey(), urls, urls, true);
        runUntil(() -> events.contains(ZLSDKStatusCode.INIT_SUCCESS));
    }

    protected void login() throws Exception {
        FennoLorSDK.guestQuickLogin(game);
        runUntil(() -> events.contains(ZLSDKStatusCode.LOGIN_SUCCESS));
        ShadowDialog.reset();
    }

    /** The game starts again with the same player: pay channels are made afresh. */
    protected void initAgain() throws Exception {
        forgetPayChannels();
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        events.clear();
        init();
    }

    protected void initAndLogin() throws Exception {
        init();
        login();
    }

    /** The game's start in stand-alone mode, where it checks the receipts itself. */
    protected void initStandAlone() {
        FennoLorSDK.setSDKStandAlone(true);
        FennoLorSDK.initSDKsa(game, (code, msg) -> { }, payListener);
    }

    /** The game's pay call, with its next order number (CP-1, CP-2, ...). */
    protected void pay(String productId, String price) {
        FennoLorSDK.pay(game, productId, "Gems", "A pile of gems", price, "USD", "CP-" + (++orders), "zone-1",
                "agent-7", "https://game.example/notify", payListener);
    }

    /** The next pay result not read yet. */
    protected String nextResult() throws Exception {
        runUntil(() -> results.size() > seen);
        return results.get(seen++);
    }

    /** The text of the tip or error dialog shown next, read and dismissed. */
    protected String nextDialog() throws Exception {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && tipOf(ShadowDialog.getLatestDialog()) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = tipOf(dialog).getText().toString();
        dialog.dismiss();
        ShadowDialog.reset();
        return text;
    }

    private TextView tipOf(Dialog dialog) {
        TextView tip = dialog.findViewById(game.getResources().getIdentifier("txt_tip", "id", game.getPackageName()));
        return tip != null ? tip : dialog.findViewById(
                game.getResources().getIdentifier("zl_tip_dialog_content", "id", game.getPackageName()));
    }

    protected String text(String name) {
        return FennoLorSDK.getResourceString(name);
    }
}
