// Stand-in for the game engine's native side of com.fennolor.offline.download.DownloadService:
// under Robolectric each native callback lands here and is recorded and printed (NativeCalls).
package com.fennolor.nativeside;

import com.fennolor.offline.download.DownloadService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DownloadService.class)
public class ShadowDownloadService extends org.robolectric.shadows.ShadowService {
    @Implementation
    protected void nativeOnDownloadCallBack(String url, String filePath, int errorCode) {
        NativeCalls.record("nativeOnDownloadCallBack", url, filePath, errorCode);
    }

    @Implementation
    protected void nativeOnAllDownloadCallBack(int errorCode) {
        NativeCalls.record("nativeOnAllDownloadCallBack", errorCode);
    }

    @Implementation
    protected void nativeOnDownloadProgressBack(String url, String localPath, float speed, float percent) {
        NativeCalls.record("nativeOnDownloadProgressBack", url, localPath, speed, percent);
    }
}
