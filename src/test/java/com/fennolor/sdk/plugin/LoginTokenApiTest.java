/*
 * Checks the token login and the background guest lookup through their callbacks, which append
 * each result map to results. next() runs the main looper until a map arrives and removes the
 * oldest, so every API call is paired with one next(). loginWithTokenExt is tried with
 * server-issued tokens for fresh accounts, a refused token and an empty openid. The guest lookup
 * is tried with this device's id, with no id, with another id, and with HttpConstant reset to an
 * empty table, which is restored in the finally block.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennolor.host.GameHostExample;
import com.fennolor.sdk.callback.ZLGetGuestUserIdCallBack;
import com.fennolor.sdk.callback.ZLLoginWithTokenExtCallBack;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The token APIs without UI: loginWithTokenExt logs a token in and saves the account, and
 * getGuestUseridBacakgroundFromSDKServer asks for this device's guest without logging in; each
 * success carries what the handler parsed, each failure its state.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTokenApiTest extends LoginTestBase {

    /**
     * Callbacks may add maps from whichever thread runs them while next() polls and removes.
     */
    private final List<HashMap<String, String>> results = new CopyOnWriteArrayList<HashMap<String, String>>();

    @Test
    public void loginWithTokenExtLogsTheTokenIn() throws Exception {
        ZLLoginWithTokenExtCallBack callBack = new ZLLoginWithTokenExtCallBack() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                results.add(result);
            }

            @Override
            public void onFail(HashMap<String, String> result) {
                results.add(result);
            }
        };
        for (String name : new String[]{"alice1", "bob22"}) {
            String openid = register(name, "pass123").getString("openid");
            // server.login gives the fields a login reply carries, token included. The result must
            // hold each of them unchanged, plus state "0".
            Map<String, String> fields = server.login(openid);
            FennoLorSDK.loginWithTokenExt(openid, fields.get("token"), callBack);
            HashMap<String, String> result = next();
            assertEquals("0", result.get("state"));
            for (String key : fields.keySet()) {
                assertEquals(key, fields.get(key), result.get(key));
            }
            // The second pass makes bob22 current in place of alice1, so a later token login
            // replaces the earlier one.
            assertEquals(openid, FennoLorSDK.getAccountInfo().getCurAccount().getUserId());
            assertTrue(FennoLorSDK.isLogined());
        }

        // The server refuses "stale" for the current user. The failure map carries state "-1" plus
        // the server's code and msg.
        FennoLorSDK.loginWithTokenExt(FennoLorSDK.getAccountInfo().getCurAccount().getUserId(), "stale", callBack);
        HashMap<String, String> refused = next();
        assertEquals("-1", refused.get("state"));
        assertEquals("10004", refused.get("code"));
        assertEquals("login token invalid", refused.get("msg"));

        FennoLorSDK.loginWithTokenExt("", "token", callBack);
        assertEquals("-1", next().get("state"));
        // None of these outcomes reaches the listener given to init, so callbacks stays empty.
        assertEquals(Collections.emptyList(), callbacks);
    }

    @Test
    public void guestUserIdInBackgroundAnswersEachState() throws Exception {
        ZLGetGuestUserIdCallBack callBack = new ZLGetGuestUserIdCallBack() {
            @Override
            public void onGetUserIdCallBack(HashMap<String, String> result) {
                results.add(result);
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("deviceId", FennoLorSDK.getDeviceId());
        // The guest's fields match a server login for its openid, with usertype "1". The saved
        // account list stays empty, so nothing is logged in or saved.
        FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(params, callBack);
        HashMap<String, String> guest = next();
        assertEquals("0", guest.get("state"));
        Map<String, String> fields = server.login(guest.get("openid"));
        assertEquals("1", fields.get("usertype"));
        for (String key : fields.keySet()) {
            assertEquals(key, fields.get(key), guest.get(key));
        }
        assertTrue(FennoLorSDK.getAccountInfo().getAccountList().isEmpty());
        FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(params, callBack);
        // Asking again with the same device id returns the same guest openid.
        assertEquals(guest.get("openid"), next().get("openid"));

        FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(new HashMap<String, String>(), callBack);
        assertEquals("-1", next().get("state"));
        params.put("deviceId", "another-device");
        FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(params, callBack);
        assertEquals("-3", next().get("state"));
        ArrayList<String> urls = new ArrayList<String>(Collections.singletonList(server.url()));
        // The empty table leaves HttpConstant without app id or key, which gives state "-2". The
        // finally block puts both back, even if the assertion fails.
        HttpConstant.init(StringUtil.ofTable(), urls, urls);
        try {
            FennoLorSDK.getGuestUseridBacakgroundFromSDKServer(params, callBack);
            assertEquals("-2", next().get("state"));
        } finally {
            HttpConstant.init(StringUtil.ofTable("zl_appId", GameHostExample.APP_ID, "app_key", server.appKey()), urls, urls);
        }
    }

    private HashMap<String, String> next() throws Exception {
        runUntil(() -> !results.isEmpty());
        return results.remove(0);
    }
}
