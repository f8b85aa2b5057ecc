// Stand-in for Tencent LiteAV's push listener (com.tencent.rtmp), which no registry serves: the members the project calls.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePushListener {
    void onPushEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
