/*
 * Robolectric tests of TCloudUpload's session ids and of the events its listener posts to the
 * native side. Sessions live in static fields (a map, a list of free ids and a base id), which
 * setUp clears and resets to 1 before each test; it then writes a one-byte clip, names a missing
 * file and initialises the global upload. The tests show that an id comes from the free list in
 * the order ids were freed, or else from the growing base, and that a finished or stopped session
 * gives its id back.
 */
package com.tencent.pandora.libtcloudupload;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getStaticField;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.os.Looper;

import com.tencent.pandora.PandoraNativeSide;
import com.tencent.pandora.libtcloudupload.videoupload.TXUGCPublishTypeDef;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TCloudUploadTest {
    private String video;
    private String missing;

    @Before
    public void setUp() throws Exception {
        // the session table is static: each test starts from a fresh one
        ((Map<?, ?>) getStaticField(TCloudUpload.class, "s_mapSession")).clear();
        ((List<?>) getStaticField(TCloudUpload.class, "s_ListFreeSessionId")).clear();
        // Resetting the base to 1 gives the first upload of every test id 1.
        setStaticField(TCloudUpload.class, "s_nBaseId", 1);
        PandoraNativeSide.calls.clear();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        video = new File(dir, "clip.mp4").getPath();
        Files.write(new File(video).toPath(), new byte[]{0});
        missing = new File(dir, "none.mp4").getPath();
        TCloudUpload.InitGlobalUpload(RuntimeEnvironment.getApplication());
    }

    private static int upload(String path) {
        // Only the path varies between calls; the signature, flags and name stay fixed.
        return TCloudUpload.UploadVideoFile("signature", path, "", true, true, "clip");
    }

    @Test
    public void cloudUpload() {
        TCloudUpload.PrepareUpload(video);
        assertEquals(1, upload(video));
        // A listener for session 1 posts progress as a percentage: 512 of 2048 is 25.
        new TCloudUploadListener(1).onPublishProgress(512, 2048);
        assertEquals("TCloudUpload.nativePostUploadEvent[900100, 1, 25, ]", PandoraNativeSide.last());
        // Idling runs the upload's end, queued on the main looper, which posts a failure with code
        // -2 because no VOD cloud is reachable.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("TCloudUpload.nativePostUploadEvent[900101, 1, -2, upload failed: no VOD cloud to upload " + video + " to]",
                PandoraNativeSide.last());
        // the finished session's id is free again
        assertEquals(1, upload(video));
        assertEquals(0, TCloudUpload.StopUpload(1));
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping posts nothing: the count stays at the two events posted earlier.
        assertEquals(2, PandoraNativeSide.calls.size());

        // a missing file starts nothing and answers nothing; its session is stopped by hand
        assertEquals(1, upload(missing));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, PandoraNativeSide.calls.size());
        assertEquals(0, TCloudUpload.StopUpload(1));

        TXUGCPublishTypeDef.TXPublishResult done = new TXUGCPublishTypeDef.TXPublishResult();
        done.descMsg = "ok";
        done.videoId = "v1";
        done.videoURL = "https://vod.example/v1.mp4";
        done.coverURL = "";
        // A completion posts code 0 with the result as JSON, retCode first and then the fields in
        // order.
        new TCloudUploadListener(1).onPublishComplete(done);
        assertEquals("TCloudUpload.nativePostUploadEvent[900101, 1, 0, {\"retCode\":\"0\",\"descMsg\":\"ok\",\"videoId\":\"v1\","
                + "\"videoURL\":\"https://vod.example/v1.mp4\",\"coverURL\":\"\"}]", PandoraNativeSide.last());
    }

    @Test
    public void uploadIdReuse() {
        assertEquals(1, upload(missing));
        assertEquals(2, upload(missing));
        assertEquals(3, upload(missing));
        // 2 and then 1 are freed in that order; the second stop of 2 and the unused 9 change
        // nothing, as the next uploads show: 2, 1, then a new 4.
        TCloudUpload.StopUpload(2);
        TCloudUpload.StopUpload(1);
        TCloudUpload.StopUpload(2);
        TCloudUpload.StopUpload(9);
        assertEquals(2, upload(missing));
        assertEquals(1, upload(missing));
        assertEquals(4, upload(missing));

        // a stopped upload's late end neither frees the id's next session nor reaches the native side
        assertEquals(5, upload(video));
        // Stopping 5 frees its id at once, before its upload ends, so the missing-file upload
        // takes 5 again.
        TCloudUpload.StopUpload(5);
        assertEquals(5, upload(missing));
        shadowOf(Looper.getMainLooper()).idle();
        // The stopped upload's end runs during this idle and posts nothing to the native side.
        assertEquals(0, PandoraNativeSide.calls.size());
        // The new session 5 kept its id despite that late end, so the next new id is 6.
        assertEquals(6, upload(missing));
    }
}
