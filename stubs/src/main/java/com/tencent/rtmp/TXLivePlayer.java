// Stand-in for Tencent LiteAV's live player (com.tencent.rtmp), which no registry serves: keeps the play state; decodes nothing.
package com.tencent.rtmp;

import android.content.Context;
import android.view.Surface;

/**
 * Records the URL and play/pause flags only: unlike Tencent's player, which renders the stream and
 * reports events to its listener, this stub draws nothing and never calls the listener.
 */
public class TXLivePlayer {
    private Context mContext;
    private Surface mSurface;
    private ITXLivePlayListener mListener;
    private TXLivePlayConfig mConfig;
    private boolean mHardwareDecode;
    private String mUrl;
    private int mPlayType = -1;
    private boolean mPlaying;
    private boolean mPaused;
    private int mSeekTime;

    public TXLivePlayer(Context context) {
        mContext = context;
    }

    public void setSurface(Surface surface) {
        mSurface = surface;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        mListener = listener;
    }

    public void enableHardwareDecode(boolean enable) {
        mHardwareDecode = enable;
    }

    public void setConfig(TXLivePlayConfig config) {
        mConfig = config;
    }

    /** @param playType 0 RTMP, 1 FLV; @return 0 once playing, -1 for an empty url */
    public int startPlay(String url, int playType) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        mUrl = url;
        mPlayType = playType;
        mPlaying = true;
        mPaused = false;
        return 0;
    }

    public void pause() {
        mPaused = mPlaying;
    }

    public void resume() {
        mPaused = false;
    }

    public void seek(int time) {
        mSeekTime = time;
    }

    public int stopPlay(boolean clearLastFrame) {
        mPlaying = false;
        mPaused = false;
        return 0;
    }
}
