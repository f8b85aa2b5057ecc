/*
 * Builds share content straight through each platform's share builder, bypassing the SDK entry
 * point, and checks the intent or Facebook content that comes out. setUp writes a PNG under
 * files/shots and a clip in the external files folder, and names a cache file that is never
 * written. The expected URIs show which provider root each folder maps to. The VK, LINE and
 * Twitter builders start intents that are read back from the activity's started queue, while the
 * Facebook builder yields content objects that are read directly.
 */
package com.fennolor.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.epicgames.ue4.GameActivity;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * What each share builder makes of each content type, from files in the game's own folders.
 */
@RunWith(RobolectricTestRunner.class)
public class ZLThirdShareInfoTest {

    /**
     * Every provider URI expected below starts with this authority prefix.
     */
    private static final String PROVIDER = "content://com.fennolor.sdk.fileprovider/";

    private Activity activity;
    private String image;
    private String video;
    private String missing;

    @Before
    public void setUp() throws Exception {
        clearFileProviderRoots();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        File shots = new File(activity.getFilesDir(), "shots");
        shots.mkdirs();
        image = new File(shots, "shot.png").getPath();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Kept in the external files folder, so Facebook's video URI comes out under
        // zl_external_files.
        video = new File(activity.getExternalFilesDir(null), "clip.mp4").getPath();
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Only the path is built; the file is never created, so the cases that refuse missing
        // media can use it.
        missing = new File(activity.getCacheDir(), "gone.png").getPath();
    }

    @After
    public void tearDown() throws Exception {
        clearFileProviderRoots();
    }

    @Test
    public void vkAndLineBuilders_makeTheIntentOfEachContentType() {
        Intent text = vk(3005, "Come play", null, null);
        assertEquals("Come play", text.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(text.getParcelableExtra(Intent.EXTRA_STREAM));
        // Content type 3002 with an image, and 3004 with a video, hand the media over from its
        // copy under zl_medias.
        assertEquals(Uri.parse(PROVIDER + "zl_medias/shot.png"), vk(3002, null, image, null).getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Uri.parse(PROVIDER + "zl_medias/clip.mp4"), vk(3004, null, null, video).getParcelableExtra(Intent.EXTRA_STREAM));
        Intent both = vk(3008, "Come play", image, null);
        assertEquals("Come play", both.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(both.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("com.vkontakte.android.sharing.SharingExternalActivity", both.getComponent().getClassName());
        // Content type 3005 with no text gives no share info at all.
        assertNull(new ZLThirdSDKVKShareInfo.Builder().setContext(activity).setContentType(3005).create());
        // A missing image makes create() return null rather than share the text alone.
        assertNull(new ZLThirdSDKVKShareInfo.Builder().setContext(activity).setText("x").setImagePath(missing).setContentType(3008).create());
        // a content type the builder has no intent for (3001, music) makes no share
        assertNull(new ZLThirdSDKVKShareInfo.Builder().setContext(activity).setText("x").setContentType(3001).create());

        // The LINE text is form-encoded into the share link: "a b&c" becomes "a+b%26c".
        assertEquals(Uri.parse("https://line.me/R/share?text=a+b%26c"), line(3000, "a b&c", null, null).getData());
        Intent lineImage = line(3002, null, image, null);
        assertEquals("image/*", lineImage.getType());
        assertEquals("com.linecorp.line.share.common.view.FullPickerLaunchActivity", lineImage.getComponent().getClassName());
        assertEquals(Uri.parse(PROVIDER + "zl_medias/shot.png"), lineImage.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("video/*", line(3004, null, null, video).getType());
        assertNull(new ZLThirdSDKLineShareInfo.Builder().setContext(activity).setImagePath(missing).setContentType(3002).create());
        assertNull(new ZLThirdSDKLineShareInfo.Builder().setContext(activity).setText("x").setContentType(3001).create());
    }

    @Test
    public void twitterBuilder_makesTheComposerOfEachContentType() {
        Intent text = twitter(3005, "Come play", null);
        assertEquals("text/plain", text.getType());
        assertEquals("Come play", text.getStringExtra(Intent.EXTRA_TEXT));
        Intent picture = twitter(3008, "Come play", image);
        // Twitter's image share gets the concrete image/png type, unlike LINE's wildcard.
        assertEquals("image/png", picture.getType());
        assertEquals("Come play", picture.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse(PROVIDER + "zl_medias/shot.png"), picture.getParcelableExtra(Intent.EXTRA_STREAM));
        // The clip is passed through setImagePath, as twitter() does for all media, and still gets
        // video/mp4.
        assertEquals("video/mp4", twitter(3004, null, video).getType());
        assertEquals("com.twitter.android", text.getPackage());

        // With 3001 the builder still creates share info, but that info has no share builder,
        // unlike VK and LINE, whose create() returns null.
        ZLThirdSDKTwitterShareInfo music = new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setText("x").setContentType(3001).create();
        assertNull(music.getShareBuilder());
        // Content type 3005 without text returns null.
        assertNull(new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setContentType(3005).create());
    }

    @Test
    public void facebookBuilder_makesTheContentOfEachType() {
        ShareLinkContent link = (ShareLinkContent) facebook().setTargetUrl("https://fennolor.example/game")
                .setDescription("Come play").create().getContent();
        // The target URL becomes the content URL, and the description becomes the quote.
        assertEquals(Uri.parse("https://fennolor.example/game"), link.getContentUrl());
        assertEquals("Come play", link.getQuote());
        // Without a target URL, no link content is made.
        assertNull(facebook().setDescription("no link").create());

        SharePhotoContent photo = (SharePhotoContent) facebook().setContentType(3002).setTitle("Shot").setImageuri(image)
                .create().getContent();
        assertEquals(1, photo.getPhotos().size());
        // The photo's URI points at the file where it lies under files/shots, reached through the
        // zl_files root.
        assertEquals(Uri.parse(PROVIDER + "zl_files/shots/shot.png"), photo.getPhotos().get(0).getImageUrl());
        // The image is also decoded to a bitmap, which needs the real PNG that setUp writes.
        assertNotNull(photo.getPhotos().get(0).getBitmap());
        assertEquals("Shot", photo.getPhotos().get(0).getCaption());
        SharePhotoContent album = (SharePhotoContent) facebook().setContentType(3002)
                .setImageuriList(new ArrayList<>(Arrays.asList(image, missing, image))).create().getContent();
        // Of image, missing and image, the missing path is dropped and the repeat kept, giving 2
        // photos.
        assertEquals(2, album.getPhotos().size());
        // A single missing image gives no content at all.
        assertNull(facebook().setContentType(3002).setImageuri(missing).create());

        ShareVideoContent clip = (ShareVideoContent) facebook().setContentType(3004).setTitle("Clip")
                .setVideoLocalUri(video).setImageuri("https://fennolor.example/cover.png").create().getContent();
        assertEquals(Uri.parse(PROVIDER + "zl_external_files/clip.mp4"), clip.getVideo().getLocalUrl());
        assertEquals("Clip", clip.getContentTitle());
        // An https image URI becomes the video's preview photo as given, not through the provider.
        assertEquals(Uri.parse("https://fennolor.example/cover.png"), clip.getPreviewPhoto().getImageUrl());

        // Content type 3001 gives null even with a target URL.
        assertNull(facebook().setContentType(3001).setTargetUrl("https://fennolor.example/game").create());
    }

    private Intent vk(int type, String text, String imagePath, String videoPath) {
        // create() returns null for refused input, so this helper is only called with input that
        // builds a share; the started intent is taken from the activity's queue.
        new ZLThirdSDKVKShareInfo.Builder().setContext(activity).setText(text).setImagePath(imagePath)
                .setVideoPath(videoPath).setContentType(type).create().shareToVK();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent line(int type, String text, String imagePath, String videoPath) {
        new ZLThirdSDKLineShareInfo.Builder().setContext(activity).setText(text).setImagePath(imagePath)
                .setVideoPath(videoPath).setContentType(type).create().shareToLine();
        return shadowOf(activity).getNextStartedActivity();
    }

    private Intent twitter(int type, String text, String mediaPath) {
        // The Twitter share info hands out a builder whose show() starts the composer intent.
        new ZLThirdSDKTwitterShareInfo.Builder().setContext(activity).setText(text).setImagePath(mediaPath)
                .setContentType(type).create().getShareBuilder().show();
        return shadowOf(activity).getNextStartedActivity();
    }

    private ZLThirdSDKFacebookShareInfo.Builder facebook() {
        return new ZLThirdSDKFacebookShareInfo.Builder().setActivityContent(activity);
    }

    private static void clearFileProviderRoots() throws Exception {
        // FileProvider keeps each authority's roots in a static cache; each test has other folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
