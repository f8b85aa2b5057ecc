// Stand-in for Tencent LiteAV's live pusher (com.tencent.rtmp), which no registry serves: keeps the push state; sends nothing.
package com.tencent.rtmp;

import android.content.Context;

public class TXLivePusher {
    private Context mContext;
    private ITXLivePushListener mListener;
    private TXLivePushConfig mConfig;
    private String mUrl;
    private boolean mPushing;
    private boolean mPaused;
    private boolean mScreenCapture;
    private float mMicVolume = 1.0f;

    public TXLivePusher(Context context) {
        mContext = context;
    }

    /**
     * The listener is kept but never called, so no push or network-status events ever arrive,
     * unlike LiteAV, which reports them to it while pushing.
     */
    public void setPushListener(ITXLivePushListener listener) {
        mListener = listener;
    }

    public void setConfig(TXLivePushConfig config) {
        mConfig = config;
    }

    public void startScreenCapture() {
        mScreenCapture = true;
    }

    public void stopScreenCapture() {
        mScreenCapture = false;
    }

    /** @return 0 once pushing to the url, -1 for an empty url */
    public int startPusher(String url) {
        if (url == null || url.isEmpty()) {
            return -1;
        }
        mUrl = url;
        mPushing = true;
        mPaused = false;
        return 0;
    }

    public void stopPusher() {
        mPushing = false;
        mPaused = false;
    }

    public boolean isPushing() {
        return mPushing;
    }

    public void pausePusher() {
        mPaused = mPushing;
    }

    public void resumePusher() {
        mPaused = false;
    }

    public void setMicVolume(float volume) {
        mMicVolume = volume;
    }
}
