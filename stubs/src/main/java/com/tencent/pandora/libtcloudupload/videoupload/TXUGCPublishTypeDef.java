// Stand-in for the Tencent VOD upload module's types (com.tencent.pandora.libtcloudupload.videoupload), which no registry serves.
package com.tencent.pandora.libtcloudupload.videoupload;

public class TXUGCPublishTypeDef {
    public static final int PUBLISH_RESULT_OK = 0;
    public static final int PUBLISH_RESULT_FILE_NOT_EXIST = -1;
    public static final int PUBLISH_RESULT_UPLOAD_FAILED = -2;

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
        public boolean enableResume;
        public boolean enableHttps;
        public String fileName;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
