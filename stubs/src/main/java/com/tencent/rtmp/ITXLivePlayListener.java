// Stand-in for Tencent LiteAV's player listener (com.tencent.rtmp), which no registry serves: the members the project calls.
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
