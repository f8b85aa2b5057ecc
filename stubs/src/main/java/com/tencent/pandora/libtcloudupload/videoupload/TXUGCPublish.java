// Stand-in for the Tencent VOD upload module's publisher (com.tencent.pandora.libtcloudupload.videoupload), which no registry
// serves: there is no cloud to upload to, so a publish of an existing file completes with a failure on the main thread,
// a cancelled one too, as the module's cancelled uploads still report their end.
package com.tencent.pandora.libtcloudupload.videoupload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class TXUGCPublish {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private final String mCustomKey;
    private TXUGCPublishTypeDef.ITXVideoPublishListener mListener;
    private Runnable mPending;
    private boolean mCancelled;

    public TXUGCPublish(Context context, String customKey) {
        mContext = context;
        mCustomKey = customKey;
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        mListener = listener;
    }

    /** @return PUBLISH_RESULT_OK once started, PUBLISH_RESULT_FILE_NOT_EXIST (and no completion) for a missing video */
    public int publishVideo(final TXUGCPublishTypeDef.TXPublishParam param) {
        if (param == null || param.videoPath == null || !new File(param.videoPath).isFile()) {
            return TXUGCPublishTypeDef.PUBLISH_RESULT_FILE_NOT_EXIST;
        }
        mPending = new Runnable() {
            @Override
            public void run() {
                mPending = null;
                TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
                result.retCode = TXUGCPublishTypeDef.PUBLISH_RESULT_UPLOAD_FAILED;
                result.descMsg = mCancelled ? "upload cancelled" : "upload failed: no VOD cloud to upload " + param.videoPath + " to";
                if (mListener != null) {
                    mListener.onPublishComplete(result);
                }
            }
        };
        mHandler.post(mPending);
        return TXUGCPublishTypeDef.PUBLISH_RESULT_OK;
    }

    public void canclePublish() {
        mCancelled = mPending != null;
    }
}
