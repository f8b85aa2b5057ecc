/*
 * Robolectric tests of LiveVideo's static entry points: image compression and scaling, storage
 * figures, album scans, RTMP pushing through TXLivePusher with options set beforehand, screen
 * recording through ScreenCapture and its PermissionActivity, video thumbnails and lengths, and
 * the PremissionActivity permission flow. Results reach the native side through
 * PandoraNativeSide.calls, which setUp clears. ScreenCapture is a process-wide singleton whose
 * stored context and projection manager setUp nulls, so each test uses its own application. Push
 * options go into a static config object that the tests read by reflection after a start; a stop
 * clears the options, so the next push starts from defaults.
 */
package com.tencent.pandora.livepusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.tencent.pandora.PandoraNativeSide;
import com.tencent.pandora.ScreenProjection;
import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoTest {
    private Application app;
    private File dir;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        dir = app.getCacheDir();
        PandoraNativeSide.calls.clear();
        // the singleton keeps the first context it is given, one per process; each test has its own application
        setField(ScreenCapture.getInstance(), "m_applicationContext", null);
        setField(ScreenCapture.getInstance(), "m_projectionManager", null);
        // Each test gives LiveVideo a freshly set-up activity as its main context.
        LiveVideo.SetMainContext(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * Writes a solid-colour PNG of the given size to src.png, overwriting any earlier one, and
     * returns its path.
     */
    private String image(int width, int height) throws Exception {
        File file = new File(dir, "src.png");
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private byte[] bytes(String name) throws Exception {
        return Files.readAllBytes(new File(dir, name).toPath());
    }

    @Test
    public void imageUtilities() throws Exception {
        String src = image(40, 30);
        String missing = new File(dir, "none.png").getPath();
        // Quality 0 still returns 0 and writes a JPEG, whose first bytes are the FF D8
        // start-of-image marker checked below.
        assertEquals(0, LiveVideo.pandora_copressImage(src, dir + "/q0.jpg", 0));
        LiveVideo.pandora_copressImage(src, dir + "/q50.jpg", 50);
        LiveVideo.pandora_copressImage(src, dir + "/q500.jpg", 500);
        LiveVideo.pandora_copressImage(src, dir + "/q100.jpg", 100);
        assertEquals((byte) 0xFF, bytes("q0.jpg")[0]);
        assertEquals((byte) 0xD8, bytes("q0.jpg")[1]);
        assertTrue(Arrays.equals(bytes("q50.jpg"), bytes("q0.jpg")));
        // The file for 500 matches the file for 100, so a quality above the range gives the same
        // output as 100.
        assertTrue(Arrays.equals(bytes("q100.jpg"), bytes("q500.jpg")));
        // A missing source returns -1 and writes nothing.
        assertEquals(-1, LiveVideo.pandora_copressImage(missing, dir + "/x.jpg", 80));
        // a file that is no image is reported, and nothing is written
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File text = new File(dir, "notes.png");
        Files.write(text.toPath(), "no image".getBytes());
        assertEquals(0, LiveVideo.pandora_copressImage(text.getPath(), dir + "/t.jpg", 80));
        assertFalse(new File(dir, "t.jpg").exists());

        // Scaling to 20x20 ignores the 40:30 aspect ratio, so both sides come out as 20.
        assertEquals(0, LiveVideo.pandora_imageSizeCompres(src, dir + "/s.png", 20, 20));
        Bitmap scaled = BitmapFactory.decodeFile(dir + "/s.png");
        assertEquals(20, scaled.getWidth());
        assertEquals(20, scaled.getHeight());
        // Zero target sizes keep the source size, so the width stays 40.
        LiveVideo.pandora_imageSizeCompres(src, dir + "/k.png", 0, 0);
        assertEquals(40, BitmapFactory.decodeFile(dir + "/k.png").getWidth());
        assertEquals(-1, LiveVideo.pandora_imageSizeCompres(missing, dir + "/y.png", 20, 20));

        // With Robolectric's 4096-byte blocks, 1000 total blocks give 4096000 / 1048576 = 3.906
        // MB; free storage uses the 250 available blocks, 0.977 MB, not the 600 free ones.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 600, 250);
        assertEquals(4096 * 1000 / 1048576f, LiveVideo.pandora_live_GetAllStorage(), 0.0001f);
        assertEquals(4096 * 250 / 1048576f, LiveVideo.pandora_live_GetCurFreeStorage(), 0.0001f);

        LiveVideo.pandora_saveImageToAlbum(dir + "/s.png");
        LiveVideo.pandora_saveVideoToAlbum(missing);
        // Only the image causes a scan broadcast; the missing video adds none, so there is one
        // intent.
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(dir, "s.png")), scan.getData());
    }

    private static Object config(String name) {
        // Reads a private field of the static push config, which holds the settings applied by the
        // last start.
        return getField(getStaticField(LiveVideo.class, "s_pushConfig"), name);
    }

    @Test
    public void livePush() {
        // Options are stored by name before the start and applied to the config when the push
        // starts.
        LiveVideo.pandora_live_set_option("videoWidth", 540);
        LiveVideo.pandora_live_set_option("videoHeight", 960);
        LiveVideo.pandora_live_set_option("videoBitratePIN", 1500);
        LiveVideo.pandora_live_set_option("hardwareAcceleration", 7);
        LiveVideo.pandora_live_set_option("enableAEC", 1);
        LiveVideo.pandora_live_set_option("enableAutoBitrate", 0);
        // The spaces around the URL are trimmed before it reaches the pusher.
        assertEquals(0, LiveVideo.pandora_live_start_push(" rtmp://push.example/live/a ", "obj", "method"));
        TXLivePusher pusher = getStaticField(LiveVideo.class, "s_pandoraPusher");
        assertEquals("rtmp://push.example/live/a", getField(pusher, "mUrl"));
        // Pushing turns on the pusher's screen capture.
        assertEquals(true, getField(pusher, "mScreenCapture"));
        // 540x960 maps to resolution 1; pushResolutionBuckets covers the other sizes.
        assertEquals(1, config("mVideoResolution"));
        assertEquals(1500, config("mVideoBitrate"));
        // 7 comes out as 2; in pushResolutionBuckets 1 stays 1 and both 0 and -3 give 0, so the
        // value is kept within 0 to 2.
        assertEquals(2, config("mHardwareAcceleration"));
        assertEquals(true, config("mEnableAEC"));
        assertEquals(false, config("mAutoAdjustBitrate"));
        // The frame rate of 30 and pause time of 300 were never set, so they are values the start
        // applies on its own.
        assertEquals(30, config("mVideoFPS"));
        assertEquals(300, config("mPauseTime"));
        assertTrue(LiveVideo.pandora_live_is_publishing());

        LiveVideo.pandora_live_pause_push();
        assertEquals(true, getField(pusher, "mPaused"));
        LiveVideo.pandora_live_resume_push();
        assertEquals(false, getField(pusher, "mPaused"));
        LiveVideo.pandora_set_mic_volume(0.5f);
        assertEquals(0.5f, (float) getField(pusher, "mMicVolume"), 0);

        Bundle event = new Bundle();
        event.putString("EVT_MSG", "push begin");
        ((ITXLivePushListener) getField(pusher, "mListener")).onPushEvent(1002, event);
        assertEquals("LiveVideo.nativePostLiveEvent[1001, 1002, 0, 1002#push begin]", PandoraNativeSide.last());

        LiveVideo.pandora_live_stop_push();
        assertFalse(LiveVideo.pandora_live_is_publishing());
        assertEquals(false, getField(pusher, "mScreenCapture"));
        assertEquals(false, getField(pusher, "mPushing"));
        // A second stop with nothing pushing must not throw.
        LiveVideo.pandora_live_stop_push();

        // the options were cleared with the stop: the next push takes the defaults
        assertEquals(0, LiveVideo.pandora_live_start_push("rtmp://push.example/live/b", "", ""));
        // After the stop cleared the options, the defaults are resolution 5, AEC off and automatic
        // bitrate on.
        assertEquals(5, config("mVideoResolution"));
        assertEquals(false, config("mEnableAEC"));
        assertEquals(true, config("mAutoAdjustBitrate"));
        LiveVideo.pandora_live_stop_push();
    }

    @Test
    public void pushResolutionBuckets() {
        // Each row is width, height and expected resolution: landscape 640x360 to 1920x1080 give 3
        // to 5, portrait 360x640 to 720x1280 give 0 to 2, and square 720x720 gives 1, like
        // 540x960.
        int[][] cases = {{640, 360, 3}, {960, 540, 4}, {1920, 1080, 5}, {360, 640, 0}, {540, 960, 1}, {720, 1280, 2}, {720, 720, 1}};
        for (int[] c : cases) {
            LiveVideo.pandora_live_set_option("videoWidth", c[0]);
            LiveVideo.pandora_live_set_option("videoHeight", c[1]);
            // Each start is followed by a stop, which clears the options, so width and height are
            // set again in every round.
            LiveVideo.pandora_live_start_push("rtmp://push.example/live", "", "");
            assertEquals(c[0] + "x" + c[1], c[2], config("mVideoResolution"));
            LiveVideo.pandora_live_stop_push();
        }
        // Each pair is the hardwareAcceleration option and the value expected in the config.
        for (int[] c : new int[][]{{1, 1}, {0, 0}, {-3, 0}}) {
            LiveVideo.pandora_live_set_option("hardwareAcceleration", c[0]);
            LiveVideo.pandora_live_start_push("rtmp://push.example/live", "", "");
            assertEquals(c[1], config("mHardwareAcceleration"));
            LiveVideo.pandora_live_stop_push();
        }
    }

    /** Starts a recording and walks its PermissionActivity to the consent screen; returns that activity. */
    private ScreenCapture.PermissionActivity startRecord(String video) {
        // Start asks for 640x360 at 30 fps and 2000000 bit/s and returns at once; consent comes
        // later through PermissionActivity, which is created here without being resumed.
        assertTrue(LiveVideo.pandora_live_start_record(video, 640, 360, 30, 2000000, dir + "/thumb.png"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenCapture.PermissionActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ScreenCapture.PermissionActivity.class, started).create().get();
    }

    @Test
    public void screenRecording() {
        String video = dir + "/record.mp4";
        // microphone refused, then consent refused: -2
        ScreenCapture.PermissionActivity asking = startRecord(video);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // The microphone is asked for with request code 10000.
        assertEquals(10000, request.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        // Even with the microphone denied, the flow goes on to request screen-capture consent.
        asking.onRequestPermissionsResult(10000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.IntentForResult consent = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(ScreenCapture.REQUEST_CODE, consent.requestCode);
        // Cancelled consent makes the activity finish and post -2, and the record time stays 0.
        shadowOf(asking).receiveResult(consent.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(asking.isFinishing());
        assertEquals("LiveVideo.nativePostLiveEvent[1002, 9000, -2, 录屏失败]", PandoraNativeSide.last());
        assertEquals(0f, LiveVideo.pandora_live_GetCurRecordTime(), 0);

        // microphone granted, consent given: recording starts
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        asking = startRecord(video);
        // Because the microphone is already granted, no permission request is made at all.
        assertNull(shadowOf(asking).getLastRequestedPermission());
        consent = shadowOf(asking).getNextStartedActivityForResult();
        shadowOf(asking).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("LiveVideo.nativePostLiveEvent[1002, 1000, 0, start record]", PandoraNativeSide.last());
        // Advancing the looper clock by 2500 ms makes the record time 2.5, since it is reported in
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals(2.5f, LiveVideo.pandora_live_GetCurRecordTime(), 0.001f);

        MediaProjection projection = getField(ScreenCapture.getInstance(), "m_mediaProjection");
        // Stopping resets the time to 0, broadcasts a media scan for the video file and stops the
        // projection, as the next lines check.
        LiveVideo.pandora_live_stop_record();
        assertEquals(0f, LiveVideo.pandora_live_GetCurRecordTime(), 0);
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Uri.fromFile(new File(video)), scan.getData());
        // The projection's shadow from ScreenProjection records whether stop was called.
        assertTrue(((ScreenProjection.ShadowMediaProjection) Shadow.extract(projection)).isStopped());

        // a stop of the projection by the system or the user ends the recording as well
        asking = startRecord(video);
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        ((MediaProjection) getField(ScreenCapture.getInstance(), "m_mediaProjection")).stop();
        assertNull(getField(ScreenCapture.getInstance(), "m_mediaRecorder"));
        assertNull(getField(ScreenCapture.getInstance(), "m_mediaProjection"));
    }

    /**
     * Replaces MediaRecorder.prepare with one that fails; sneakyThrow lets the checked IOException
     * escape a method that does not declare it.
     */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void prepare() {
            throw Util.sneakyThrow(new IOException("no encoder"));
        }
    }

    @Test
    @Config(shadows = ShadowFailingRecorder.class)
    public void recordingStopsAtFailedPrepare() {
        ScreenCapture.PermissionActivity asking = startRecord(dir + "/record.mp4");
        // Refusing the microphone and then giving consent brings the flow to prepare, where this
        // shadow fails.
        asking.onRequestPermissionsResult(10000, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(asking).receiveResult(shadowOf(asking).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // The whole record is exactly one event, the prepare failure with -1; no start event
        // precedes it.
        assertEquals(Arrays.asList("LiveVideo.nativePostLiveEvent[1002, 9000, -1, MediaRecorder.prepare()失败！]"), PandoraNativeSide.calls);
        assertEquals(0f, LiveVideo.pandora_live_GetCurRecordTime(), 0);
    }

    @Test
    public void videoThumbnailAndLength() throws Exception {
        File video = new File(dir, "clip.mp4");
        Files.write(video.toPath(), new byte[]{0});
        // The duration is 2500 ms, and the frame sits at 1500000 µs, which is 1.5 s in the
        // retriever's microsecond time.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2500");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1500000, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        String thumb = dir + "/thumb.png";

        // 2500 ms comes back as 2.5 seconds.
        assertEquals(2.5f, LiveVideo.pandora_live_GetVideoFileTotalTime(video.getPath()), 0);
        // 1.5 seconds is turned into 1500000 µs to find the registered frame, whose 8x6 size the
        // saved thumbnail keeps.
        assertEquals(0, LiveVideo.pandora_live_SaveVideoThumbnail(video.getPath(), thumb, 1.5f));
        assertEquals(6, BitmapFactory.decodeFile(thumb).getHeight());
        // A missing file gives -2 for the thumbnail and a length of 0.
        assertEquals(-2, LiveVideo.pandora_live_SaveVideoThumbnail(dir + "/none.mp4", thumb, 1.5f));
        assertEquals(0f, LiveVideo.pandora_live_GetVideoFileTotalTime(dir + "/none.mp4"), 0);
    }

    @Test
    public void permissionActivityAsksAndFinishesOnRefusal() {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        // On create the activity asks for both permissions under request code 10000.
        PremissionActivity refused = Robolectric.buildActivity(PremissionActivity.class).create().get();
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(10000, request.requestCode);
        assertTrue(Arrays.equals(asked, request.requestedPermissions));
        // A result for any other request code is ignored, even when everything is denied.
        refused.onRequestPermissionsResult(7, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(refused.isFinishing());
        // One denial within the 10000 result is enough to finish.
        refused.onRequestPermissionsResult(10000, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        // only the denied permission is asked for; granting it keeps the activity
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PremissionActivity granted = Robolectric.buildActivity(PremissionActivity.class).create().get();
        request = shadowOf(granted).getLastRequestedPermission();
        assertTrue(Arrays.equals(new String[]{Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions));
        granted.onRequestPermissionsResult(10000, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());
        // An empty result array, as from an interrupted request, also finishes the activity.
        granted.onRequestPermissionsResult(10000, request.requestedPermissions, new int[0]);
        assertTrue(granted.isFinishing());
    }
}
