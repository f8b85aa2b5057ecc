/*
 * Drives the SDK's share entry point against a Robolectric game activity and checks both the
 * callback answers and the intents it starts. setUp clears FileProvider's cached roots, builds the
 * activity, registers it as the SDK's context and writes a PNG and a short clip into the app's
 * files and cache folders. tearDown clears the same cache and the static SDK and share-singleton
 * fields, so no state crosses tests. Each share answers through listener into answers, and the
 * tests wait on the size of that list before reading intents, so the answers line up with the
 * order the shares were made.
 */
package com.fennolor.sdk.plugin;

import static com.fennolor.host.GameHostExample.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.epicgames.ue4.GameActivity;
import com.facebook.internal.NativeProtocol;
import com.fennolor.sdk.http.ZLShareCallbackListener;
import com.fennolor.sharesdk.ZLThirdParty;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Share to the four platforms from the game's own files. The share apps are installed on the
 * device unless a case says otherwise; Facebook's own app is never there, so a link goes through
 * Facebook's web dialog (whose result the test hands back) and a photo is refused as not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdShareTest {

    /**
     * A thread-safe list, since answers may be added from a thread other than the one that waits
     * on and reads them.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final ZLShareCallbackListener listener = new ZLShareCallbackListener() {
        @Override
        public void onResponse(int code, String platform, String msg) {
            // Each answer is flattened to one string: for example, code 0, platform facebook and
            // message "facebook share success" give "0 facebook facebook share success".
            answers.add(code + " " + platform + " " + msg);
        }
    };
    private GameActivity game;
    private String image;
    private String video;

    @Before
    public void setUp() throws Exception {
        // Cleared before the activity exists, so FileProvider resolves its roots against this
        // test's folders rather than ones cached earlier.
        clearFileProviderRoots();
        // setup() carries the activity through create, start and resume, so it can start other
        // activities and show dialogs.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // a normal permission, granted at install on a device
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        FennoLorSDK.setCurContext(game);
        File shots = new File(game.getFilesDir(), "shots");
        shots.mkdirs();
        image = new File(shots, "shot.png").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4-by-4 PNG, so code that decodes or copies the image gets a valid file; PNG
            // ignores the quality argument of 100.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        video = new File(game.getCacheDir(), "clip.mp4").getPath();
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The clip only needs to exist as a file with an .mp4 name.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
    }

    @After
    public void tearDown() throws Exception {
        clearFileProviderRoots();
        // Reflection nulls the static mThis of ZLThirdParty, so the next test does not reuse
        // platform objects built against this test's activity.
        Field sdk = ZLThirdParty.class.getDeclaredField("mThis");
        sdk.setAccessible(true);
        sdk.set(null, null);
        // The SDK's context and share listener are static; leaving them set would point the next
        // test at a finished activity.
        FennoLorSDK.mContext = null;
        FennoLorSDK.mShareListener = null;
    }

    @Test
    public void shareGameAppWithType_sharesTheGamesFilesToEachPlatform() throws Exception {
        // Only these three packages go into the shadow package manager; Facebook's app stays
        // absent, which sends the link through the web dialog.
        install("com.vkontakte.android", "jp.naver.line.android", "com.twitter.android");

        // Facebook: a link through the web share dialog, which posts and hands back its result
        FennoLorSDK.shareGameAppWithType(map("targetUrl", "https://fennolor.example/game", "description", "Come play"),
                "facebook", 3000, listener);
        // The dialog is started for a result, so the test waits on that queue and takes its
        // request code from it.
        runUntil(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult dialog = shadowOf(game).getNextStartedActivityForResult();
        // Robolectric also records a start for result in the plain started-activity queue; taking
        // it here keeps started() below from returning the dialog's intent instead of VK's.
        shadowOf(game).getNextStartedActivity();
        Bundle posted = new Bundle();
        posted.putString("post_id", "1_2");
        // Hands back what the dialog would return: RESULT_OK and a protocol result built from the
        // dialog's own intent with a post id, which the SDK must answer as success.
        FennoLorSDK.handleActivityResult(dialog.requestCode, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog.intent, posted, null));
        runUntil(() -> answers.size() == 1);
        assertEquals("0 facebook facebook share success", answers.get(0));

        // VK: text and image, the image copied to files/medias and handed over through the provider
        FennoLorSDK.shareGameAppWithType(map("description", "Come play", "imagePath", image), "vk", 3008, listener);
        runUntil(() -> answers.size() == 2);
        Intent vk = started();
        assertEquals("com.vkontakte.android.sharing.SharingExternalActivity", vk.getComponent().getClassName());
        assertEquals("Come play", vk.getStringExtra(Intent.EXTRA_TEXT));
        // The image is served from its copy under files/medias, reached through the provider's
        // zl_medias root, not from its path under shots.
        assertEquals(Uri.parse("content://com.fennolor.sdk.fileprovider/zl_medias/shot.png"), vk.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(new File(game.getFilesDir(), "medias/shot.png").isFile());

        // Twitter: a video into the Twitter app's composer
        FennoLorSDK.shareGameAppWithType(map("videoPath", video), "twitter", 3004, listener);
        runUntil(() -> answers.size() == 3);
        Intent twitter = started();
        assertEquals("com.twitter.android", twitter.getPackage());
        assertEquals("video/mp4", twitter.getType());
        // The clip from the cache folder is likewise served under zl_medias.
        assertEquals(Uri.parse("content://com.fennolor.sdk.fileprovider/zl_medias/clip.mp4"), twitter.getParcelableExtra(Intent.EXTRA_STREAM));

        // LINE: text through LINE's share link
        FennoLorSDK.shareGameAppWithType(map("description", "Come play & win"), "line", 3005, listener);
        runUntil(() -> answers.size() == 4);
        // The text is form-encoded into the query: each space becomes "+" and "&" becomes "%26",
        // so "Come play & win" gives "Come+play+%26+win".
        assertEquals(Uri.parse("https://line.me/R/share?text=Come+play+%26+win"), started().getData());

        // These are checked only after all four shares; each share waited for its own answer, so
        // the list index matches the order of the calls.
        assertEquals("0 vk vk share success", answers.get(1));
        assertEquals("0 twitter twitter share success", answers.get(2));
        assertEquals("0 line line share success", answers.get(3));
    }

    @Test
    public void shareGameAppWithType_missingAppAnswersNotInstalledWithItsTip() throws Exception {
        FennoLorSDK.shareGameAppWithType(map("imageUrl", image, "title", "Shot"), "facebook", 3002, listener);
        runUntil(() -> answers.size() == 1);
        // The refused Facebook photo share also shows a tip dialog, and the test waits until its
        // text is on screen.
        runUntil(() -> "The app of this platform is not installed.".equals(tip()));
        // These three are made without waiting between them; the asserts below expect their
        // answers in call order.
        FennoLorSDK.shareGameAppWithType(map("description", "Come play"), "twitter", 3005, listener);
        FennoLorSDK.shareGameAppWithType(map("description", "Come play"), "line", 3005, listener);
        FennoLorSDK.shareGameAppWithType(map("description", "Come play"), "vk", 3005, listener);
        runUntil(() -> answers.size() == 4);

        assertEquals("-2 facebook facebook app not installed", answers.get(0));
        assertEquals("-2 twitter twitter app not installed", answers.get(1));
        assertEquals("-2 line line app not installed", answers.get(2));
        assertEquals("-2 vk vk app not installed", answers.get(3));
        // A refused share starts nothing, so the started-activity queue stays empty.
        assertEquals(null, shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void platformNames_mapToTheirIds() throws Exception {
        String[] names = {"qq", "wechat", "weibo", "facebook", "googleplay", "vk", "line", "instagram", "twitter", "kakao",
                "googleplaygames", "zalmemex", null};
        // The last two names, an unknown one and null, are both expected to map to 0.
        int[] ids = {1001, 1002, 1003, 1004, 1005, 1006, 1012, 1013, 1014, 1017, 1018, 0, 0};
        for (int i = 0; i < names.length; i++) {
            // names[i] is the assert message, so a failure names the platform that mapped wrong.
            assertEquals(names[i], ids[i], ThirdSDKUtils.getPlatformType(names[i]));
        }
        // the saved accounts' show types of the platforms the login screen logs out first
        assertEquals(1004, ThirdSDKUtils.getPlatformTypeWithUserType(6));
        assertEquals(1005, ThirdSDKUtils.getPlatformTypeWithUserType(7));
        assertEquals(1006, ThirdSDKUtils.getPlatformTypeWithUserType(8));
        assertEquals(0, ThirdSDKUtils.getPlatformTypeWithUserType(12));

        // An unknown name is refused as a type error, while googleplay, a known platform, is
        // refused as unsupported for sharing; both report the platform as none.
        FennoLorSDK.shareGameAppWithType(map("description", "x"), "myspace", 3005, listener);
        FennoLorSDK.shareGameAppWithType(map("description", "x"), "googleplay", 3005, listener);
        runUntil(() -> answers.size() == 2);
        assertEquals("-1 none share platform type is error", answers.get(0));
        assertEquals("-1 none share platform is unsupported share", answers.get(1));
    }

    private Intent started() throws Exception {
        // Takes the next intent the game started, after waiting until one is there.
        runUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return shadowOf(game).getNextStartedActivity();
    }

    private void install(String... packageNames) {
        for (String packageName : packageNames) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            // A bare PackageInfo with only the package name is enough for the shadow package
            // manager to list the app as installed.
            shadowOf(game.getPackageManager()).installPackage(info);
        }
    }

    /** FileProvider keeps each authority's roots in a static cache; each test has other folders. */
    private static void clearFileProviderRoots() throws Exception {
        // sCache is private, so it is reached by reflection and cleared through a raw Map cast.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The text of the dialog on screen, when it shows a bare TextView. */
    private static String tip() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        // The dialog's content frame holds the shown view as its first child; anything other than
        // a TextView counts as no tip.
        View shown = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        return shown instanceof TextView ? ((TextView) shown).getText().toString() : null;
    }

    private static Map<String, String> map(String... pairs) {
        Map<String, String> map = new HashMap<>();
        // Keys and values alternate; an odd count fails at pairs[i + 1], and a repeated key keeps
        // its last value.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
