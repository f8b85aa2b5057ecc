// Stand-in for Tencent LiteAV's push settings (com.tencent.rtmp), which no registry serves: keeps each value it is given.
package com.tencent.rtmp;

public class TXLivePushConfig {
    private int mBeautyLevel;
    private int mWhiteningLevel;
    private int mRuddyLevel;
    private int mVideoFPS;
    private int mVideoBitrate;
    private int mMinVideoBitrate;
    private int mMaxVideoBitrate;
    private boolean mAutoAdjustBitrate;
    private boolean mScreenCaptureAutoRotate;
    private int mPauseTime;
    private int mPauseFps;
    private int mVideoResolution;
    private int mHardwareAcceleration;
    private boolean mEnableAEC;

    public void setBeautyFilter(int beautyLevel, int whiteningLevel, int ruddyLevel) {
        mBeautyLevel = beautyLevel;
        mWhiteningLevel = whiteningLevel;
        mRuddyLevel = ruddyLevel;
    }

    public void setVideoFPS(int fps) {
        mVideoFPS = fps;
    }

    public void setVideoBitrate(int kbps) {
        mVideoBitrate = kbps;
    }

    public void setMinVideoBitrate(int kbps) {
        mMinVideoBitrate = kbps;
    }

    public void setMaxVideoBitrate(int kbps) {
        mMaxVideoBitrate = kbps;
    }

    public void setAutoAdjustBitrate(boolean enable) {
        mAutoAdjustBitrate = enable;
    }

    public void enableScreenCaptureAutoRotate(boolean enable) {
        mScreenCaptureAutoRotate = enable;
    }

    public void setPauseImg(int time, int fps) {
        mPauseTime = time;
        mPauseFps = fps;
    }

    /** 0..2 portrait 360x640, 540x960, 720x1280; 3..5 landscape 640x360, 960x540, 1280x720. */
    public void setVideoResolution(int resolution) {
        mVideoResolution = resolution;
    }

    public void setHardwareAcceleration(int mode) {
        mHardwareAcceleration = mode;
    }

    public void enableAEC(boolean enable) {
        mEnableAEC = enable;
    }
}
