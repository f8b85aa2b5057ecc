package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.epicgames.ue4.GameActivity;
import com.fennolor.host.AccountServer;
import com.fennolor.host.GameHostExample;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.util.AccountKey;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.MD5Util;
import com.fennolor.sdk.util.RSAUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Set-up shared by the login tests: the account server stand-in, the game's activity and an SDK
 * initialised against the server, with the game's callbacks recorded as "CODE msg"; after each
 * test the SDK's static state is put back.
 */
public abstract class LoginTestBase extends SdkTestBase {

    protected AccountServer server;
    protected GameActivity game;
    protected final List<String> callbacks = new CopyOnWriteArrayList<String>();

    @Before
    public void startSdk() throws Exception {
        server = AccountServer.start(GameHostExample.APP_ID);
        game = openGame();
        ArrayList<String> urls = new ArrayList<String>(Collections.singletonList(server.url()));
        FennoLorSDK.init(game, new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String msg) {
                if (code != ZLSDKStatusCode.HTTP_CONNECT_STATE) {
                    callbacks.add(code + " " + msg);
                }
            }
        }, GameHostExample.APP_ID, server.appKey(), urls, urls, true);
        waitFor("INIT_SUCCESS");
        callbacks.clear();
    }

    private static GameActivity openGame() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return activity;
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Runs the main looper until a callback starting with the text arrives; returns it. */
    protected String waitFor(final String prefix) throws InterruptedException {
        runUntil(() -> find(prefix) != null);
        return find(prefix);
    }

    private String find(String prefix) {
        for (String callback : callbacks) {
            if (callback.startsWith(prefix)) {
                return callback;
            }
        }
        return null;
    }

    /** The account info of a LOGIN_SUCCESS callback. */
    protected static JSONObject accountOf(String loginSuccess) throws Exception {
        String json = loginSuccess.substring(loginSuccess.indexOf(' ') + 1);
        return new JSONObject(new JSONObject(json).getString("accountinfo"));
    }

    protected static String text(Activity screen, String id) {
        return ((TextView) view(screen, id)).getText().toString();
    }

    /** Taps the view and lets the main looper run. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String string(String name) {
        return FennoLorSDK.getResourceString(name);
    }

    /** Whether the SDK's loading dialog is on screen once the main looper has run. */
    protected static boolean loading() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(dialog.getContext().getResources().getIdentifier(
                    "txt_loading", "id", dialog.getContext().getPackageName())) != null) {
                return true;
            }
        }
        return false;
    }

    /** Taps the named button of the dialog shown last. */
    protected static void tapDialog(String id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(dialog.getContext().getResources().getIdentifier(id, "id",
                dialog.getContext().getPackageName())));
    }

    /** The password as the SDK sends it: RSA of the MD5 with the time. */
    protected String passwd(String password) {
        return RSAUtil.RSAEncode(server.appKey(), RSAUtil.getPasswordWithTime(MD5Util.MD5Encode(password, "")));
    }

    /** Posts straight to the server stand-in with the SDK's app id and session signature. */
    protected JSONObject post(String path, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder("appid=" + GameHostExample.APP_ID + "&sig="
                + URLEncoder.encode(FennoLorSDK.getLocalSignature(), "UTF-8"));
        for (int i = 0; i < pairs.length; i += 2) {
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpsURLConnection connection = (HttpsURLConnection) new URL(server.url() + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Registers a name account on the server, as another device would; returns its login reply. */
    protected JSONObject register(String name, String password) throws Exception {
        return post("/account2/user_register", "name", name, "passwd", passwd(password), "code", "");
    }

    /** Registers an e-mail account on the server with the code it mails; returns its login reply. */
    protected JSONObject registerEmail(String email, String password) throws Exception {
        String rand = post("/api/get_rand_for_emailcaptcha", "email", email, "operation_name", "register").getString("rand");
        post("/api/get_email_captcha", "email", email, "operation_name", "register",
                "rand_sign", RSAUtil.RSAEncode(server.appKey(), RSAUtil.getPasswordWithTime(rand)));
        return post("/account2/user_register", "name", email, "passwd", passwd(password), "code", server.lastMail(email));
    }

    /** Saves a login reply on this device as a past login would; returns its key. */
    protected static AccountKey save(JSONObject login) {
        AccountKey key = LoginWithTokenResponse.saveLoginAccount(JSONUtil.getStringMap(login.toString()));
        FennoLorSDK.getAccountInfo().setIsLogined(false);
        return key;
    }
}
