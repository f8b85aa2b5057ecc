// Stand-in for the game's native side of the pandora live-video modules (libLivePush, libLivePlayer, libVideoEditor,
// libTCUpload): under Robolectric these shadows replace their natives, and record and print every call the Java code makes.
package com.tencent.pandora;

import com.tencent.pandora.libtcloudupload.TCloudUpload;
import com.tencent.pandora.livepusher.LiveVideo;
import com.tencent.pandora.player.LivePlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Under Robolectric each nested shadow replaces one native callback of its class, so no native
 * library code runs; record appends the call name plus Arrays.toString of its arguments to calls
 * and prints it, and last gives the newest entry.
 */
public class PandoraNativeSide {
    public static final List<String> calls = new ArrayList<>();

    static void record(String call, Object... args) {
        String line = call + Arrays.toString(args);
        System.out.println("native <- " + line);
        calls.add(line);
    }

    /**
     * While calls is empty this gives null rather than throwing.
     */
    public static String last() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    @Implements(LiveVideo.class)
    public static class ShadowLiveVideo {
        @Implementation
        protected static void nativePostLiveEvent(int eventID, int errCode, int data, String errMsg) {
            record("LiveVideo.nativePostLiveEvent", eventID, errCode, data, errMsg);
        }
    }

    @Implements(LivePlayer.class)
    public static class ShadowLivePlayer {
        @Implementation
        protected static void nativePostEvent(int event, int nWidth, int nHeight, String msg) {
            record("LivePlayer.nativePostEvent", event, nWidth, nHeight, msg);
        }
    }

    @Implements(className = "com.tencent.pandora.PandoraVideoEditor.EditorCallback")
    public static class ShadowEditorCallback {
        @Implementation
        protected static void nativePostLiveEvent(int msgType, int error, int param1, String param2, String param3) {
            record("EditorCallback.nativePostLiveEvent", msgType, error, param1, param2, param3);
        }
    }

    @Implements(TCloudUpload.class)
    public static class ShadowTCloudUpload {
        @Implementation
        protected static void nativePostUploadEvent(int msgType, int sessionId, int param2, String param3) {
            record("TCloudUpload.nativePostUploadEvent", msgType, sessionId, param2, param3);
        }
    }
}
