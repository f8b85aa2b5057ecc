// Stand-in for the Tencent VOD upload module's upload preparation (com.tencent.pandora.libtcloudupload.videoupload.impl),
// which no registry serves: with no cloud there is nothing to prepare.
package com.tencent.pandora.libtcloudupload.videoupload.impl;

public class TXUGCPublishOptCenter {
    private static final TXUGCPublishOptCenter INSTANCE = new TXUGCPublishOptCenter();

    public static TXUGCPublishOptCenter getInstance() {
        return INSTANCE;
    }

    public void prepareUpload(String videoPath) {
    }
}
