/*
 * Records the device screen to an MPEG-4 file through MediaProjection and MediaRecorder, then
 * saves one frame of it as a PNG thumbnail. setContext must run first to obtain the projection
 * service and screen density. startCapture registers a receiver and launches PermissionActivity,
 * which asks for microphone permission and then for the system capture consent, and broadcasts the
 * result back inside the app package. The receiver passes that result to onActivityResultCallback,
 * which gets the projection, probes the microphone, prepares the recorder, mirrors the display
 * into the recorder's surface and starts it. stopCapture is called directly or from the
 * projection's onStop; it finalizes and releases everything and writes the thumbnail. All state
 * lives in one shared instance, and each failure is reported with START_CAPTURE_FAILED and a
 * negative detail code.
 */
package com.tencent.pandora.livepusher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenCapture
{
    private static final String TAG = "ue4 pandora sdk ";

    /**
     * Extra key under which PermissionActivity receives the intent built by
     * createScreenCaptureIntent in startCapture.
     */
    public static String SCREEN_CAPTURE_INTENT = "ScreenCapture.ScreenCapture";
    /**
     * Action of the in-package broadcast that carries the consent result back to
     * m_broadCastReceiver.
     */
    public static String ON_ASSISTANT_ACTIVITY_RESULT = "ScreenCapture.OnAssistantActivityResult";
    public static String INTENT_REQUEST_CODE = "ScreenCapture.RequestCode";
    public static String INTENT_RESULT_CODE = "ScreenCapture.ResultCode";
    public static String INTENT_RESULT_DATA = "ScreenCapture.ResultData";
    /**
     * onActivityResultCallback goes on only when the returned request code equals this value and
     * the result code is RESULT_OK.
     */
    public static int REQUEST_CODE = 1001;
    public static int CAPTURE_START = 1000; //录制开始标志
    public static int START_CAPTURE_FAILED = 9000; //录屏失败
    /**
     * Sent as the result code when the consent screen cannot be launched; it differs from
     * RESULT_OK, so the callback reports failure with detail -2.
     */
    public static int ErrorCode_StartAssitantActivityFailed = 20000002;//录屏开启失败


    /**
     * Eager singleton: every caller of getInstance shares the fields below, and the static
     * SaveVideoThumb reads this instance's context.
     */
    private static ScreenCapture INSTANCE = new ScreenCapture();

    private int m_surfaceWidth;
    private int m_surfaceHeight;
    private int m_screenDensity;

    private MediaProjectionManager m_projectionManager = null;


    /**
     * Short-lived helper activity, started from the application context. It requests the
     * microphone, shows the consent screen, relays the result by broadcast and then finishes.
     */
    static public class PermissionActivity extends Activity implements PermissionInterface {
        private PermissionHelper mPermissionHelper;
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            mPermissionHelper = new PermissionHelper(this, this);
            // Either outcome leads to Start(): success goes through initViews and failure calls it
            // directly. A refused microphone therefore still allows a video-only recording,
            // because initRecorder skips the audio settings without the permission.
            mPermissionHelper.requestPermissions();
        }

        private void initViews() {
            Start();
        }

        public void Start() {
            Intent intent = getIntent();
            Intent screenCaptureIntent = intent.getParcelableExtra(SCREEN_CAPTURE_INTENT);
            try {
                startActivityForResult(screenCaptureIntent, REQUEST_CODE);
            }
            catch (Exception e) {
                e.printStackTrace();
                // On launch failure a result is still broadcast, so the receiver unregisters
                // itself and reports the error instead of waiting.
                Intent callbackIntent = new Intent(ON_ASSISTANT_ACTIVITY_RESULT);
                callbackIntent.setPackage(getPackageName());
                callbackIntent.putExtra(INTENT_REQUEST_CODE, REQUEST_CODE);
                callbackIntent.putExtra(INTENT_RESULT_CODE, ErrorCode_StartAssitantActivityFailed);
                sendBroadcast(callbackIntent);
                finish();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Every result is forwarded, including a cancel with null data. setPackage keeps
            // delivery inside this app, which matches the non-exported receiver on API 33 and
            // later.
            Intent intent = new Intent(ON_ASSISTANT_ACTIVITY_RESULT);
            intent.setPackage(getPackageName());
            intent.putExtra(INTENT_REQUEST_CODE, requestCode);
            intent.putExtra(INTENT_RESULT_CODE, resultCode);
            intent.putExtra(INTENT_RESULT_DATA, data);
            sendBroadcast(intent);
            finish();
        }

        @Override
        public void requestPermissionsSuccess() {
            initViews();
        }

        @Override
        public void requestPermissionsFail() {
            Log.i(TAG, "screen capture start error PermissionsFail");
            Start();
        }

        @Override
        public String[] getPermissions() {
            return new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }

        @Override
        public int getPermissionsRequestCode() {
            // Request code for the runtime permission dialog; it is kept separate from
            // REQUEST_CODE, which is used for the consent screen.
            return 10000;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The helper returns true when it recognized this request code and handled it.
            if (mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults)) {
                //权限请求结果，并已经处理了该回调
                return;
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public static ScreenCapture getInstance()
    { 
        return INSTANCE;
    }

    private VirtualDisplay m_virtualDisplay = null;

    private Context m_applicationContext = null;

    private MediaProjection m_mediaProjection = null;
    private MediaRecorder m_mediaRecorder = null;

    private boolean m_isRecording = false;
    private long m_lStartTime = 0;

    private int m_resultCode;
    private Intent m_resultData;

    private String m_videoPath;
    private String m_strThumbnailPath;
    boolean m_bWriteThumbail = false;

    /**
     * Event id passed as the first argument of every start or failure report.
     */
    public static int EVENT_CAPTURE = 1002;
    public static int EVENT_LOG = 1003;

    /**
     * 1920*540*75 = 77,760,000 bits per second. It is applied only when initRecorder builds a new
     * recorder.
     */
    private int m_videoEncodingBitRate = 1920*540*75; //默认码率给到高一点

    public static int Test()
    {
    	
    	return 0;
    }

    /**
     * stopCapture unregisters this callback before stopping the projection, so only stops that
     * come from elsewhere reach onStop.
     */
    MediaProjection.Callback m_mediaProjectionCallback = new MediaProjection.Callback()
    {
        @Override
        public void onStop()
        {
            stopCapture();
        }
    };

    /**
     * Defaults to 1080x720 until setVideoSize replaces it.
     */
    private ScreenCapture()
    {
       m_surfaceWidth = 1080;
       m_surfaceHeight = 720;
    }
    
    /**
     * Returns false after it has reported detail -1 and released the recorder. A true result means
     * the recorder is prepared and its input surface exists.
     */
    private boolean initRecorder()
    {
        File file = new File(m_videoPath);
        Log.i(TAG, "initRecorder:"+file.getAbsolutePath());
        if (file.exists())
        {
            Log.i(TAG, "initRecorder, file exists, try to delete it:"+file.getAbsolutePath());
            // The result of delete is ignored; MediaRecorder then writes over whatever file is at
            // the path.
            file.delete();
        }

        Log.i(TAG, "init mediaRecorder:"+ m_mediaRecorder);
        if (m_mediaRecorder == null)
        {
            m_mediaRecorder = new MediaRecorder();
            // MediaRecorder requires the audio source before setOutputFormat. The audio encoder at
            // the later check is tied to the same test, so audio is either fully configured or
            // absent.
            if (PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO))
            {
                m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // must before setOutputFormat or RuntimeException
            }
            else
            {
                Log.w(TAG, "Manifest.permission.RECORD_AUDIO error");
            }
            m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            m_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO))
            {
                m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            else
            {
                Log.w(TAG, "Manifest.permission.RECORD_AUDIO error");
            }
            // Size, bit rate and frame rate must come after setOutputFormat and before prepare.
            m_mediaRecorder.setVideoSize(m_surfaceWidth, m_surfaceHeight);
            m_mediaRecorder.setVideoEncodingBitRate(m_videoEncodingBitRate);
            m_mediaRecorder.setVideoFrameRate(30);
        }
        else
        {
            m_mediaRecorder.reset();
        }

        m_mediaRecorder.setOutputFile(file.getAbsolutePath());

        try
        {
            // prepare creates the surface that setUpVirtualDisplay later mirrors the screen into.
            m_mediaRecorder.prepare();
            Log.i(TAG, "media recorder surface: "+ m_mediaRecorder.getSurface());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            LiveVideo.pandora_send_native_message(ScreenCapture.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -1, "MediaRecorder.prepare()失败！");
            releaseRecorder();
            return false;
        }
        return true;
    }

    /**
     * Runs on the thread that delivers the broadcast. The synchronized block serializes it with
     * other callers that lock this instance.
     */
    private void onActivityResultCallback(int requestCode, int resultCode, Intent data){
        try
        {
            synchronized (this)
            {
                Log.i(TAG, "onActivityResultCallback " + requestCode + ", " + resultCode);
                try {
                    if (m_applicationContext != null){
                        // The receiver is one-shot and is removed on each result, so the next
                        // startCapture can register it again. An exception from a receiver that is
                        // already unregistered is only printed.
                        m_applicationContext.unregisterReceiver(m_broadCastReceiver);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Example: the user cancels and gets RESULT_CANCELED (0), which leads to detail
                // -2. A launch failure arrives as 20000002 and also leads to -2.
                if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK)
                {
                    // The projection token can be obtained only from the same result code and data
                    // that the consent screen returned.
                    m_mediaProjection = m_projectionManager.getMediaProjection(resultCode, data);

                    if (m_mediaProjection == null)
                    {
                        LiveVideo.pandora_send_native_message(ScreenCapture.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -3, "获取MediaProjection失败！");
                        return;
                    }

                    Log.i(TAG, "screen capture start");
                    onStartRecord();
                }
                else
                {
                    m_isRecording = false;
                    LiveVideo.pandora_send_native_message(ScreenCapture.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -2, "录屏失败");
                    Log.i(TAG, "screen capture failed");
                }
            }

        } catch(Exception e)
        {
            e.printStackTrace();
            m_isRecording = false;
            LiveVideo.pandora_send_native_message(ScreenCapture.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -4, "录屏开启失败");
        }
    }

    /**
     * Order matters: probe the mic, prepare the recorder, attach the virtual display to its
     * surface, then start. Starting before the display exists would record no frames.
     */
    private void onStartRecord()
    {
        if (validateMicAvailability())
        {
            if (!initRecorder())
            {
                return;
            }
            setUpVirtualDisplay();
            m_mediaRecorder.start();
            m_isRecording = true;
            // The start time is taken after start succeeds; getCurVideoTime measures from it.
            m_lStartTime = System.currentTimeMillis();
            LiveVideo.nativePostLiveEvent(ScreenCapture.EVENT_CAPTURE, ScreenCapture.CAPTURE_START, 0, "start record");
        } else {
            LiveVideo.pandora_send_native_message(ScreenCapture.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -5, "mic被其他进程占用");
        }
    }
    
    /**
     * The field is nulled so the next initRecorder builds and fully configures a fresh recorder.
     */
    private void releaseRecorder()
    {
        if (m_mediaRecorder != null) {
            m_mediaRecorder.reset();
            m_mediaRecorder.release();
        }
        m_mediaRecorder = null;
    }

    /**
     * Needs a non-null m_mediaProjection and a recorder whose surface is already prepared.
     */
    private void setUpVirtualDisplay()
    {
        Log.i(TAG, "Setting up a VirtualDisplay: " + m_surfaceWidth + "x" + m_surfaceHeight + " (" + m_screenDensity + ")");
        // AUTO_MIRROR mirrors the default display into the recorder's surface at the configured
        // size and the density taken in setContext. The projection takes a display only once a
        // callback is registered, and the callback finalizes the recording when it is stopped.
        m_mediaProjection.registerCallback(m_mediaProjectionCallback, null);
        m_virtualDisplay = m_mediaProjection.createVirtualDisplay("ScreenCapture", m_surfaceWidth, m_surfaceHeight, m_screenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, m_mediaRecorder.getSurface(), null, null);
    }

    /*
    *   录像的时候，音频设备绑定到一个进程，其他的进程无法使用
    *   这段代码判断是否能真正录进去麦克风，如果无法录进麦克风直接上报错误
    * */
    private boolean validateMicAvailability() {
        // Stays true without the permission, because the recording then has no audio source to
        // conflict over.
        boolean available = true;
        if (PermissionUtil.hasPermission(m_applicationContext, Manifest.permission.RECORD_AUDIO)) {
            // Probe recorder: 44100 Hz mono, default encoding, 44100-byte buffer.
            AudioRecord recorder =
                    new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_DEFAULT, 44100);
            try {
                // A newly built AudioRecord should report STOPPED; any other state marks the mic
                // as unusable.
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                    available = false;
                }
                recorder.startRecording();
                // When another process holds the microphone, startRecording does not reach the
                // RECORDING state.
                if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                    recorder.stop();
                    available = false;
                }
                recorder.stop();
            } finally {
                // Released in finally, so the probe never holds the mic when MediaRecorder opens
                // it.
                recorder.release();
            }
        }
        return available;
    }

	/**
	 * Elapsed milliseconds since recording started, or 0 when idle; for example, started at 10,000
	 * and now 12,500 gives 2500.
	 */
	public long getCurVideoTime()
	{
		if (m_isRecording)
		{
			return System.currentTimeMillis() - m_lStartTime;
		}
		return 0;
	}

    /**
     * Only the first context is kept and later calls do nothing, so the density is fixed at that
     * first call.
     */
    public void setContext(Context applicationContext)
    {
       if (m_applicationContext == null)
       {
           m_applicationContext = applicationContext;

           if (m_projectionManager == null)
           {
               m_projectionManager = (MediaProjectionManager) m_applicationContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
           }

           DisplayMetrics metrics = new DisplayMetrics();
           ((WindowManager) m_applicationContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
           m_screenDensity = metrics.densityDpi;
       }
    }

    /**
     * Read by stopCapture as the destination of the thumbnail PNG.
     */
    public void setThumbnailPath(String thumbnailPath)
    {
        m_strThumbnailPath = thumbnailPath;
    }

    /**
     * Takes effect only when initRecorder next creates a recorder, so set it before startCapture.
     */
    public void setVideoEncodingBitRate(int videoEncodingBitRate){
        m_videoEncodingBitRate = videoEncodingBitRate;

    }
    /**
     * Used for both the recorder's video size and the virtual display size, so the two always
     * match.
     */
    public void setVideoSize(int videoWidth, int videoHeight){
        m_surfaceWidth = videoWidth;
        m_surfaceHeight = videoHeight;
    }

    public void startCapture(String path)
    {
       // Silently does nothing without setContext or while a recording is running; m_isRecording
       // becomes true only once the recorder has started.
       if (m_applicationContext != null && m_projectionManager != null && !m_isRecording)
       {
           this.m_videoPath = path;
           Log.i(TAG, "startCapture: " + m_surfaceWidth + ", " + m_surfaceHeight + ", " + m_screenDensity);
           IntentFilter intentFilter = new IntentFilter();
           intentFilter.addAction(ON_ASSISTANT_ACTIVITY_RESULT);
           // On API 33 and later, RECEIVER_NOT_EXPORTED keeps other apps from delivering to this
           // receiver.
           if (android.os.Build.VERSION.SDK_INT >= 33) {
               m_applicationContext.registerReceiver(m_broadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
           } else {
               m_applicationContext.registerReceiver(m_broadCastReceiver, intentFilter);
           }
           final Intent intent = new Intent(m_applicationContext, PermissionActivity.class);
           // NEW_TASK is required to start an activity from an application context.
           intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
           intent.putExtra(SCREEN_CAPTURE_INTENT, m_projectionManager.createScreenCaptureIntent());
           try {
               m_applicationContext.startActivity(intent);
           }
           catch (android.content.ActivityNotFoundException e){
               // Reports detail -5, the same code used when the mic is busy.
               LiveVideo.pandora_send_native_message(ScreenCapture.EVENT_CAPTURE, ScreenCapture.START_CAPTURE_FAILED, -5, "录屏失败");
                   return;
               }

           }
   }

    private BroadcastReceiver m_broadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent == null || !intent.getAction().equalsIgnoreCase(ScreenCapture.ON_ASSISTANT_ACTIVITY_RESULT)){
                return;
            }
            // Missing extras default to 0, which equals RESULT_CANCELED, so the callback takes the
            // failure branch.
            ScreenCapture.this.onActivityResultCallback(intent.getIntExtra(INTENT_REQUEST_CODE, 0),intent.getIntExtra(INTENT_RESULT_CODE, 0), intent.getParcelableExtra(INTENT_RESULT_DATA));
        }

    };

    /**
     * Announces the video to the media scanner, then tears down recorder, display and projection
     * in that order, and finally writes a thumbnail from the first frame.
     */
    public void stopCapture()
    {
        Context applicationContext = m_applicationContext;
        File file = new File(m_videoPath);
        // API 19 and later scan the single file; older levels fall back to the media-mounted
        // broadcast.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            scanIntent.setData(contentUri);
            applicationContext.sendBroadcast(scanIntent);
        } else {
            applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                    + file.getAbsolutePath())));
        }

        // Teardown runs only while a recorder exists, but the recording flags are cleared in every
        // case.
        if (m_mediaRecorder != null)
        {
              m_mediaRecorder.setOnErrorListener(null);
              m_mediaRecorder.setOnInfoListener(null);
              m_mediaRecorder.setPreviewDisplay(null);

            try{
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded;
                // catching it lets reset and release still run.
                m_mediaRecorder.stop();
            }catch( IllegalStateException e ) {
                e.printStackTrace();
            }catch( RuntimeException e ) {
                e.printStackTrace();
            }catch( Exception e ) {
                e.printStackTrace();
            }
            m_mediaRecorder.reset();
            m_mediaRecorder.release();

            m_mediaRecorder = null;
            m_virtualDisplay.release();
            m_virtualDisplay = null;
            // The callback goes first, so this projection's stop cannot come back and stop a later
            // recording.
            m_mediaProjection.unregisterCallback(m_mediaProjectionCallback);
            m_mediaProjection.stop();
            m_mediaProjection = null;

            // A frame time of 0 takes the frame closest to the start of the video.
            SaveVideoThumb(m_strThumbnailPath, m_videoPath, 0);
        }
        
        m_isRecording = false;
        m_bWriteThumbail = false;
    }

    /**
     * Returns -2 when the video is missing, 0 once the PNG is written, and -1 otherwise. frameTime
     * is in seconds and is converted to microseconds, so 1.5 becomes 1,500,000.
     */
    public static int SaveVideoThumb(String imagePath, String videoPath, float frameTime)
    {
        if(!(new File(videoPath)).exists())
        {
            Log.i(TAG, "SaveVideoThumb errror not found video file: "+videoPath);
            return -2;
        }

        Bitmap bitmap = null;
        int result = -1;
        try
        {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try
            {
                retriever.setDataSource(videoPath);
                // OPTION_CLOSEST picks the frame nearest the time, not only the nearest sync
                // frame.
                bitmap = retriever.getFrameAtTime((long) (frameTime * 1000 * 1000), MediaMetadataRetriever.OPTION_CLOSEST);
            }
            finally
            {
                retriever.release();
            }

            File f = new File(imagePath);
            if (f.exists())
            {
                f.delete();
            }

            FileOutputStream out = null;
            try
            {
                out = new FileOutputStream(f);
                // PNG is lossless, so Bitmap.compress ignores the quality value 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
                out.close();
                result = 0;
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                return result;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                return result;
            }
            finally
            {
                if (out != null)
                {
                    out.close();
                }
            }

            // Uses the singleton's context, so setContext must have run before this static method
            // is called.
            Context applicationContext = INSTANCE.m_applicationContext;
            File file = new File(imagePath);
            // The scan broadcast is sent only when the PNG actually exists on disk.
            if (file.exists())
            {
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    // 其次把文件插入到系统图库
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri contentUri = Uri.fromFile(file);
                    scanIntent.setData(contentUri);
                    applicationContext.sendBroadcast(scanIntent);
                } else {
                    // 最后通知图库更新
                    applicationContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + file.getAbsolutePath())));
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
