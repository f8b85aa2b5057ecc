/*
 * Plays one live or on-demand video stream and exposes its frames to native rendering code as an
 * OpenGL texture. A URL is classified into a play type, which picks a TXLivePlayer (RTMP, FLV) or
 * a TXVodPlayer (M3U8, MP4). The player decodes onto a Surface backed by a SurfaceTexture on an
 * external OES texture, and each pandora_player_update_textures call copies the newest frame into
 * an FBO-backed 2D texture that pandora_player_get_texture returns. All state is static, so at
 * most one player exists per process, and the GL calls in start, update and close need a current
 * GL context. Play events and network status are forwarded to the native library through
 * nativePostEvent.
 */
package com.tencent.pandora.player;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;

import java.nio.ByteBuffer;

/**
 * Instances serve only as the shared listener s_this: frame callbacks raise s_UpdateSurface, and
 * play and network callbacks are turned into nativePostEvent calls.
 */
public class LivePlayer implements SurfaceTexture.OnFrameAvailableListener, ITXLivePlayListener {
    private static final int NET_STATUS_MSG_LOG = 1000;
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x00008D65;
    private static final int DEFUALT_WIDTH = 1280;
    private static final int DEFUALT_HEIGHT = 720;
    private static int s_drawTexId = -1;
    private static Activity s_mainActive;

    private static Surface s_Surface = null;
    private static Square s_Square = null;
    private static SurfaceTexture s_SurfaceTex = null;
    /**
     * Set by onFrameAvailable and cleared only by close, so once the first frame arrives every
     * later update latches the newest image.
     */
    private static boolean s_UpdateSurface = false;
    private static LivePlayer s_this = null;
    /**
     * Filled by getTransformMatrix on each update as a 4x4 matrix and handed to the draw together
     * with the OES texture.
     */
    private static float[] s_STMatirx = new float[16];
    private static int s_TextureID = -1;
    private static int s_TexFboID = -1;
    private static int s_FboTexID = -1;
    private static int s_FboID = -1;

    private static int s_Width = 0;
    private static int s_Height = 0;
    /**
     * Raised by onPlayEvent when the video size changes after a size was already known; the next
     * update then rebuilds the FBO at s_Width by s_Height.
     */
    private static boolean s_RecreateTex = false;
    private static ByteBuffer s_mPixelBuf;
    private static byte[] s_pData = new byte[1280 * 720 * 4];

    private static String s_Url = "";
    private static TXLivePlayer s_LivePlayer = null;
    private static TXVodPlayer s_VodPlayer = null;
    private static TXLivePlayConfig s_LiveConfig = null;
    private static TXVodPlayConfig s_VodConfig = null;
    /**
     * -1 means the URL is unsupported; types 1 and 2 use the live player and 3 and 4 the VOD
     * player, so every "<= FLV" test splits live from VOD.
     */
    private static int s_PlayType = -1;

    private static final int M3U8 = 3;
    private static final int MP4 = 4;
    private static final int FLV = 2;
    private static final int RTMP = 1;

    static {
        // Supplies the body of nativePostEvent; loading happens once, when the class is first
        // used.
        System.loadLibrary("LivePlayer");
    }

    public static void SetMainContext(Activity activity) {
        // Used as the context for constructing either player, so it must be set before the first
        // start.
        s_mainActive = activity;
    }

    public static void pandora_player_init() {
    }

    public static void pandora_player_init_ex() {
        if (s_PlayType <= 0) return;
        // Builds only when no player exists, so a repeat start of the same kind reuses the
        // existing player, surface and textures.
        if (s_LivePlayer == null && s_VodPlayer == null) {
            int[] nTexId = new int[1];
            // This external OES texture is the decoder's target; the SurfaceTexture below is
            // created on it, so this must run on the GL thread.
            GLES30.glGenTextures(1, nTexId, 0);

            //外部ID
            s_TextureID = nTexId[0];
            GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, s_TextureID);

            GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
            GLES30.glTexParameterf(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);

            GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
            GLES30.glTexParameteri(GL_TEXTURE_EXTERNAL_OES, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);

            GLES30.glBindTexture(GL_TEXTURE_EXTERNAL_OES, 0);

            // Chain: the SurfaceTexture wraps the OES texture, the Surface wraps the
            // SurfaceTexture, and the player renders into that Surface.
            s_this = new LivePlayer();
            s_SurfaceTex = new SurfaceTexture(s_TextureID);
            s_SurfaceTex.setOnFrameAvailableListener(s_this);
            s_Surface = new Surface(s_SurfaceTex);

            // RTMP (1) and FLV (2) go to the live player; M3U8 (3) and MP4 (4) go to the VOD
            // player.
            if (s_PlayType <= FLV) {
                s_LivePlayer = new TXLivePlayer(s_mainActive);
                s_LivePlayer.setSurface(s_Surface);
                s_LivePlayer.setPlayListener(s_this);
                s_LivePlayer.enableHardwareDecode(true);
                s_LiveConfig = new TXLivePlayConfig();
                s_LivePlayer.setConfig(s_LiveConfig);
            } else {
                s_VodPlayer = new TXVodPlayer(s_mainActive);
                s_VodPlayer.setSurface(s_Surface);
                s_VodPlayer.setPlayListener(s_this);
                s_VodPlayer.enableHardwareDecode(true);
                s_VodConfig = new TXVodPlayConfig();
                s_VodPlayer.setConfig(s_VodConfig);
            }

            s_Square = new Square();
        }
    }

    public static void pandora_create_fbo() {
        // With no known size, for example before any resolution event or after close, the FBO is
        // made at 1280 by 720.
        if (s_Width <= 0 || s_Height <= 0) {
            s_Width = DEFUALT_WIDTH;
            s_Height = DEFUALT_HEIGHT;
        }
        Log.i("pandora", "pandora_create_fbo ======================= width: " + s_Width + "  height: " + s_Height);
        int[] nDataBuf = new int[1];
        // On a resize, the previous texture and framebuffer are deleted before new ones are
        // generated, so the old ids are not leaked.
        if (s_FboID > 0) {
            nDataBuf[0] = s_FboTexID;
            GLES30.glDeleteTextures(1, nDataBuf, 0);
            nDataBuf[0] = s_FboID;
            GLES30.glDeleteFramebuffers(1, nDataBuf, 0);
        }

        // 创建FBO对象
        GLES30.glGenFramebuffers(1, nDataBuf, 0);
        s_FboID = nDataBuf[0];

        // 设置FBO纹理
        GLES30.glGenTextures(1, nDataBuf, 0);
        s_FboTexID = nDataBuf[0];
        // 开始设置FBO
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, s_FboTexID);
        // Passing null allocates RGB storage of the current size without uploading pixels; the
        // frame is drawn into it later.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, s_Width, s_Height, 0,
                GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);

        // 设置FBO参数
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);

        // 将颜色缓冲区链接到FBO
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D,
                s_FboTexID, 0);

        // 将纹理绑定为空
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }


    public static void pandora_player_start(String pUrl, int texid) {
        s_drawTexId = texid;
        pandora_player_set_url(pUrl);
        // An unsupported URL leaves any running player untouched, but s_drawTexId and s_Url are
        // already overwritten.
        if (s_PlayType <= 0) return;
        // A player of the other kind is closed first, so init_ex builds the one this URL needs.
        if ((s_PlayType <= FLV ? s_VodPlayer : s_LivePlayer) != null) {
            pandora_player_close();
            // Close resets s_Url and s_PlayType to "" and -1, so the URL is classified again
            // before init_ex runs.
            pandora_player_set_url(pUrl);
        }
        pandora_player_init_ex();
        if (s_PlayType == RTMP) {
            // live RTMP
            s_LivePlayer.startPlay(s_Url, 0);
        } else if (s_PlayType == FLV) {
            // live FLV
            s_LivePlayer.startPlay(s_Url, 1);
        } else {
            s_VodPlayer.startPlay(s_Url);
        }
    }

    public static void pandora_player_update_textures() {
        // Nothing is drawn until a frame has arrived; the player may also be closed or not yet
        // built.
        if (s_UpdateSurface == false || s_SurfaceTex == null) {
            return;
        }

        // The FBO is created lazily on the first drawn frame, because s_FboID is -1 until then and
        // again after close, or it is rebuilt after a size change.
        if (s_FboID < 0 || s_RecreateTex) {
            pandora_create_fbo();
            s_RecreateTex = false;
        }

        // Latches the newest decoded frame into the OES texture; this needs the GL context the
        // texture was created in.
        s_SurfaceTex.updateTexImage();
        s_SurfaceTex.getTransformMatrix(s_STMatirx);

        // Clears any vertex array or buffer left bound by the host renderer, so the draw below
        // does not use them.
        GLES30.glBindVertexArray(0);
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);

        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, s_FboID);
        GLES30.glClearColor(0, 0, 0, 1);
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT);

        // Turning these tests off keeps host GL state from discarding or blending the copied
        // pixels.
        GLES30.glDisable(GLES30.GL_DEPTH_TEST);
        GLES30.glDisable(GLES30.GL_STENCIL_TEST);
        GLES30.glDisable(GLES30.GL_CULL_FACE);
        GLES30.glDisable(GLES30.GL_BLEND);

        s_Square.draw(s_STMatirx, s_TextureID);

        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
        // Unbinding returns drawing to the default framebuffer for the caller.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
    }

    public static void pandora_player_set_url(String pUrl) {
        s_Url = pUrl;
        // The checks are substring tests applied in order. A URL containing "rtmp:" wins even if
        // it also ends in .flv, and one with "http" and ".flv" becomes FLV before ".m3u8" is
        // checked.
        if (s_Url.indexOf("rtmp:", 0) >= 0) {
            s_PlayType = RTMP;
        } else if (s_Url.indexOf("http", 0) >= 0 && s_Url.indexOf(".flv", 0) >= 0) {
            s_PlayType = FLV;
        } else if (s_Url.indexOf("http", 0) >= 0 && s_Url.indexOf(".m3u8", 0) >= 0) {
            s_PlayType = M3U8;
        } else if ((s_Url.indexOf("http", 0) >= 0 && s_Url.indexOf(".mp4", 0) >= 0) || s_Url.indexOf(".mp4", 0) >= 0) {
            s_PlayType = MP4;
        } else {
            s_PlayType = -1;
            Log.e("pandora", "url is error, the type only support rtmp, flv, m3u8, mp4");
        }
        Log.i("pandora", "======================== s_PlayType:" + s_PlayType);
    }


    public static void pandora_player_get_data(int nSize, byte[] pData, int nStride) {
        // The buffer grows only when a larger size is requested. For example, a 1280x720 RGBA
        // frame needs 1280*720*4 = 3686400 bytes, and smaller later copies reuse it.
        if (s_mPixelBuf == null || s_mPixelBuf.capacity() < nSize) {
            s_mPixelBuf = ByteBuffer.allocate(nSize);
        }
        System.arraycopy(pData, 0, s_mPixelBuf.array(), 0, nSize);
    }

    public static int pandora_player_get_texture() {
        // Returns -1 until the first update creates the FBO, and again after close.
        return s_FboTexID;
    }

    public static void pandora_player_pause() {
        // At most one player exists, so this if/else reaches whichever is active; with neither,
        // nothing happens.
        if (s_LivePlayer != null) {
            s_LivePlayer.pause();
        } else if (s_VodPlayer != null) {
            s_VodPlayer.pause();
        }
    }

    public static void pandora_player_resume() {
        if (s_LivePlayer != null) {
            s_LivePlayer.resume();
        } else if (s_VodPlayer != null) {
            s_VodPlayer.resume();
        }
    }

    public static void pandora_player_seek(int nTime) {
        if (s_LivePlayer != null) {
            s_LivePlayer.seek(nTime);
        } else if (s_VodPlayer != null) {
            s_VodPlayer.seek(nTime);
        }
    }

    public static void pandora_player_close() {
        // The listener is detached before stopping, so no further events reach nativePostEvent
        // from this player.
        if (s_LivePlayer != null) {
            s_LivePlayer.setPlayListener(null);
            s_LivePlayer.stopPlay(true);
        } else if (s_VodPlayer != null) {
            s_VodPlayer.setPlayListener(null);
            s_VodPlayer.stopPlay(true);
        } else {
            // With no player there is nothing to release, so GL objects and sizes are left as they
            // are.
            return;
        }

        s_Square.deleteProgram();

        s_LivePlayer = null;
        s_VodPlayer = null;
        s_LiveConfig = null;
        s_VodConfig = null;
        s_this = null;
        s_Surface.release();
        s_SurfaceTex.release();
        s_Surface = null;
        s_Square= null;
        s_SurfaceTex= null;
        s_UpdateSurface = false;
        s_Url = "";
        s_PlayType = -1;

        // These deletes need the GL context the objects were made in, as with init_ex and
        // create_fbo.
        int[] nDataBuf = new int[1];
        nDataBuf[0] = s_TextureID;
        GLES30.glDeleteTextures(1, nDataBuf, 0);
        nDataBuf[0] = s_FboTexID;
        GLES30.glDeleteTextures(1, nDataBuf, 0);
        nDataBuf[0] = s_FboID;
        GLES30.glDeleteFramebuffers(1, nDataBuf, 0);
        s_TextureID = -1;
        s_TexFboID = -1;
        s_FboTexID = -1;
        s_FboID = -1;
        // Zero sizes make the next create_fbo fall back to the defaults, or to a later resolution
        // event's size.
        s_Width = 0;
        s_Height = 0;
        s_RecreateTex = false;
        Log.i("pandora", "pandora_player_close =======================");
    }


    @Override
    public void onPlayEvent(int event, Bundle bundle) {
        // PLAY_EVT_CHANGE_RESOLUTION
        if (event == 2009) {
            int nWidth = bundle.getInt("EVT_PARAM1");
            int nHeight = bundle.getInt("EVT_PARAM2");
            Log.i("pandora", "onPlayEvent PLAY_EVT_CHANGE_RESOLUTION=================" + nWidth + " * " + nHeight);
            // A zero dimension in the event is replaced by the default, so a 0x0 event records
            // 1280 by 720.
            if (nWidth == 0) nWidth = DEFUALT_WIDTH;
            if (nHeight == 0) nHeight = DEFUALT_HEIGHT;
            // The first size after start or close only records the size: with s_Width and s_Height
            // both 0, no rebuild is flagged. A later change, say from 1280x720 to 1920x1080, sets
            // s_RecreateTex.
            if ((s_Width > 0 || s_Height > 0) && (s_Width != nWidth || s_Height != nHeight)) {
                Log.i("pandora", "onPlayEvent s_RecreateTex = true=================");
                s_RecreateTex = true;
            }
            s_Width = nWidth;
            s_Height = nHeight;
            // The event is passed on with the adjusted width and height, not the raw bundle
            // values.
            nativePostEvent(event, nWidth, nHeight, "PLAY_EVT_CHANGE_RESOLUTION");
        } else {
            String describe = "";
            // play progress
            if (event == 2005) {
                int nPlayAble = bundle.getInt("EVT_PLAYABLE_DURATION_MS");
                int nCurProgress = bundle.getInt("EVT_PLAY_PROGRESS");
                int nMaxProgress = bundle.getInt("EVT_PLAY_DURATION");
                describe = String.format("{\"PLAYABLE_DURATION\":\"%d\",\"EVT_PLAY_PROGRESS\":\"%d\",\"EVT_PLAY_DURATION\":\"%d\"}",
                        nPlayAble, nCurProgress, nMaxProgress);
            } else {
                // Other events are passed on with their message text and zero sizes.
                describe = bundle.getString("EVT_MSG");
            }
            nativePostEvent(event, 0, 0, describe);
        }
    }

    @Override
    public void onNetStatus(Bundle bundle) {
        String describe = String.format("%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-14s %-12s\n%-14s %-12s %-12s",
                "CPU:" + bundle.getString("CPU_USAGE"),
                "RES:" + bundle.getInt("VIDEO_WIDTH") + "*"
                        + bundle.getInt("VIDEO_HEIGHT"),
                "SPD:" + bundle.getInt("NET_SPEED") + "Kbps",
                "JIT:" + bundle.getInt("NET_JITTER"),
                "FPS:" + bundle.getInt("VIDEO_FPS"),
                "ARA:" + bundle.getInt("AUDIO_BITRATE") + "Kbps",
                "QUE:",
                "DRP:",
                "VRA:" + bundle.getInt("VIDEO_BITRATE") + "Kbps",
                "SVR:" + bundle.getString("SERVER_IP"),
                "AVRA:",
                "PLA:"
        );
        // The status text goes out under code 1000, with zero sizes.
        nativePostEvent(NET_STATUS_MSG_LOG, 0, 0, describe);
        int nWidth = bundle.getInt("VIDEO_WIDTH");
        int nHeight = bundle.getInt("VIDEO_HEIGHT");
        Log.i("pandora", "onNetStatus RESOLUTION=================" + nWidth + " * " + nHeight);
        // The current video size is re-sent as a resolution event, without changing s_Width,
        // s_Height or s_RecreateTex.
        nativePostEvent(2009, nWidth, nHeight, "");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only raises the flag. The frame itself is latched later in update_textures, where a GL
        // context is current.
        s_UpdateSurface = true;
    }

    /**
     * Implemented in the native library loaded above; every play and network callback ends here.
     */
    public static native void nativePostEvent(int event, int nWidth, int nHeight, String msg);
}
