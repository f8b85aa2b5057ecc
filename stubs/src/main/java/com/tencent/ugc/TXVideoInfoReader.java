// Stand-in for Tencent UGC's video info reader (com.tencent.ugc), which no registry serves; its caller ignores the info, so it reads none.
package com.tencent.ugc;

public class TXVideoInfoReader {
    private static final TXVideoInfoReader INSTANCE = new TXVideoInfoReader();

    public static TXVideoInfoReader getInstance() {
        return INSTANCE;
    }

    public void getVideoFileInfo(String videoPath) {
    }
}
