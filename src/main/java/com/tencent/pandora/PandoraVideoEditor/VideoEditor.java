/*
 * Entry point that native code calls to license and open the video editor. SetMainContext must run
 * first, because GetContext dereferences the stored activity for both init and open.
 * pandora_video_editer_init applies the license, and only its first successful call takes effect
 * because of isInit. pandora_open_video_editer checks that the file exists and reports a missing
 * one to native code. Otherwise it launches TCVideoPreprocessActivity with a callback that routes
 * results back through EditorCallback.
 */
package com.tencent.pandora.PandoraVideoEditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.liteav.demo.videoediter.TCVideoPreprocessActivity;
import com.tencent.ugc.TXUGCBase;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.File;

/**
 * 视频编辑主接口
 */
public class VideoEditor { 
    private static Activity s_mainActive = null;
    private static final String TAG = "VideoEditor";
    private static boolean  isInit   = false;
    public  static boolean isOpenEdit = false;
    static {            
        System.loadLibrary("VideoEditor");
    }
    /**
     * 获取android上下文
     */
    public static Context GetContext(){
        // Throws NullPointerException if SetMainContext has not been called yet.
        return s_mainActive.getApplicationContext();
    } 
    /**
     * 方法描述：从android Activity 填入mainContext
     */
    public static void SetMainContext(Activity context){
        Log.d(TAG, "SetMainContext");
        s_mainActive = context;
    }


    public static void pandora_open_video_editer(String szUrl){
        Log.d(TAG, "pandora_open_video_editer szUrl" + szUrl);
        // An empty path returns with no native callback, while a null path throws here.
        if(szUrl.length() == 0){
            return;
        }
        //获取视频信息
        TXVideoInfoReader.getInstance().getVideoFileInfo(szUrl);
        File file  =  new File(szUrl);
        if(!file.exists()){
            Log.e(TAG, "选择的文件不存在" + szUrl);
            // A missing file is reported instead of being opened, as message 7321 with -3 in both
            // the error and param1 slots.
            EditorCallback.pandora_send_native_message(7321, -3, -3, "can't find file", "");
            return;
        }
        Intent intent = new Intent(GetContext(), TCVideoPreprocessActivity.class);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("key_video_editer_import", false);
        intent.putExtra("key_video_editer_path", szUrl);
        // The callback object travels inside the intent, and whatever the preprocess activity
        // passes to it is forwarded as message type 0.
        intent.putExtra("Pandora_Callback", new TCVideoPreprocessActivity.ICallback() {
            public void onCallback(int code, int errcode, String errname, String msg){
                Log.d("onCallback", " on noAcitvity callback");
                EditorCallback.enterEditorCallback(code, errcode, errname, msg);
            }
        });
        // 直接打开视频编辑组建
        GetContext().startActivity(intent);
    }

    public static void pandora_video_editer_init(String licenseUrl, String licenseKey){
        if (isInit) {
            Log.w(TAG, "pandora_video_editer_init 已经初始化，请不要再次调用");
            return;
        }
        Log.d(TAG, "pandora_video_editer_init licenseUrl" + licenseUrl);
        // isInit is set only after setLicence returns, so if setLicence throws, a later call will
        // try again.
        TXUGCBase.getInstance().setLicence(GetContext(),licenseUrl, licenseKey);
        isInit = true;
    }
}
