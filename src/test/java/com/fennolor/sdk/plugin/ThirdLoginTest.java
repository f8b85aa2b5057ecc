/*
 * Drives the SDK's third-party sign-in, bind, logout, token-ext, custom-action and token-expiry
 * paths end to end against a fresh AccountServer for each test. Every test starts a flow through
 * FennoLorSDK or ThirdSDKUtils, and signIn then plays the platform's part. The SDK's answers land
 * in shared lists that runUntil polls, and count reads received by prefix. signIn has to follow
 * the call that starts a sign-in, because it first waits for the activity, receiver or dialog that
 * call opens.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static com.fennolor.host.GameHostExample.startNext;
import static com.fennolor.host.GameHostExample.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.epicgames.ue4.GameActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.fennolor.host.AccountServer;
import com.fennolor.host.GameHostExample;
import com.fennolor.sdk.callback.ZLBindThirdPlatformWithTokenExtCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginCallBack;
import com.fennolor.sdk.callback.ZLThirdLoginWithTokenExtCallBack;
import com.fennolor.sdk.http.ZLCallbackListener;
import com.fennolor.sdk.http.ZLSDKStatusCode;
import com.fennolor.sharesdk.ZLThirdParty;
import com.fennolor.sharesdk.ZLThirdSDKConstant;
import com.fennolor.sharesdk.ZLThirdSDKCustomActionCallback;
import com.fennolor.sharesdk.ZLThirdSDKTokenExpiredCallback;
import com.fennolor.sharesdk.utils.views.FennolorInstagramLoginDialog;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;
import com.vk.sdk.api.VKError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Third-party sign-in against the account server stand-in. Each platform's own sign-in runs
 * outside this JVM: the test hands its result back where the platform would, through
 * FennoLorSDK.handleActivityResult or the screen's onActivityResult (VK's and Instagram's web pages
 * reach their redirects in the SDKs' own dialogs).
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginTest extends SdkTestBase {

    /**
     * Holds each init-listener event as "CODE msg" and each thirdCallback answer, in arrival
     * order. Its iterators work on a snapshot, so the streams in count and in the runUntil lambdas
     * don't fail if a callback appends while they read.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private AccountServer server;
    private GameActivity game;

    /**
     * Entries start with "third " so that count("LOGIN_SUCCESS") never matches them. A failure
     * reads "third fail <platform> <msg>" and a success reads "third <thirdUserId> <thirdToken>".
     */
    private final ZLThirdLoginCallBack thirdCallback = new ZLThirdLoginCallBack() {
        @Override
        public void onSuccess(HashMap<String, String> result) {
            received.add("third " + result.get("thirdUserId") + " " + result.get("thirdToken"));
        }

        @Override
        public void onFail(String platformName, String msg) {
            received.add("third fail " + platformName + " " + msg);
        }
    };

    /**
     * JUnit runs SdkTestBase.resetBefore before this, so init starts from reset static state. The
     * same single-URL list is passed for both URL parameters, and the wait matches the whole event
     * text, so it depends on the SDK's exact init message.
     */
    @Before
    public void setUp() throws Exception {
        server = AccountServer.start(GameHostExample.APP_ID);
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ArrayList<String> urls = new ArrayList<>(Collections.singletonList(server.url()));
        FennoLorSDK.init(game, new ZLCallbackListener() {
            @Override
            public void onResponse(ZLSDKStatusCode code, String msg) {
                received.add(code + " " + msg);
            }
        }, GameHostExample.APP_ID, server.appKey(), urls, urls, true);
        runUntil(() -> received.contains("INIT_SUCCESS init success"));
    }

    /**
     * Runs before SdkTestBase.resetAfter, so the server is closed before the SDK's static state is
     * put back.
     */
    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void loginThirdPlatform_eachPlatformSignsInAndLogsIntoTheServer() throws Exception {
        // Each row pairs a platform name with the showtype that both the saved account and the
        // server must report for it.
        String[][] platforms = {{"facebook", "6"}, {"googleplay", "7"}, {"googleplaygames", "17"}, {"twitter", "14"},
                {"vk", "8"}, {"instagram", "13"}, {"line", "12"}, {"kakao", "16"}};
        for (String[] platform : platforms) {
            // LOGIN_SUCCESS events build up over the loop, so the count taken before each sign-in
            // makes the wait hold for this platform's login only.
            int before = count("LOGIN_SUCCESS");
            FennoLorSDK.loginThirdPlatform(platform[0], thirdCallback);
            signIn(platform[0], game, platform[0] + "-user");
            runUntil(() -> count("LOGIN_SUCCESS") > before);

            Map<String, String> account = FennoLorSDK.getAccountInfo().getAccountMap(FennoLorSDK.getAccountInfo().getCurAccount());
            assertEquals(platform[0], platform[1], account.get("showtype"));
            // The showname is the platform, "_" and the id signIn was given, for example "vk" and
            // "vk-user" give "vk_vk-user".
            assertEquals(platform[0] + "_" + platform[0] + "-user", account.get("showname"));
            assertEquals(platform[1], server.login(account.get("userid")).get("showtype"));
        }
        // One saved account is expected per row, eight in all.
        assertEquals(platforms.length, FennoLorSDK.getAccountInfo().getAccountList().size());
    }

    @Test
    public void loginThirdPlatform_cancelledOrFailedSignInShowsItsTipAndStandAloneAnswersTheCallback() throws Exception {
        FennoLorSDK.loginThirdPlatform("facebook", thirdCallback);
        ShadowActivity.IntentForResult facebook = started(game);
        // A cancelled Facebook result with null data must end in the cancel tip and make no login.
        FennoLorSDK.handleActivityResult(facebook.requestCode, Activity.RESULT_CANCELED, null);
        runUntil(() -> "Login cancelled.".equals(dialogText()));

        FennoLorSDK.loginThirdPlatform("twitter", thirdCallback);
        ShadowActivity.IntentForResult twitter = started(game);
        // RESULT_OK with an empty Intent carries none of the "tk"/"ts" extras signIn gives
        // Twitter, and it must end in the failure tip.
        FennoLorSDK.handleActivityResult(twitter.requestCode, Activity.RESULT_OK, new Intent());
        runUntil(() -> "Login failed.".equals(dialogText()));

        // From here the SDK answers thirdCallback directly instead of logging into the server.
        // SdkTestBase puts stand-alone mode back after the test.
        FennoLorSDK.sdk_stand_alone = true;
        FennoLorSDK.loginThirdPlatform("line", thirdCallback);
        // started consumes this first LINE start, so the signIn below finds the second one.
        FennoLorSDK.handleActivityResult(started(game).requestCode, Activity.RESULT_CANCELED, null);
        FennoLorSDK.loginThirdPlatform("line", thirdCallback);
        signIn("line", game, "line-user");
        // Success and failure entries both start with "third ", so the assertions below check each
        // answer by its full text.
        runUntil(() -> received.size() > 0 && received.get(received.size() - 1).startsWith("third "));

        assertTrue(received.contains("third fail line user cancel login!"));
        assertTrue(received.contains("third line-user line-user-token"));
        // The server saw only these two paths in this order across all three flows, so no sign-in
        // here reached it.
        assertEquals(0, count("LOGIN_SUCCESS"));
        assertEquals(Arrays.asList("/api/sig", "/api/get_thirdplat_hide"), server.paths());
    }

    @Test
    public void loginScreenRow_logsOutSavedThirdPartySessionsThenSignsIn() throws Exception {
        FennoLorSDK.loginThirdPlatform("facebook", thirdCallback);
        signIn("facebook", game, "facebook-user");
        runUntil(() -> count("LOGIN_SUCCESS") == 1);
        assertNotNull(AccessToken.getCurrentAccessToken());

        // The login screen opens with the Facebook account saved. Tapping its Google row must log
        // out the Facebook token before Google's sign-in starts.
        FennoLorSDK.start(game);
        Activity screen = startNext(game);
        tap(view(screen, "zl_sdk_switch_account_sign_google"));
        runUntil(() -> AccessToken.getCurrentAccessToken() == null);
        // Started from the screen, not the game, so signIn hands the result to the screen's own
        // onActivityResult.
        signIn("googleplay", screen, "googleplay-user");
        runUntil(() -> count("LOGIN_SUCCESS") == 2);

        assertEquals("googleplay_googleplay-user", FennoLorSDK.getCurUserName());
        assertEquals(2, FennoLorSDK.getAccountInfo().getAccountList().size());
    }

    @Test
    public void logoutThirdPlatform_endsThePlatformsSession() throws Exception {
        FennoLorSDK.loginThirdPlatform("facebook", thirdCallback);
        signIn("facebook", game, "facebook-user");
        runUntil(() -> count("LOGIN_SUCCESS") == 1);
        FennoLorSDK.loginThirdPlatform("vk", thirdCallback);
        signIn("vk", game, "vk-user");
        runUntil(() -> count("LOGIN_SUCCESS") == 2);
        assertNotNull(AccessToken.getCurrentAccessToken());
        assertTrue(VKSdk.isLoggedIn());

        // The wait covers only Facebook's token, and VK's logout is checked straight after it.
        FennoLorSDK.logoutThirdPlatform("facebook");
        FennoLorSDK.logoutThirdPlatform("vk");
        runUntil(() -> AccessToken.getCurrentAccessToken() == null);

        assertFalse(VKSdk.isLoggedIn());
        assertNull(VKAccessToken.currentToken());
    }

    @Test
    public void bindThirdAccount_fromTheBindScreenAndTheUserCentre() throws Exception {
        FennoLorSDK.guestQuickLogin(game);
        runUntil(() -> count("LOGIN_SUCCESS") == 1);
        String guest = FennoLorSDK.getUserId();

        // a guest binds Facebook from the bind screen: the Facebook login replaces the guest
        FennoLorSDK.bind(game);
        Activity bindScreen = startNext(game);
        view(bindScreen, "zl_sdk_bind_account_facebook").performClick();
        signIn("facebook", bindScreen, "facebook-user");
        runUntil(() -> count("LOGIN_SUCCESS") == 2);
        assertTrue(received.stream().anyMatch(s -> s.startsWith("GUEST_BIND_ACCOUNT") && s.contains(guest)));
        assertNull(server.login(guest));
        String facebook = FennoLorSDK.getUserId();
        assertEquals("6", server.login(facebook).get("showtype"));

        // the Facebook account binds Google from the user centre's page
        FennoLorSDK.startUserCenter();
        Activity userCentre = startNext(game);
        // Calls the object the user centre's WebView exposes as "bindaccount" by reflection,
        // passing the platform, the user id and the access token as the page would.
        Object page = shadowOf((WebView) view(userCentre, "webview_sdk_usercenter")).getJavascriptInterface("bindaccount");
        page.getClass().getMethod("bindAccount", String.class, String.class, String.class).invoke(page,
                "googleplay", facebook, FennoLorSDK.getAccessToken());
        signIn("googleplay", userCentre, "googleplay-user");
        // The wait ends once REFRESH_ACCOUNTINFO has arrived twice. The bind must clear
        // is_bind_account_flag, keep the Facebook user, and add Google's showname to the account's
        // bind_list.
        runUntil(() -> count("REFRESH_ACCOUNTINFO") == 2);

        assertFalse(FennoLorSDK.is_bind_account_flag);
        assertEquals(facebook, FennoLorSDK.getUserId());
        String bindList = new JSONObject(FennoLorSDK.getAccountInfo().getAccountMap(
                FennoLorSDK.getAccountInfo().getCurAccount()).get("userData")).getString("bind_list");
        assertTrue(bindList, bindList.contains("googleplay_googleplay-user"));
    }

    @Test
    public void tokenExtApis_logInAndBindWithoutUi() throws Exception {
        // Both callbacks append here, and each call waits for the size to grow by one, so index n
        // holds the answer to call n.
        final List<Map<String, String>> answers = new CopyOnWriteArrayList<>();
        ZLThirdLoginWithTokenExtCallBack login = new ZLThirdLoginWithTokenExtCallBack() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                answers.add(result);
            }

            @Override
            public void onFail(HashMap<String, String> result) {
                answers.add(result);
            }
        };
        ZLBindThirdPlatformWithTokenExtCallBack bind = new ZLBindThirdPlatformWithTokenExtCallBack() {
            @Override
            public void onSuccess(HashMap<String, String> result) {
                answers.add(result);
            }

            @Override
            public void onFail(HashMap<String, String> result) {
                answers.add(result);
            }
        };
        FennoLorSDK.thirdLoginWithTokenExt("facebook", "fb-1", "fb-token", login);
        runUntil(() -> answers.size() == 1);
        // A platform the SDK doesn't know must fail with state "-1" and code "10002".
        FennoLorSDK.thirdLoginWithTokenExt("myspace", "ms-1", "ms-token", login);
        runUntil(() -> answers.size() == 2);
        // The openid and token from the first login are what the two binds act on.
        String openid = answers.get(0).get("openid"), token = answers.get(0).get("token");
        FennoLorSDK.bindThirdPlatformWithTokenExt(openid, token, "vk", "vk-1", "vk-token", bind);
        runUntil(() -> answers.size() == 3);
        // A second VK id for the same account must fail with code "10170" after the first VK bind
        // succeeded.
        FennoLorSDK.bindThirdPlatformWithTokenExt(openid, token, "vk", "vk-2", "vk-token", bind);
        runUntil(() -> answers.size() == 4);

        assertEquals("0", answers.get(0).get("state"));
        assertEquals("facebook_fb-1", answers.get(0).get("showname"));
        assertEquals(openid, FennoLorSDK.getUserId());
        assertEquals("-1", answers.get(1).get("state"));
        assertEquals("10002", answers.get(1).get("code"));
        assertEquals("0", answers.get(2).get("state"));
        assertTrue(answers.get(2).get("userData").contains("vk_vk-1"));
        assertEquals("-1", answers.get(3).get("state"));
        assertEquals("10170", answers.get(3).get("code"));
    }

    @Test
    public void customAction_googleRevokesAccessAndAnUnknownActionAnswersThroughTheBase() throws Exception {
        // The custom actions below only run once the Google platform reports itself initialised.
        ThirdSDKUtils.initThirdSDK(game, "googleplay");
        runUntil(() -> ZLThirdParty.getInstance().isInitted(ZLThirdSDKConstant.PLATFORM_TYPE_GP));
        final List<Map<String, String>> answers = new CopyOnWriteArrayList<>();
        ZLThirdSDKCustomActionCallback callback = answers::add;

        ThirdSDKUtils.customAction(game, "googleplay", "revokeAccess", new HashMap<String, String>(), callback);
        ThirdSDKUtils.customAction(game, "googleplay", "unlockAchievement", new HashMap<String, String>(), callback);
        // Both answers are checked with contains, so their order doesn't matter.
        runUntil(() -> answers.size() == 2);

        assertTrue(answers.contains(Collections.singletonMap("functionName", "onRevokeAccess")));
        Map<String, String> unknown = new HashMap<>();
        unknown.put("functionName", "unlockAchievement");
        unknown.put("state", "-1");
        unknown.put("msg", "unsupported action");
        assertTrue(answers.contains(unknown));
    }

    @Test
    public void tokenExpiredCallback_hearsVkTokenChanges() throws Exception {
        ThirdSDKUtils.initThirdSDK(game, "vk");
        runUntil(() -> ZLThirdParty.getInstance().isInitted(ZLThirdSDKConstant.PLATFORM_TYPE_VK));
        final List<String> expired = new CopyOnWriteArrayList<>();
        // The callback is registered for every platform before the VK login. The expected list
        // shows one call when the login sets the token and another when the API error drops it.
        ZLThirdParty.getInstance().setTokenExpiredCallback(game, ZLThirdSDKConstant.PLATFORM_TYPE_ALL,
                new ZLThirdSDKTokenExpiredCallback() {
                    @Override
                    public void onExpired(String accessToken, String userId) {
                        expired.add(accessToken + " " + userId);
                    }
                });

        FennoLorSDK.loginThirdPlatform("vk", thirdCallback);
        signIn("vk", game, "vk-user");
        runUntil(() -> count("LOGIN_SUCCESS") == 1);
        // a VK API call answers that the token is no longer valid
        VKSdk.notifySdkAboutApiError(new VKError(new JSONObject("{\"error_code\":5,\"error_msg\":\"User authorization failed\",\"request_params\":[]}")).apiError);
        runUntil(() -> expired.size() == 2);

        // The second entry is "null null" because concatenation turns the null token and user id
        // into the text "null".
        assertEquals(Arrays.asList("vk-user-token vk-user", "null null"), expired);
    }

    /**
     * Plays the platform's part of a successful sign-in started from the activity: the user is
     * named by id, the token is id + "-token".
     */
    private void signIn(String platform, Activity from, String id) throws Exception {
        // For example, id "line-user" gives the token "line-user-token". Kakao and Instagram are
        // given the id itself as their access token.
        String token = id + "-token";
        switch (platform) {
            case "kakao": {
                // Kakao's sign-in starts a plain activity, not one for a result, and answers
                // through the ResultReceiver in that start's extras. The case returns early to
                // skip the result hand-off below.
                runUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
                Bundle result = new Bundle();
                result.putString("access_token", id);
                ResultReceiver receiver = shadowOf(from).getNextStartedActivity().getParcelableExtra("result_receiver");
                receiver.send(Activity.RESULT_OK, result);
                return;
            }
            case "instagram": {
                // Instagram's sign-in runs in the SDK's dialog. Sending its WebViewClient the
                // redirect URL with the token in the fragment completes it, so nothing is handed
                // back.
                runUntil(() -> ShadowDialog.getLatestDialog() instanceof FennolorInstagramLoginDialog);
                WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                        "https://fennolor.example/instagram/redirect#access_token=" + id);
                return;
            }
            default:
                break;
        }
        // The remaining platforms start an activity for a result, and started consumes that start.
        ShadowActivity.IntentForResult started = started(from);
        Intent data = new Intent();
        int resultCode = Activity.RESULT_OK;
        switch (platform) {
            case "facebook": {
                // The token result is built from the request read out of the started intent, so
                // its application id and request match what the SDK sent. The token expires an
                // hour (3600_000 ms) from now.
                LoginClient.Request request = started.intent.getBundleExtra(LoginFragment.REQUEST_KEY)
                        .getParcelable(LoginFragment.EXTRA_REQUEST);
                AccessToken accessToken = new AccessToken(token, request.getApplicationId(), id,
                        Collections.singletonList("public_profile"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB,
                        new Date(System.currentTimeMillis() + 3600_000L), new Date(), null);
                data.putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
                break;
            }
            case "googleplay":
            case "googleplaygames":
                // the signed-in account in the form Google's sign-in stores it
                data.putExtra("googleSignInAccount", GoogleSignInAccount.zab("{\"id\":\"" + id + "\",\"tokenId\":\"" + token
                        + "\",\"serverAuthCode\":\"" + token + "\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\""
                        + id + "\",\"grantedScopes\":[\"email\"]}"));
                data.putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
                break;
            case "twitter":
                // Twitter's result carries the id as "tk" and the token as "ts".
                data.putExtra("tk", id).putExtra("ts", token);
                break;
            case "line":
                data.putExtra("user_id", id).putExtra("access_token", token);
                break;
            case "vk": {
                // VK's sign-in activity runs its web page; the page redirects with the token
                Activity vk = Robolectric.buildActivity(VKServiceActivity.class, started.intent).setup().get();
                WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                        "https://oauth.vk.com/blank.html#access_token=" + token + "&expires_in=0&user_id=" + id);
                runUntil(vk::isFinishing);
                resultCode = shadowOf(vk).getResultCode();
                data = shadowOf(vk).getResultIntent();
                break;
            }
            default:
                // Any platform not listed, such as "myspace", fails here instead of hanging on a
                // wait.
                throw new IllegalArgumentException(platform);
        }
        // The game forwards results through handleActivityResult, while the SDK's own screens get
        // them in onActivityResult through the shadow.
        if (from == game) {
            FennoLorSDK.handleActivityResult(started.requestCode, resultCode, data);
        } else {
            shadowOf(from).receiveResult(started.intent, resultCode, data);
        }
    }

    /**
     * ShadowActivity records a start for a result both in its list of all starts and in its
     * for-result list. Draining both keeps a later peekNextStartedActivity, as in Kakao's case,
     * from finding this start again.
     */
    private static ShadowActivity.IntentForResult started(Activity from) throws Exception {
        runUntil(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
        shadowOf(from).getNextStartedActivity(); // the same start, from the list of all starts
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /**
     * Event entries are "CODE msg", so a code prefix such as "LOGIN_SUCCESS" counts only those
     * events.
     */
    private int count(String prefix) {
        return (int) received.stream().filter(s -> s.startsWith(prefix)).count();
    }

    /**
     * Searches depth-first and returns the first WebView found, or null if the tree has none. A
     * view that isn't a ViewGroup skips the loop at once.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
