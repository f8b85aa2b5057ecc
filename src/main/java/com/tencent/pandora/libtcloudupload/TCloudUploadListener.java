/*
 * Adapts one publisher's callbacks to TCloudUpload for a session id fixed at construction.
 * Progress becomes a whole percentage. Completion becomes a hand-built JSON string on success, or
 * the raw description on failure.
 */
package com.tencent.pandora.libtcloudupload;

import com.tencent.pandora.libtcloudupload.videoupload.TXUGCPublishTypeDef;

public class TCloudUploadListener implements TXUGCPublishTypeDef.ITXVideoPublishListener {
   private int m_nSessionId = 0;

    public TCloudUploadListener(int nId) {
        m_nSessionId = nId;
    }

    public void onPublishProgress(long uploadBytes, long totalBytes) {
       // The multiplication is done in long, so large byte counts do not overflow: for example,
       // 512 of 2048 bytes gives 25. A totalBytes of zero throws ArithmeticException.
       TCloudUpload.OnProgress(m_nSessionId, (int)((uploadBytes * 100)/totalBytes));
    }


    public void onPublishComplete(TXUGCPublishTypeDef.TXPublishResult result) {
        StringBuilder jsonString = new StringBuilder();
    
        jsonString.append("{");
        // Every field, retCode included, is written as a quoted string, with the values inserted
        // as they are.
        jsonString.append("\"retCode\":\"").append(result.retCode).append("\"");
        jsonString.append(",\"descMsg\":\"").append(result.descMsg).append("\"");
        jsonString.append(",\"videoId\":\"").append(result.videoId).append("\"");
        jsonString.append(",\"videoURL\":\"").append(result.videoURL).append("\"");
        jsonString.append(",\"coverURL\":\"").append(result.coverURL).append("\"");
        jsonString.append("}");
    
        TCloudUpload.OnPublishComplete(m_nSessionId, result.retCode, result.retCode == TXUGCPublishTypeDef.PUBLISH_RESULT_OK ? jsonString.toString() : result.descMsg);
    }
}
