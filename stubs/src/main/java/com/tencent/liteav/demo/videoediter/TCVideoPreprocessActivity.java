// Stand-in for the Tencent UGC demo's video editor screen (com.tencent.liteav.demo.videoediter), which no registry serves:
// the editor needs a valid UGC licence, and none is, so it answers its callback with the licence error and finishes.
package com.tencent.liteav.demo.videoediter;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.ugc.TXUGCBase;

import java.io.Serializable;

public class TCVideoPreprocessActivity extends Activity {
    public static final int CODE_LICENCE_ERROR = -1;
    public static final int ERR_LICENCE_INVALID = -5;

    public interface ICallback extends Serializable {
        void onCallback(int code, int errcode, String errname, String msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ICallback callback = (ICallback) getIntent().getSerializableExtra("Pandora_Callback");
        if (!TXUGCBase.getInstance().isLicenceValid() && callback != null) {
            callback.onCallback(CODE_LICENCE_ERROR, ERR_LICENCE_INVALID, "licence",
                    "no valid UGC licence, cannot edit " + getIntent().getStringExtra("key_video_editer_path"));
        }
        finish();
    }
}
