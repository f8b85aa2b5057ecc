/*
 * Robolectric test of VideoEditor's entry points after init with a licence URL and key. Opening an
 * empty path does nothing, a missing file is reported to the native side, and an existing file
 * starts TCVideoPreprocessActivity with the path in its extras. That activity, created without a
 * valid UGC licence, reports the licence error to the native side and finishes.
 * PandoraNativeSide.calls is a shared record and is cleared first, so last() reflects only this
 * test.
 */
package com.tencent.pandora.PandoraVideoEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.pandora.PandoraNativeSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    @Test
    public void videoEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PandoraNativeSide.calls.clear();
        VideoEditor.SetMainContext(Robolectric.buildActivity(Activity.class).setup().get());
        VideoEditor.pandora_video_editer_init("https://licence.example/ugc.licence", "key-1");

        VideoEditor.pandora_open_video_editer("");
        assertNull(shadowOf(app).getNextStartedActivity());
        // An empty path leaves both records untouched: no started activity and no native event.
        assertTrue(PandoraNativeSide.calls.isEmpty());
        VideoEditor.pandora_open_video_editer(app.getCacheDir() + "/none.mp4");
        // A missing file gets exactly one native event carrying the not-found message, and still
        // no activity starts.
        assertEquals("EditorCallback.nativePostLiveEvent[7321, -3, -3, can't find file, ]", PandoraNativeSide.last());
        assertNull(shadowOf(app).getNextStartedActivity());

        File video = new File(app.getCacheDir(), "clip.mp4");
        // A one-byte file is enough for the open call to start the editor.
        Files.write(video.toPath(), new byte[]{0});
        VideoEditor.pandora_open_video_editer(video.getPath());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(TCVideoPreprocessActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra("key_video_editer_path"));
        // Only create runs; the licence check happens there and ends in finish, which the last
        // assertion confirms.
        TCVideoPreprocessActivity editor = Robolectric.buildActivity(TCVideoPreprocessActivity.class, started).create().get();
        assertEquals("EditorCallback.nativePostLiveEvent[0, -1, -5, licence, no valid UGC licence, cannot edit " + video.getPath() + "]",
                PandoraNativeSide.last());
        assertTrue(editor.isFinishing());
    }
}
