/*
 * Exercises LivePlayer's static entry points under Robolectric, reading through reflection which
 * player object a URL selects and what state each call leaves on it. The first test follows one
 * session in order. It starts a stream, updates the texture around a frame, forwards play events
 * to the native side as recorded strings, then pauses, resumes, seeks and closes. After that it
 * restarts with VOD and live URLs. The second test sorts many URLs into live, VOD or neither.
 * PandoraNativeSide.calls and LivePlayer's main context are static state shared by every test, so
 * setUp resets both first.
 */
package com.tencent.pandora.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.getStaticField;

import android.app.Activity;
import android.opengl.GLES20;
import android.os.Bundle;

import com.tencent.pandora.PandoraNativeSide;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {
    @Before
    public void setUp() {
        // The recorded native calls are static and would otherwise pile up across tests, so last()
        // would no longer be sure to name this test's event.
        PandoraNativeSide.calls.clear();
        // LivePlayer holds the context statically, so each test installs a fresh Activity that
        // setup() has taken through its lifecycle.
        LivePlayer.SetMainContext(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /** GLES20 with its texture deletes recorded. */
    @Implements(GLES20.class)
    public static class ShadowDeletingGLES extends ShadowGLES20 {
        /**
         * Static and never cleared, so deletes from earlier tests stay in the list; the test only
         * checks contains, which such leftovers cannot break.
         */
        static final List<Integer> deleted = new ArrayList<>();

        @Implementation
        protected static void glDeleteTextures(int n, int[] textures, int offset) {
            // Only the texture at offset is recorded, so when n is above 1 the other names in the
            // array go unseen.
            deleted.add(textures[offset]);
        }
    }

    @Test
    @Config(shadows = ShadowDeletingGLES.class)
    public void player() {
        LivePlayer.pandora_player_start("http://play.example/live/a.flv", 3);
        TXLivePlayer player = getStaticField(LivePlayer.class, "s_LivePlayer");
        assertEquals("http://play.example/live/a.flv", getField(player, "mUrl"));
        // An http URL ending in .flv gets play type 1, while rtmp URLs get 0, as playerUrlTypes
        // checks.
        assertEquals(1, (int) getField(player, "mPlayType"));
        // Before any frame there is no texture (-1), and an update on its own does not make one.
        assertEquals(-1, LivePlayer.pandora_player_get_texture());
        LivePlayer.pandora_player_update_textures();
        // The listener LivePlayer registered on the player is LivePlayer itself, so the test can
        // drive its callbacks directly.
        assertEquals(-1, LivePlayer.pandora_player_get_texture());

        // first frame: the FBO is built and drawn into
        LivePlayer listener = getField(player, "mListener");
        // A null surface is enough, since the frame only has to be flagged; the next update then
        // builds the framebuffer and draws into it.
        listener.onFrameAvailable(null);
        LivePlayer.pandora_player_update_textures();
        int texture = LivePlayer.pandora_player_get_texture();
        assertTrue(texture > 0);

        Bundle size = new Bundle();
        size.putInt("EVT_PARAM1", 640);
        size.putInt("EVT_PARAM2", 360);
        // For event 2009 the width and height become the two ints, with the event's name as text;
        // the next update gives a different texture, so a resolution change rebuilds the target.
        listener.onPlayEvent(2009, size);
        assertEquals("LivePlayer.nativePostEvent[2009, 640, 360, PLAY_EVT_CHANGE_RESOLUTION]", PandoraNativeSide.last());
        LivePlayer.pandora_player_update_textures();
        assertNotEquals(texture, LivePlayer.pandora_player_get_texture());

        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAYABLE_DURATION_MS", 9000);
        progress.putInt("EVT_PLAY_PROGRESS", 4);
        progress.putInt("EVT_PLAY_DURATION", 60);
        // For event 2005 both ints are 0 and the text is a JSON object of the three values as
        // strings, in this fixed key order; the playable duration goes out under
        // PLAYABLE_DURATION, without the EVT_ prefix.
        listener.onPlayEvent(2005, progress);
        assertEquals("LivePlayer.nativePostEvent[2005, 0, 0, {\"PLAYABLE_DURATION\":\"9000\",\"EVT_PLAY_PROGRESS\":\"4\",\"EVT_PLAY_DURATION\":\"60\"}]",
                PandoraNativeSide.last());
        Bundle message = new Bundle();
        message.putString("EVT_MSG", "play begin");
        // Other events carry their EVT_MSG text unchanged.
        listener.onPlayEvent(2004, message);
        assertEquals("LivePlayer.nativePostEvent[2004, 0, 0, play begin]", PandoraNativeSide.last());

        LivePlayer.pandora_player_pause();
        assertEquals(true, getField(player, "mPaused"));
        LivePlayer.pandora_player_resume();
        assertEquals(false, getField(player, "mPaused"));
        LivePlayer.pandora_player_seek(12);
        assertEquals(12, (int) getField(player, "mSeekTime"));
        // Taken before close, because close resets the texture to -1 and the deletion check needs
        // the old name.
        int drawn = LivePlayer.pandora_player_get_texture();
        LivePlayer.pandora_player_close();
        assertEquals(false, getField(player, "mPlaying"));
        assertEquals(-1, LivePlayer.pandora_player_get_texture());
        assertTrue(ShadowDeletingGLES.deleted.contains(drawn));
        // A second close with nothing open has to pass without throwing.
        LivePlayer.pandora_player_close();

        // a VOD file plays in the VOD player
        LivePlayer.pandora_player_start("https://vod.example/v/b.mp4", 3);
        TXVodPlayer vod = getStaticField(LivePlayer.class, "s_VodPlayer");
        LivePlayer.pandora_player_pause();
        assertEquals(true, getField(vod, "mPaused"));
        LivePlayer.pandora_player_close();
        assertEquals(false, getField(vod, "mPlaying"));

        // a live URL after a VOD one, with no close between: the VOD player stops and a live one plays
        LivePlayer.pandora_player_start("https://vod.example/v/b.mp4", 3);
        vod = getStaticField(LivePlayer.class, "s_VodPlayer");
        // Starting a live URL while the VOD player is open stops that player and clears
        // s_VodPlayer, so only one player is set at a time.
        LivePlayer.pandora_player_start("rtmp://play.example/live/c", 3);
        assertEquals(false, getField(vod, "mPlaying"));
        assertNull(getStaticField(LivePlayer.class, "s_VodPlayer"));
        assertEquals(true, getField(getStaticField(LivePlayer.class, "s_LivePlayer"), "mPlaying"));
        LivePlayer.pandora_player_close();

        // the native side hands in a frame's bytes: all nSize of them are kept
        LivePlayer.pandora_player_get_data(6, new byte[]{1, 2, 3, 4, 5, 6}, 2);
        // The buffer may be larger than nSize, so only the first 6 bytes are compared.
        ByteBuffer pixels = getStaticField(LivePlayer.class, "s_mPixelBuf");
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6}, Arrays.copyOf(pixels.array(), 6));
    }

    @Test
    public void playerUrlTypes() {
        // Pairs of URL and expected play type; the rtmp URL ending in .m3u8 still plays live with
        // type 0, so the scheme is tested before the extension.
        String[] live = {"rtmp://play.example/live/a", "0", "http://play.example/live/a.flv", "1", "rtmp://play.example/a.m3u8", "0"};
        for (int i = 0; i < live.length; i += 2) {
            LivePlayer.pandora_player_start(live[i], 3);
            TXLivePlayer player = getStaticField(LivePlayer.class, "s_LivePlayer");
            assertEquals(live[i], getField(player, "mUrl"));
            // The URL is the message, so a failure names the case that broke.
            assertEquals(live[i], Integer.parseInt(live[i + 1]), (int) getField(player, "mPlayType"));
            assertNull(getStaticField(LivePlayer.class, "s_VodPlayer"));
            LivePlayer.pandora_player_close();
        }
        // An http m3u8, an https mp4 and a local mp4 path all go to the VOD player.
        for (String url : new String[]{"http://vod.example/v/a.m3u8", "https://vod.example/v/a.mp4", "/sdcard/a.mp4"}) {
            LivePlayer.pandora_player_start(url, 3);
            assertEquals(url, getField(getStaticField(LivePlayer.class, "s_VodPlayer"), "mUrl"));
            assertNull(getStaticField(LivePlayer.class, "s_LivePlayer"));
            LivePlayer.pandora_player_close();
        }
        // An ftp URL, a local flv and the empty string start neither player and leave s_PlayType
        // at -1, so no close is needed between them.
        for (String url : new String[]{"ftp://vod.example/a.avi", "/sdcard/a.flv", ""}) {
            LivePlayer.pandora_player_start(url, 3);
            assertNull(getStaticField(LivePlayer.class, "s_LivePlayer"));
            assertNull(getStaticField(LivePlayer.class, "s_VodPlayer"));
            assertEquals(-1, (int) getStaticField(LivePlayer.class, "s_PlayType"));
        }
    }
}
