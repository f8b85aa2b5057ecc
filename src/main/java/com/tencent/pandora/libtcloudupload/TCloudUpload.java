/*
 * Tracks concurrent video uploads by small integer session ids that native code uses to follow
 * them. InitGlobalUpload must supply the Context before UploadVideoFile, which allocates an id,
 * creates a publisher with a listener bound to that id and starts the publish. The listener
 * reports progress and completion back through OnProgress and OnPublishComplete, and both are
 * forwarded to native code through nativePostUploadEvent. Completion or StopUpload frees the id
 * for reuse, and all of this state lives in statics shared by every session.
 */
package com.tencent.pandora.libtcloudupload;

import android.content.Context;
import android.util.Log;

import com.tencent.pandora.libtcloudupload.videoupload.TXUGCPublish;
import com.tencent.pandora.libtcloudupload.videoupload.TXUGCPublishTypeDef;
import com.tencent.pandora.libtcloudupload.videoupload.impl.TXUGCPublishOptCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TCloudUpload {
    private static final String TAG = "pandora TCloudUpload";
    /**
     * Live sessions by id; FreeId and GetFreeId move an id between this map and the free list, so
     * it sits in only one of them.
     */
    private static Map<Integer, TXUGCPublish> s_mapSession = new HashMap<>(); 
    private static ArrayList<Integer> s_ListFreeSessionId = new ArrayList<>();
    private static int s_nBaseId = 1;
    private static Context s_Context; 
    public static final int UPLOAD_FINISH_EVENT = 900101; // 上传回调事件
    public static final int UPLOAD_PROGRESS_EVENT  = 900100; // 上传进度回调事件
    static {
        System.loadLibrary("TCUpload");
    }


    private static void FreeId(int nSessionID) {
        s_mapSession.remove(nSessionID);
        s_ListFreeSessionId.add(nSessionID);
    }

    /**
     * Reuses the oldest freed id before minting a new one: with base 3 and free list [1] it
     * returns 1 and base stays 3, and with an empty list it returns 3 and base becomes 4.
     */
    private static int GetFreeId() {
        int nSessionId = s_nBaseId;

        if (s_ListFreeSessionId.size() > 0) {
            nSessionId = s_ListFreeSessionId.remove(0);
        } else {
            s_nBaseId++;
        }

        return nSessionId;
    }
    
    public static void InitGlobalUpload(Context context) {
        s_Context = context;
    }

    public static int UploadVideoFile(  String signature, String videoPath, String coverPath,
                                        boolean enableResume, boolean enableHttps, String fileName) {

        int nSessionId = GetFreeId();

        // The session id is part of the publisher's key string, so a reused id produces the same
        // key.
        TXUGCPublish publish = new TXUGCPublish(s_Context, "independence_android_" + nSessionId);
        s_mapSession.put(nSessionId, publish);
        publish.setListener(new TCloudUploadListener(nSessionId));
    
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = signature;
        param.videoPath = videoPath;
        param.coverPath = coverPath;
        param.enableResume = enableResume;
        param.enableHttps = enableHttps;
        param.fileName = fileName;
        
        // A non-OK code is only logged, and the id is still returned and stays mapped until a
        // completion arrives or StopUpload is called.
        int publishCode = publish.publishVideo(param);
        
        if (publishCode != TXUGCPublishTypeDef.PUBLISH_RESULT_OK) {
            Log.e(TAG, "UploadVideoFile error not found publishCode id: " + publishCode);
        }

        return nSessionId;
    }


    public static void PrepareUpload(String videoPath)
    {
        TXUGCPublishOptCenter.getInstance().prepareUpload(videoPath);
    }

    public static void OnProgress(int nSessionId, int nProgress) {
        // Progress events carry the percentage in param2 and an empty string as text.
        nativePostUploadEvent(UPLOAD_PROGRESS_EVENT, nSessionId, nProgress, "");
    }

    public static void OnPublishComplete(int nSessionId, int nResult, String pJsonData) {

        // StopUpload detaches a stopped session's listener, so its cancelled publish reports
        // nothing here; only a still-mapped id is released.
        if (s_mapSession.containsKey(nSessionId)) {
            FreeId(nSessionId);
        }

        // The finish event is posted even when the id was not mapped.
        nativePostUploadEvent(UPLOAD_FINISH_EVENT, nSessionId, nResult, pJsonData);
    }

    public static int StopUpload(int nSessionId) {

        if (s_mapSession.containsKey(nSessionId)) {
            TXUGCPublish publish = s_mapSession.get(nSessionId);
            publish.setListener(null);
            publish.canclePublish();
            FreeId(nSessionId);
        } else {
            Log.e(TAG, "StopUpload error not found session id: " + nSessionId);
        }
        
        // Returns 0 whether or not the id was found, and a miss is only logged.
        return 0;
    }

    /**
     * Implemented in the TCUpload library loaded above; param2 holds a percentage or a result
     * code, and param3 holds JSON or error text.
     */
    public native static void nativePostUploadEvent(int msgType, int sessionId, int param2, String param3);
}
