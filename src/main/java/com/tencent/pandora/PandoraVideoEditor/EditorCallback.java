/*
 * Forwards video editor events from Java to native code. enterEditorCallback passes its arguments
 * to pandora_send_native_message as message type 0, which logs them and hands them to
 * nativePostLiveEvent in the VideoEditor library loaded when the class initializes.
 */
package com.tencent.pandora.PandoraVideoEditor;

import android.util.Log;

/**
 * Editor 视频编辑 回调
 */
class EditorCallback {
    
    public static native void nativePostLiveEvent(int msgType, int error, int param1, String param2, String param3);

    
    static {
        System.loadLibrary("VideoEditor");
    }

    public static void pandora_send_native_message(int msgType, int error, int param1, String param2, String param3) {
        Log.i("EditorCallback","pandora_send_native_message:"+ param2);
        nativePostLiveEvent(msgType,error,param1,param2,param3);
    }
    public static void enterEditorCallback(int code, int error_code, String param2, String param3) {
        Log.d("EditorCallback","enterEditorCallback");
        // code goes into the error slot and error_code into param1, so the native side receives
        // each value one position later than its name suggests.
        pandora_send_native_message(0, code, error_code, param2, param3);
    }
    
}
