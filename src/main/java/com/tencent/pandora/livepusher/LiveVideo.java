/*
 * Connects native code to the TXLivePusher push SDK and to a screen recorder on Android. Callers
 * first set integer options by name and then start a push. Those options are read once, into a
 * push config, when the pusher is created. All state is static, so the class acts as a single
 * session, and SetMainContext must supply the activity before pushing, recording or saving to the
 * album. SDK push events and recording failures return to native code through
 * pandora_send_native_message, and helper methods compress or resize images, report storage in
 * megabytes, read video durations and ask the media scanner to index saved files.
 */
package com.tencent.pandora.livepusher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LiveVideo implements ITXLivePushListener {
    /**
     * Maps each option name to an integer value. pandora_live_set_option fills it and
     * pandora_live_init_push reads it. It is set to null on stop, so options from one session
     * never carry into the next.
     */
    private static HashMap<String, Integer> s_dataMap = new HashMap();
    /**
     * Non-null from pandora_live_init_push until pandora_live_stop_push; while it is null the
     * control methods below do nothing, or report false.
     */
    private static TXLivePusher s_pandoraPusher = null;
    private static TXLivePushConfig s_pushConfig = null;
    /**
     * The one instance of this class, registered as the pusher's listener so it receives
     * onNetStatus and onPushEvent while every other member stays static.
     */
    private static LiveVideo s_liveVideo = null;
    private static ScreenCapture s_screenCapture = null;
    private static String s_callbackObjectName = "";
    private static String s_callbackMethodName = "";
    /**
     * Activity given by SetMainContext. The pusher constructor, startCapture and the album
     * broadcasts all use it, so it must be set before any of them run.
     */
    private static Activity s_mainActive = null;
    private static String Tag = "ue4 pandora sdk ";
    static {
        // Runs once when the class loads; nativePostLiveEvent is resolved from this library.
        System.loadLibrary("LivePush");
    }

    // native侧回调事件ID
    public static int EVENT_PUSH = 1001;        //推流回调事件
    public static int EVENT_CAPTURE = 1002;     //截屏回调事件
    public static int EVENT_LOG = 1003;         //log回调事件

    /**
     * Re-encodes an image as JPEG at the given quality, replacing the destination file. Returns -1
     * only when the source is missing; decode and write failures are logged and still return 0.
     */
    public static int pandora_copressImage(String strSrcImage, String strDstImage, int qulity)
    {
        File srcImageFile = new File(strSrcImage);
        if (!srcImageFile.exists()) {
            Log.i(Tag, "pandora_copressBitMap errror not found iamge file: "+strSrcImage);
            return -1;
        }
        // Clamps quality into 1..100, with zero or less falling back to 50: for example 0 becomes
        // 50 and 150 becomes 100.
        int quality = qulity;
        if (quality <= 0)
        {
            quality = 50;
        }
        else if (quality > 100)
        {
            quality = 100;
        }
        File dstImageFile = new File(strDstImage);
        // The old destination is removed first, so a failed decode leaves no stale output behind.
        if (dstImageFile.exists())
        {
            dstImageFile.delete();
        }
        try
        {
            Bitmap bm = BitmapFactory.decodeFile(strSrcImage);
            if (bm != null)
            {
                FileOutputStream ioos = new FileOutputStream(dstImageFile);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, ioos);
                ioos.flush();
                ioos.close();
            }
            else
            {
                Log.i(Tag, " BitmapFactory.decodeFile error: "+strSrcImage);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Shrinks an image to fit the target box through GetMyBitmap and writes it as PNG; a target of
     * zero or less in either dimension keeps that source dimension. As with JPEG compression, -1
     * is returned only for a missing source.
     */
    public static int pandora_imageSizeCompres(String strSrcImage, String strDstImage, int targetWidth, int targetHeight)
    {
        File srcImageFile = new File(strSrcImage);
        if (!srcImageFile.exists()){
            Log.i(Tag, "imageSizeCompres errror not found iamge file: "+strSrcImage);
            return -1;
        }
        try
        {
            Bitmap bm = GetMyBitmap(strSrcImage, targetWidth, targetHeight);
            if (bm != null)
            {
                FileOutputStream ioos = new FileOutputStream(strDstImage);
                bm.compress(Bitmap.CompressFormat.PNG, 90, ioos);
                ioos.flush();
                ioos.close();
            }
            else
            {
                Log.i(Tag, " BitmapFactory.decodeFile error: "+strSrcImage);
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Total size of the data partition in megabytes: block size times block count divided by
     * 1024*1024. For example, 4096-byte blocks times 262144 blocks gives 1024.0.
     */
    public static float pandora_live_GetAllStorage()
    {
        //得到data目录的路径
        File file = Environment.getDataDirectory();
        //实例化StatFs类
        StatFs statFs = new StatFs(file.getPath());
        //得到一个block所占的大小
        long blockSize = statFs.getBlockSize();
        //得到一共有多少个block
        long allBlock = statFs.getBlockCount();
        //计算出空间的大小
        Formatter.formatFileSize(LiveVideo.s_mainActive,blockSize*allBlock);

        return blockSize*allBlock/(1024*1024.0f);
    }

    /**
     * Same calculation as the total size, but with the available block count, giving free space in
     * megabytes.
     */
    public static float pandora_live_GetCurFreeStorage()
    {
        //得到data目录的路径
        File file = Environment.getDataDirectory();
        //实例化StatFs类
        StatFs statFs = new StatFs(file.getPath());
        //得到一个block所占的大小
        long blockSize = statFs.getBlockSize();
        //得到可用的block数量
        long totalBlock = statFs.getAvailableBlocks();

        return blockSize*totalBlock/(1024*1024.0f);
    }

    /**
     * Converts the recorder's current time from milliseconds to seconds, for example 2500 to 2.5.
     */
    public static float pandora_live_GetCurRecordTime()
    {
        long ret = ScreenCapture.getInstance().getCurVideoTime();
        return (ret / 1000.0f);
    }

    /**
     * Reads a video file's duration in seconds; returns 0 for a missing file or any failure while
     * reading it.
     */
    public static float pandora_live_GetVideoFileTotalTime(String strVideoFile)
    {
        File file = new File(strVideoFile);
        if (!file.exists()){
            Log.i(Tag, "pandora_live_GetVideFileTotalTime errror not found video file: "+strVideoFile);
            return 0.0f;
        }
        float ret = 0.0f;
        try
        {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try
            {
                retr.setDataSource(strVideoFile);
                String timeString = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Duration metadata is in milliseconds. A missing or non-numeric value makes
                // Float.valueOf throw, which the outer catch absorbs, leaving 0.
                ret = Float.valueOf(timeString) / 1000.0f;
            }
            finally
            {
                // The finally block releases the retriever even when setting the source or reading
                // metadata throws.
                retr.release();
            }
        }
        catch(Exception e)
        {
            Log.e(Tag, "pandora_live_GetVideFileTotalTime Exception "+strVideoFile+" e:"+e.toString()+"  e.msg:"+e.getMessage());
        }
        return ret;
    }

    public static int pandora_live_SaveVideoThumbnail(String strVideoFile, String strThumbImage, float time)
    {
        // ScreenCapture.SaveVideoThumb takes the thumbnail path first and the video second, the
        // reverse of this method's parameters; its result is returned unchanged.
        return     ScreenCapture.SaveVideoThumb(strThumbImage, strVideoFile, time);
    }

    public static void SetMainContext(Activity pActive)
    {
        LiveVideo.s_mainActive = pActive;
    }

    /**
     * Creates the pusher and builds its config from s_dataMap, using a default for every key that
     * was not set. Returns at once if a pusher already exists, so options set afterwards apply
     * only after pandora_live_stop_push and a new start.
     */
    public static void pandora_live_init_push(){
        if (null != s_pandoraPusher) {
            return;
        }

        // 停止推流后配置表会被清空
        if (s_dataMap == null) {
            s_dataMap = new HashMap();
        }

        s_pandoraPusher = new TXLivePusher(LiveVideo.s_mainActive);
        s_pushConfig = new TXLivePushConfig();

        //美颜设置
        Integer beautyFilterDepth = s_dataMap.get("beautyFilterDepth");
        if (beautyFilterDepth == null) {
            beautyFilterDepth = 5;
        }
        Integer whiteningFilterDepth = s_dataMap.get("whiteningFilterDepth");
        if (whiteningFilterDepth == null) {
            whiteningFilterDepth = 5;
        }
        s_pushConfig.setBeautyFilter(beautyFilterDepth, whiteningFilterDepth, 0);

        //视频帧数
        Integer videoFPS = s_dataMap.get("videoFPS");
        if (videoFPS == null) {
            videoFPS = 30;
        }
        s_pushConfig.setVideoFPS(videoFPS);

        //设置码率
        Integer videoBitratePIN = s_dataMap.get("videoBitratePIN");
        if (videoBitratePIN == null) {
            videoBitratePIN = 1200;
        }
        s_pushConfig.setVideoBitrate(videoBitratePIN);

        //设置最小码率
        Integer videoBitrateMin = s_dataMap.get("videoBitrateMin");
        if (videoBitrateMin == null) {
            videoBitrateMin = 800;
        }
        s_pushConfig.setMinVideoBitrate(videoBitrateMin);


        //设置最大码率
        Integer videoBitrateMax = s_dataMap.get("videoBitrateMax");
        if (videoBitrateMax == null) {
            videoBitrateMax = 2000;
        }
        s_pushConfig.setMaxVideoBitrate(videoBitrateMax);

        //设置自适应码率
        Integer enableAutoBitrate = s_dataMap.get("enableAutoBitrate");
        if (enableAutoBitrate == null) {
            enableAutoBitrate = 1;
        }
        // Any positive value turns this on and zero or negative turns it off; the capture
        // auto-rotate and AEC flags below follow the same rule.
        boolean autoBitrate = (enableAutoBitrate > 0) ? true : false;
        s_pushConfig.setAutoAdjustBitrate(autoBitrate);

        //屏幕旋转推流图像是否也进行横竖屏切换
        Integer enableCaptureAutoRotate = s_dataMap.get("enableCaptureAutoRotate");
        if (enableCaptureAutoRotate == null) {
            enableCaptureAutoRotate = 1;
        }
        boolean captureAutoRotate = (enableCaptureAutoRotate > 0) ? true : false;
        s_pushConfig.enableScreenCaptureAutoRotate(captureAutoRotate);

        //从前台退到后台时发送到视频帧
        Integer pauseFps = s_dataMap.get("pauseFps");
        if (pauseFps == null) {
            pauseFps = 10;
        }

        Integer pauseTime = s_dataMap.get("pauseTime");
        if (pauseTime == null) {
            pauseTime = 300;
        }
        // Arguments are passed time first, then fps, the reverse of the order in which they are
        // read above.
        s_pushConfig.setPauseImg(pauseTime, pauseFps);

        //分辨率
        Integer videoWidth = s_dataMap.get("videoWidth");
        if (videoWidth == null) {
            videoWidth = 1280;
        }

        Integer videoHeight = s_dataMap.get("videoHeight");
        if (videoHeight == null) {
            videoHeight = 720;
        }

        // Chooses a resolution preset from the longer side: width when landscape, height
        // otherwise, and equal sizes count as portrait. With the 1280x720 defaults the frame is
        // landscape and 1280 > 960 selects 5; 540x960 is portrait and selects 1.
        if (videoWidth > videoHeight) //横屏
        {
            if (videoWidth <= 640)
            {
                s_pushConfig.setVideoResolution(3);
            }
            else if (videoWidth <= 960)
            {
                s_pushConfig.setVideoResolution(4);
            }
            else
            {
                s_pushConfig.setVideoResolution(5);
            }
        }
        else //竖屏
        {
            if (videoHeight <= 640)
            {
                s_pushConfig.setVideoResolution(0);
            }
            else if (videoHeight <= 960)
            {
                s_pushConfig.setVideoResolution(1);
            }
            else
            {
                s_pushConfig.setVideoResolution(2);
            }

        }

        //硬件加速
        Integer hardwareAcceleration = s_dataMap.get("hardwareAcceleration");
        if (hardwareAcceleration == null) {
            hardwareAcceleration = 2;
        }

        // Values above 2 are clamped to 2, and zero or negative values give 0.
        if (hardwareAcceleration > 1) {
            s_pushConfig.setHardwareAcceleration(2);
        }
        else if (hardwareAcceleration == 1) {
            s_pushConfig.setHardwareAcceleration(1);
        }
        else {
            s_pushConfig.setHardwareAcceleration(0);
        }

        // 启动回声消除
        Integer enableAEC = s_dataMap.get("enableAEC");
        if (enableAEC == null) {
            enableAEC = 0;
        }

        if (enableAEC > 0) {
            s_pushConfig.enableAEC(true);
        }
        else {
            s_pushConfig.enableAEC(false);
        }
    }

    //判断是否在推流状态
    public static boolean pandora_live_is_publishing() {
        // False when no session exists; otherwise the pusher's own state.
        if (null == s_pandoraPusher)
        {
            return false;
        }
        else
        {
            return s_pandoraPusher.isPushing();
        }
    }

    //暂停推流
    public static void pandora_live_pause_push() {
        // Pause, resume and mic volume are all ignored when no session exists.
        if (null == s_pandoraPusher)
        {
            return ;
        }
        s_pandoraPusher.pausePusher();
    }

    //恢复推流
    public static void pandora_live_resume_push(){
        if (null == s_pandoraPusher)
        {
            return ;
        }
        s_pandoraPusher.resumePusher();
    }

    /**
     * Stores an option for the next pandora_live_init_push; the map is recreated here because
     * pandora_live_stop_push sets it to null.
     */
    public static void pandora_live_set_option(String variableName, int value)
    {
        if (s_dataMap == null) {
            s_dataMap = new HashMap();
        }
        s_dataMap.put(variableName, value);
    }

    //开始推流
    public static int pandora_live_start_push(String strPushUrl, String callbackObjectName, String callbackMethodName) {
        Log.d(Tag, "pandora_live_start_push:" + strPushUrl);

        // Creates the pusher on demand; -1 is returned only if it is still null afterwards.
        if (s_pandoraPusher == null) {
            pandora_live_init_push();

            if (s_pandoraPusher == null) {
                return -1;
            }
        }

        if (s_liveVideo == null)
        {
            s_liveVideo = new LiveVideo();
        }

        s_callbackObjectName = callbackObjectName;
        s_callbackMethodName = callbackMethodName;

        // The listener and config are set before capture and push start, so this session's
        // settings and first events apply. The URL is trimmed so surrounding whitespace never
        // reaches the pusher.
        s_pandoraPusher.setPushListener(s_liveVideo);
        s_pandoraPusher.setConfig(s_pushConfig);
        s_pandoraPusher.startScreenCapture();
        s_pandoraPusher.startPusher(strPushUrl.trim());

        return 0;
    }

    //开始录像
    public static boolean pandora_live_start_record(String strRecordFile, int size_width, int size_height, int frameRate, int encodingBitRate, String strThumbnailPath){
        Log.d(Tag, "pandora_live_start_record:" + strRecordFile + " size:(" + size_width + ","+ size_height + "), frameRate:" + frameRate + " encodingBitRate:" + encodingBitRate + " strThumbnailPath:" + strThumbnailPath);

        Log.d(Tag, "android version:"+Build.VERSION.SDK_INT);
        // Screen recording needs API 21. Below that, a capture-failure event with data -100 goes
        // to native code and false is returned. True only means recording was requested, because
        // ScreenCapture's outcome is not checked here.
        if (Build.VERSION.SDK_INT < 21) {
            Log.d(Tag, "系统版本低于5.0，不支持录屏功能");
            // 产出回调消息
            pandora_send_native_message(LiveVideo.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -100, "系统版本低于5.0，不支持录屏功能");
            return false;
        }

        startCapture(strRecordFile, size_width, size_height, frameRate, encodingBitRate, strThumbnailPath);

        return true;
    }

    //停止推流
    public static void pandora_live_stop_push(){
        if (null == s_pandoraPusher)
        {
            return ;
        }

        // Stops capture and detaches the listener before stopping the pusher, then drops all
        // session state, option map included. The next start therefore rebuilds everything from
        // defaults or freshly set options.
        s_pandoraPusher.stopScreenCapture();
        s_pandoraPusher.setPushListener(null);
        s_pandoraPusher.stopPusher();
        s_pandoraPusher = null;
        s_pushConfig = null;
        s_liveVideo = null;
        s_dataMap = null;
    }

    //停止录像
    public static void pandora_live_stop_record(){
        // Skipped below API 21, where recording could not have started.
        if (Build.VERSION.SDK_INT < 21) {
            return ;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            stopCapture();
        }
    }

    /**
     * Asks the media scanner to index an existing file so it shows in the gallery: a scan-file
     * broadcast on API 19 and up, a media-mounted broadcast on older systems. A missing file is
     * only logged, and exceptions, such as one from an unset activity, are caught and printed.
     */
    public static void pandora_saveImageToAlbum(String strImagePath)
    {
        // 扫描相册中的资源
        try
        {
            File file = new File(strImagePath);

            if (file.exists()) {
                if (Build.VERSION.SDK_INT >= 19) {
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(file);
                    scanIntent.setData(uri);
                    s_mainActive.sendBroadcast(scanIntent);
                }
                else {
                    s_mainActive.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + file.getAbsolutePath())));
                }
            }
            else{
                Log.i(Tag, "pandora_saveImageToAlbum errror not found iamge file: "+strImagePath);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void pandora_saveVideoToAlbum(String strVideoPath)
    {
        // Videos are indexed the same way, so this reuses the image path.
        pandora_saveImageToAlbum(strVideoPath);
    }

    // 向UE发送native消息
    public static void pandora_send_native_message(int eventID, int errCode, int data, String errMsg)
    {
        // Callers here pass EVENT_PUSH or EVENT_CAPTURE; each message is logged before it is
        // forwarded.
        Log.i(Tag, "pandora_send_native_message:" + errMsg);
        nativePostLiveEvent(eventID,  errCode, data, errMsg);
    }

    /**
     * Implemented in the LivePush library loaded above; errCode and data carry values specific to
     * each event.
     */
    public static native void nativePostLiveEvent(int eventID, int errCode, int data, String errMsg);

    public static void pandora_set_mic_volume(float volume){
        if (null == s_pandoraPusher)
        {
            return ;
        }
        s_pandoraPusher.setMicVolume(volume);
    }

    public static void startCapture(String strRecordFile, int size_width, int size_height, int frameRate, int encodingBitRate, String strThumbnailPath)
    {
        Log.d(Tag, "startCapture ...");

        // Needs s_mainActive already set. The shared ScreenCapture instance is configured before
        // startCapture, and the thumbnail path is set after it returns.
        ScreenCapture.getInstance().setContext(s_mainActive.getApplicationContext());
        ScreenCapture.getInstance().setVideoSize(size_width, size_height);
        ScreenCapture.getInstance().setVideoEncodingBitRate(encodingBitRate);
        ScreenCapture.getInstance().startCapture(strRecordFile);

        ScreenCapture.getInstance().setThumbnailPath(strThumbnailPath);
    }

    public static void stopCapture()
    {
        Log.d(Tag, "stopCapture ...");
        ScreenCapture.getInstance().stopCapture();
    }

    //推流状态
    @Override
    public void onNetStatus(Bundle status) {
        // Only logs the SDK's network statistics; nothing is forwarded to native code.
        Log.i(Tag, "Current status, CPU:"+status.getString("CPU_USAGE") +
                ", RES:"+status.getInt("VIDEO_WIDTH")+"*"+status.getInt("VIDEO_HEIGHT")+
                ", SPD:"+status.getInt("NET_SPEED")+"Kbps"+
                ", FPS:"+status.getInt("VIDEO_FPS")+
                ", ARA:"+status.getInt("AUDIO_BITRATE")+"Kbps"+
                ", VRA:"+status.getInt("VIDEO_BITRATE")+"Kbps");
    }

    //推流事件消息
    @Override
    public void onPushEvent(int event, Bundle param) {
        // Packs the event code and SDK message as "code#message", so event 5 with message "ok"
        // gives "5#ok". The code is also sent as errCode, with data 0.
        String argV = String.valueOf(event) + "#" + param.getString("EVT_MSG");
        pandora_send_native_message(EVENT_PUSH, event, 0, argV);
    }

    // 按目标宽高缩放图片
    private static Bitmap GetMyBitmap(String pathName, int reqWidth, int reqHeight)
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(pathName, options);

        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        // Targets of zero or less fall back to the source size.
        if (reqWidth <= 0)
        {
            reqWidth = bitmapWidth;
        }
        if (reqHeight <= 0)
        {
            reqHeight = bitmapHeight;
        }

        int maxWidth = reqWidth;
        int maxHeight = reqHeight;

        float ratioW = 1;
        float ratioH = 1;
        // Shrinks only when either side exceeds the target; otherwise the output keeps the source
        // size and both ratios stay 1. For example, 4000x3000 into 1000x1000 gives ratios 4 and 3
        // and a sample size of 4, then a final scale to exactly 1000x1000, so aspect ratio is not
        // kept. A 500x400 source with the same target stays 500x400.
        if (bitmapWidth > reqWidth || bitmapHeight > reqHeight)
        {
            ratioW = (float)bitmapWidth / reqWidth;
            ratioH = (float)bitmapHeight / reqHeight;
        }
        else
        {
            maxWidth = bitmapWidth;
            maxHeight = bitmapHeight;
            ratioW = (float)bitmapWidth / maxWidth;
            ratioH = (float)bitmapHeight / maxHeight;
        }

        options.inJustDecodeBounds = false;
        // The cast drops fractions, so a ratio of 1.9 gives a sample size of 1 and leaves the
        // final scale to do all the shrinking.
        options.inSampleSize = (int) Math.max(ratioW, ratioH);

        Bitmap sampledSrcBitmap = BitmapFactory.decodeFile(pathName, options);
        if (sampledSrcBitmap == null)
        {
            return null;
        }
        WeakReference<Bitmap> sampledBitmapRef = new WeakReference<Bitmap>(sampledSrcBitmap);
        return Bitmap.createScaledBitmap(sampledBitmapRef.get(), maxWidth, maxHeight, true);
    }
}
