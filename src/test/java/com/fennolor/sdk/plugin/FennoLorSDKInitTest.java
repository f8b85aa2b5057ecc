/*
 * Drives FennoLorSDK.init against a local AccountServer and checks three things: the INIT_
 * callbacks, the request paths the server saw, and the state init leaves in FennoLorSDK,
 * HttpConstant and ZLUIConfig. setUp resets the SDK's static init fields, copies the
 * hidden-platform list and starts a fresh server and GameActivity. tearDown closes the server and
 * puts those statics back, so one test's init can't leak into the next. Asynchronous answers are
 * awaited by polling the callbacks list with runUntil.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.epicgames.ue4.GameActivity;
import com.fennolor.host.AccountServer;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.constant.InitStatus;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.http.ZLPayCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sdk.plugin.UI.ZLUIConfig;
import com.fennolor.sdk.util.DeviceUtil;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The init job against the account server stand-in: signature, platform list into ZLUIConfig and
 * INIT_SUCCESS; the fallback to the backup URL and the all-fail error; bad parameters; stand-alone
 * init.
 */
@RunWith(RobolectricTestRunner.class)
public class FennoLorSDKInitTest {

    /**
     * The same id is given to AccountServer.start and to init, so the server accepts the requests
     * the SDK signs with it; the parameter test passes "" instead.
     */
    private static final String APP_ID = "20001";

    /**
     * A thread-safe list, so a callback can append while runUntil polls it from the test thread
     * without any locking.
     */
    private final List<String> callbacks = new CopyOnWriteArrayList<String>();
    private final ZLCallbackListener listener = new ZLCallbackListener() {
        @Override
        public void onResponse(ZLSDKStatusCode code, String msg) {
            // Only init answers are kept, so the assertions can compare exact lists; any code
            // whose name lacks the INIT_ prefix is dropped.
            if (code.name().startsWith("INIT_")) {
                // Entries read as "code msg", for example "INIT_SUCCESS init success".
                callbacks.add(code + " " + msg);
            }
        }
    };
    private AccountServer server;
    private GameActivity game;
    /**
     * Holds a snapshot of the singleton's hide list taken before the test, because init writes
     * platforms into that shared list.
     */
    private List<String> hiddenBefore;

    @Before
    public void setUp() throws Exception {
        // The SDK keeps its state in static fields, which outlive a test.
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        // A copy, not the live list, or the snapshot would change along with it.
        hiddenBefore = new ArrayList<>(ZLUIConfig.getInstance().getSdkCheckHidePlatformList());
        server = AccountServer.start(APP_ID);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.close();
        // Cleared and refilled in place, because ZLUIConfig keeps handing out the same list
        // object.
        ZLUIConfig.getInstance().getSdkCheckHidePlatformList().clear();
        ZLUIConfig.getInstance().getSdkCheckHidePlatformList().addAll(hiddenBefore);
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        FennoLorSDK.is_get_show_plat = false;
        // These statics outlive the test, so the next setUp would otherwise start with this test's
        // listener, context and account.
        FennoLorSDK.mListener = null;
        FennoLorSDK.mContext = null;
        FennoLorSDK._mAccountInfo = null;
    }

    @Test
    public void initGetsSignatureAndPlatformsThenAnswersInited() throws Exception {
        // The first list is expected to end up hidden and the second not, with register type
        // "all", as the assertions below check.
        server.setPlatforms(Collections.singletonList("wechat"), Collections.singletonList("vk"), "all");

        // One URL serves as both gateway and backup, so the backup is never needed here.
        init(APP_ID, list(server.url()), list(server.url()));
        runUntil(() -> !callbacks.isEmpty());

        assertEquals(Arrays.asList("INIT_SUCCESS init success"), callbacks);
        // A successful init makes exactly two requests, in this order: the signature first, then
        // the platform list.
        assertEquals(Arrays.asList("/api/sig", "/api/get_thirdplat_hide"), server.paths());
        assertFalse(FennoLorSDK.getLocalSignature().isEmpty());
        List<String> hidden = ZLUIConfig.getInstance().getSdkCheckHidePlatformList();
        assertTrue(hidden.contains("wechat"));
        assertFalse(hidden.contains("vk"));
        assertEquals("all", ZLUIConfig.getInstance().getRegisterType());

        // Once INITED, init answers "inited" at once with no request, so the path count stays at
        // 2.
        init(APP_ID, list(server.url()), list(server.url()));
        assertEquals("INIT_SUCCESS inited", callbacks.get(1));
        assertEquals(2, server.paths().size());
    }

    @Test
    public void signatureReplyWithoutLifeStillLetsTheWaitingRequestGoOn() throws Exception {
        // Init runs first so the SDK has a context and account info before the handler is called
        // directly.
        init(APP_ID, list(server.url()), list(server.url()));
        runUntil(() -> !callbacks.isEmpty());
        final List<String> resumed = new CopyOnWriteArrayList<String>();

        // The reply carries retcode "0" and a sig but no life field; the waiting callback must
        // still run and the sig must still be saved.
        new GetSignResponseNewThread(game, new ZLGetHttpInfoCallbackListener() {
            @Override
            public void onResponse() {
                resumed.add("resumed");
            }
        }).onResponse("{\"retcode\":\"0\",\"sig\":\"sig-without-life\"}");
        runUntil(() -> !resumed.isEmpty());

        assertEquals("sig-without-life", FennoLorSDK.getAccountInfo().getSaveSignature());
    }

    @Test
    public void deadGatewayMovesToBackupAndAllDeadFails() throws Exception {
        // Each deadUrl() call yields a different free loopback port.
        String dead = deadUrl();

        // The gateway is dead and the backup is live, so init succeeds and HttpConstant switches
        // to the backup, at index 1.
        init(APP_ID, list(dead), list(server.url()));
        runUntil(() -> !callbacks.isEmpty());
        assertEquals("INIT_SUCCESS init success", callbacks.get(0));
        assertEquals(server.url(), HttpConstant.getZlSvrUrl());
        assertEquals(1, HttpConstant.getZlSvrIndex());

        // Without this reset the second init would just answer "inited" and never reach the dead
        // URLs.
        FennoLorSDK.mInitStatus = InitStatus.UNINITED;
        init(APP_ID, list(dead), list(deadUrl()));
        runUntil(() -> callbacks.size() > 1);
        // With every URL dead, init reports INIT_GET_SIG_ERROR with message "1" and leaves the
        // status UNINITED, so init can be called again.
        assertEquals("INIT_GET_SIG_ERROR 1", callbacks.get(1));
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
    }

    @Test
    public void emptyAppIdOrUrlListIsAParameterError() {
        // An empty app id and an empty gateway list each produce one parameter error, and neither
        // sends a request.
        init("", list(server.url()), list(server.url()));
        init(APP_ID, new ArrayList<String>(), list(server.url()));

        assertEquals(Collections.nCopies(2, "INIT_PARAMETER_ERROR init sdk params error!"), callbacks);
        assertEquals(InitStatus.UNINITED, FennoLorSDK.mInitStatus);
        assertTrue(server.paths().isEmpty());
    }

    @Test
    public void standAloneInitAnswersWithTheCachedDeviceId() {
        ZLPayCallbackListener payListener = new ZLPayCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String billId, String orderId) {
            }
        };
        // A first call without a context is a parameter error, not a crash.
        FennoLorSDK.mContext = null;
        // A null context first, then the real activity; only the second call answers INIT_SUCCESS.
        FennoLorSDK.initSDKsa(null, listener, payListener);
        FennoLorSDK.initSDKsa(game, listener, payListener);

        // Stand-alone init answers with the cached device id and sends no request to the server.
        String deviceId = DeviceUtil.getInstance().getCacheDeviceId();
        assertFalse(deviceId.isEmpty());
        assertEquals(Arrays.asList("INIT_SUCCESS " + deviceId), callbacks);
        assertTrue(server.paths().isEmpty());
    }

    /**
     * Always passes the server's app key and true as the last argument; only the id and the URL
     * lists vary between tests.
     */
    private void init(String appId, ArrayList<String> gateways, ArrayList<String> backups) {
        FennoLorSDK.init(game, listener, appId, server.appKey(), gateways, backups, true);
    }

    /**
     * Returns a mutable ArrayList because init takes ArrayList parameters.
     */
    private static ArrayList<String> list(String url) {
        return new ArrayList<String>(Collections.singletonList(url));
    }

    /** A URL on a port of this machine that nothing listens on. */
    private static String deadUrl() throws Exception {
        // Port 0 makes the OS pick a free loopback port; the try block closes the socket before
        // returning, so nothing listens there when the URL is used.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "https://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
