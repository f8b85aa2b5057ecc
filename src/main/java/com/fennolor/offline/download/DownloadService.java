/*
 * Bound Service whose DownloadBinder runs one DownloadTask at a time and keeps a FIFO queue of
 * further files. It reports each file and the whole batch to native callbacks, and shows progress
 * in a foreground notification with id 1. A non-null downloadTask marks a running or paused
 * download, and every entry point checks it. MyDownloadListener handles task events: on success it
 * starts the next queued file or finishes the batch, and failure and cancel clear the task.
 * Progress percentages come from the shared totals expectDownloadTotalLength and
 * alreadyDownloadTotalLength. NetworkReceiver pauses the running task when Wi-Fi is lost, unless
 * the service started without Wi-Fi.
 */
package com.fennolor.offline.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.epicgames.ue4.GameActivity;

import java.io.File;
import java.util.LinkedList;
import java.util.Queue;

/**
 * 下载服务
 */
public class DownloadService extends Service
{

    /**
     * URL and path of the file most recently started; cancelDownload uses a non-null URL to tell
     * whether a notification was ever shown.
     */
    private String downloadUrl;
    private String downloadDirectory;
    private DownloadTask downloadTask;
    private DownloadListener listener;
    private static final String NOTIFICATION_CHANNEL_ID = "fennolor-offlinedownload-notification-channel-id";
    private static final CharSequence NOTICATION_CHANNEL_NAME = "fennolor-offlinedownload-notification-channel";
    private static final String NOTIFICATION_GROUP_ID = "fennolor-offlinedownload-notification-group-id";
    /**
     * Static, so the notification channel is created at most once per process.
     */
    private static boolean bChannelExists = false;
    private Queue<DownloadInfo> donwnload_queue = new LinkedList<DownloadInfo>();


    private DownloadBinder mBinder = new DownloadBinder();

    //目标要下载的总大小
    public long expectDownloadTotalLength = 0;
    //已经下载完成的总大小
    public long alreadyDownloadTotalLength = 0;
    //限制下载速度
    public long downloadLimitSpeed = 1024 * 1024 * 4;

    // 默认下载策略，下载阶段即提示完成
    private static final int KEY_NOTIFY_STRATEGY_INDEX_COMPLETE = 0;
    // 下载到目标进度后提示完成
    private static final int KEY_NOTIFY_STRATEGY_INDEX_PERCENT_AFTER = 1;
    /**
     * Starts at KEY_NOTIFY_STRATEGY_INDEX_COMPLETE (0) and is reset to it after a whole batch
     * succeeds.
     */
    private int downloadedStrategyIndex;

    public static final String WIFI = "Wi-Fi";
    public static final String ANY = "Any";
    private String sPref;
    /**
     * Fixed once in onCreate: true when the service starts without Wi-Fi, so losing Wi-Fi later
     * will not pause downloads.
     */
    private boolean shouldDownloadWhenNoWifi;

    // 大包下载进度目标值
    private int targetProgress = 100;

    /**
     * Replaced by a new receiver in onCreate, and that one is registered.
     */
    private NetworkReceiver receiver = new NetworkReceiver();

    /**
     * A queued request, held until the current task finishes.
     */
    class DownloadInfo {
        private String downloadUrl;
        private String downloadDirectory;
        private long expectDownloadSize;

        public DownloadInfo(String url, String path, long expectSize) {
            downloadUrl = url;
            downloadDirectory = path;
            expectDownloadSize = expectSize;
        }
    }

    public class DownloadBinder extends Binder {
        //已经下载完成的总大小
        public long downloadedTotalLength = 0;

        public void startDownload(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
            // The check needs twice the expected size free. For example, a 500 MB file needs 1000
            // MB available, or it is failed through onTaskFailed without starting.
            long freeSpace = getAvailableSpaceInBytes();
            long requiredSpace = 2 * expectDownloadSize;

            Log.i("ZLOfflineDownload", String.format("free space is %d, need space %d", freeSpace, requiredSpace));
            if (freeSpace < requiredSpace) {
                Log.i("ZLOfflineDownload", String.format("No enough space, free space is %d, need space %d", freeSpace, requiredSpace));
                onTaskFailed(downloadUrl, downloadDirectory);
                return;
            }

            // Ignored, not queued, while a task runs or is paused; AddDownloadTask does the queueing.
            if (downloadTask == null) {
                DownloadService.this.downloadUrl = downloadUrl;
                DownloadService.this.downloadDirectory = downloadDirectory;
                // The listener keeps its own copy of the URL and path, so its callbacks name this
                // file even after the service fields move on to the next one.
                listener = new MyDownloadListener(DownloadService.this.downloadUrl, DownloadService.this.downloadDirectory);
                downloadTask = new DownloadTask(listener, expectDownloadSize, downloadLimitSpeed, this);
                downloadTask.execute(DownloadService.this.downloadUrl, DownloadService.this.downloadDirectory);
                String notificationTitle = getResourceStringOrDefault(getPackageName(), "downloading", "Downloading");
                // Progress 0 makes getNotification leave out the progress bar, so the first
                // notification shows only the title.
                startForeground(1, getNotification(notificationTitle, 0));
                Log.i("ZLOfflineDownload", "下载中...");
            }
        }

        public boolean AddDownloadTask(String downloadUrl, String downloadDirectory, long expectDownloadSize) {
            // Locks on the binder; the queue and the totals are changed under the same lock in
            // ClearDownloadTask and tryGetNextDownloadInfo.
            synchronized (this) {
                DownloadService.this.expectDownloadTotalLength += expectDownloadSize;
                //已经下载完成的总大小
                File downloadedFile = new File(downloadDirectory);
                // File.length gives the size of any partial file already at that path (0 if
                // absent). Adding it counts earlier progress toward the batch percentage.
                long downloadedFileSize = downloadedFile.length();
                DownloadService.this.alreadyDownloadTotalLength += downloadedFileSize;

                if (!hasDownloadTask()) {
                    // An idle service starts the file at once; otherwise it waits in the queue for
                    // onSuccess.
                    startDownload(downloadUrl, downloadDirectory, expectDownloadSize);
                } else {
                    donwnload_queue.offer(new DownloadInfo(downloadUrl, downloadDirectory, expectDownloadSize));
                }
            }
            return true;
        }

        /**
         * Empties the queue and the binder counter only. A running task and the service-level
         * totals are left as they are.
         */
        public void ClearDownloadTask() {
            synchronized (this) {
                DownloadService.this.donwnload_queue.clear();
                downloadedTotalLength = 0;
            }

        }

        /**
         * Overwrites the total that AddDownloadTask accumulates, so calling this after adding
         * files replaces their summed sizes. The speed limit applies only to tasks created
         * afterwards.
         */
        public void SetDownloadTotalLengthAndLimitSpeed(long expectDownloadTotalLength, long downloadLimitSpeed) {
            DownloadService.this.expectDownloadTotalLength = expectDownloadTotalLength;
            DownloadService.this.downloadLimitSpeed = downloadLimitSpeed;
        }

        //消耗队列数据
        public DownloadInfo tryGetNextDownloadInfo() {
            synchronized (this) {
                // Returns null when the queue is empty, and onSuccess treats that as the end of
                // the batch.
                return donwnload_queue.poll();
            }

        }

        public void setNotifyStrategy(int notifyStrategyIndex, String notifyTargets) {
            Log.i("ZLOfflineDownload", String.format("setNotifyStrategy: %d - %s", notifyStrategyIndex, notifyTargets));

            downloadedStrategyIndex = notifyStrategyIndex;

            if (downloadedStrategyIndex == KEY_NOTIFY_STRATEGY_INDEX_COMPLETE
                    || notifyTargets == null
                    || notifyTargets.length() < 1) {
                return;
            }

            // Only strategy 1 with a single group is applied. "80" sets targetProgress to 80,
            // while "50-80" leaves it unchanged. A non-numeric group makes parseInt throw.
            String[] progressGroups = notifyTargets.split("-");
            if (downloadedStrategyIndex == KEY_NOTIFY_STRATEGY_INDEX_PERCENT_AFTER && progressGroups.length == 1) {
                targetProgress = Integer.parseInt(progressGroups[0]);
            }
        }

        public void pauseDownload() {
            if (downloadTask != null) {
                downloadTask.pauseDownload();
            }
        }

        public void resumeDownload() {
            if (downloadTask != null) {
                downloadTask.resumeDownload();
            }
        }

        public void cancelDownload() {
            // Resets all totals and the queue before stopping, so a later batch starts counting
            // from zero.
            downloadedTotalLength = 0;
            alreadyDownloadTotalLength = 0;
            expectDownloadTotalLength = 0;
            ClearDownloadTask();

            if (downloadTask != null) {
                // With a task, results are reported through the listener's onCanceled. Without
                // one, the codes are reported directly here.
                downloadTask.cancelDownload();
            } else {
                // 下载终止了，没有下载任务，终止掉
                nativeOnDownloadCallBack("", "", -4);
                nativeOnAllDownloadCallBack(-1);

                if (downloadUrl != null) {
                    // Removes the notification only if a download was ever started in this
                    // service.
                    getNotificationManager().cancel(1);
                    stopForeground(true);
                    Log.i("ZLOfflineDownload", "下载手动取消...");
                }
            }
        }

        public boolean hasDownloadTask() {
            return downloadTask != null;
        }

        public long getAvailableSpaceInBytes() {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long availableBlocks = stat.getAvailableBlocksLong();
            long blockSize = stat.getBlockSizeLong();
            // Free bytes on external storage: available blocks times block size.
            return availableBlocks * blockSize;
        }
    }


    class MyDownloadListener implements DownloadListener {
        private String downloadUrl;
        private String downloadDirectory;

        public MyDownloadListener(String url, String directory) {
            downloadUrl = url;
            downloadDirectory = directory;
        }

        @Override
        public void onProgress(float speed, long downloadedTotalLength) {
            // Each call adds the reported length to the running total.
            alreadyDownloadTotalLength = alreadyDownloadTotalLength + downloadedTotalLength;

            if (expectDownloadTotalLength != 0) {
                // The division is done on longs before the float conversion, so percent is always
                // whole. For example, 150 of 400 gives 15000 / 400 = 37.
                float percent = alreadyDownloadTotalLength * 100 / expectDownloadTotalLength;
                // Shows the batch size in whole megabytes, truncated by integer division.
                String notificationTitle = String.format(getResourceStringOrDefault(getPackageName(), "downloading_progress", "Downloading %s mb"), Long.toString(expectDownloadTotalLength / 1024 / 1024));

                pushNotify(notificationTitle, (int) percent);

                nativeOnDownloadProgressBack(downloadUrl, downloadDirectory, speed, percent);
            }
        }

        @Override
        public void onSuccess() {
            // Cleared before starting the next file, because startDownload only starts when
            // downloadTask is null.
            downloadTask = null;
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, 0);

            // 当前任务完成，开始下一任务
            DownloadInfo downloadInfo = mBinder.tryGetNextDownloadInfo();
            if (downloadInfo != null) {
                mBinder.startDownload(downloadInfo.downloadUrl, downloadInfo.downloadDirectory, downloadInfo.expectDownloadSize);
            } else {
                // Passing false keeps the notification, which the final message below then
                // replaces.
                stopForeground(false);
                String notificationText = "";
                if (downloadedStrategyIndex == KEY_NOTIFY_STRATEGY_INDEX_COMPLETE) {
                    notificationText = getResourceStringOrDefault(getPackageName(), "download_success", "Download Finish");
                } else if (downloadedStrategyIndex == KEY_NOTIFY_STRATEGY_INDEX_PERCENT_AFTER) {
                    notificationText = getResourceStringOrDefault(getPackageName(), "download_target", "Please return to the game");
                }

                // pushNotify scales 100 by targetProgress, so strategy 1 with target 80 shows 80%
                // at completion.
                pushNotify(notificationText, 100);
                Log.i("ZLOfflineDownload", "下载成功");
                nativeOnAllDownloadCallBack(0);
                downloadedStrategyIndex = KEY_NOTIFY_STRATEGY_INDEX_COMPLETE;
            }
        }

        @Override
        public void onFailed() {
            onTaskFailed(downloadUrl, downloadDirectory);
        }

        @Override
        public void onPaused() {
            // The task stays, so resumeDownload continues it and new files queue behind it.
            Log.i("ZLOfflineDownload", "下载暂停");
            // Per-file codes used here are 0 success, -1 failed, -2 paused, -3 resumed and -4
            // canceled. Whole-batch codes are 0 success, -1 canceled and -2 failed.
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -2);
        }

        @Override
        public void onResume() {
            Log.i("ZLOfflineDownload", "下载唤醒");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -3);
        }

        @Override
        public void onCanceled() {
            downloadTask = null;
            stopForeground(true);
            Log.i("ZLOfflineDownload", "下载取消");
            nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -4);
            nativeOnAllDownloadCallBack(-1);
        }
    }

    public DownloadService() {
        this.sPref = WIFI;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 在第一次启动时检查一下网络状态
        shouldDownloadWhenNoWifi = !isWifiConn(); // 启动时无wifi，则无wifi时也继续下载
        // 注册 BroadcastReceiver 来监听连接变化
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            // Matches the registerReceiver call in onCreate.
            unregisterReceiver(receiver);
        }
    }

    private NotificationManager getNotificationManager() {
        return (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private int getResourceId(String name, String defType, String defPackage) {
        try {
            return getResources().getIdentifier(name, defType, defPackage);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    private String getResourceStringOrDefault(String packageName, String name, String defValue) {
        int resId = getResourceId(name, "string", packageName);
        // getIdentifier returns 0 for an unknown name and the catch returns -1, so any id below 1
        // falls back to the default text.
        return (resId >= 1) ? getString(resId) : defValue;
    }

    private Notification getNotification(String title, int progress) {
        Intent intent = new Intent(this, GameActivity.class);
        // Tapping the notification opens GameActivity.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.stat_sys_download);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), android.R.drawable.stat_sys_download));
        builder.setContentIntent(pi);
        builder.setContentTitle(title);

        // On API 26 and above, notifications need a channel. This one is low importance, silent,
        // without vibration and hidden on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !bChannelExists) {
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null, null);
            channel.enableVibration(false);
            getNotificationManager().createNotificationChannel(channel);
            bChannelExists = true;
        }

        // Progress of 0 or less, such as the -1 used for failure and Wi-Fi pause, gives a
        // title-only notification with no bar.
        if (progress > 0) {
            builder.setContentText(progress + "%");
            builder.setProgress(100, progress, false);
        }
        return builder.build();
    }


    private void pushNotify(String notificationText, int progress) {
        // 页面显示的是预期值
        switch (downloadedStrategyIndex) {
            case KEY_NOTIFY_STRATEGY_INDEX_COMPLETE:
                break;
            case KEY_NOTIFY_STRATEGY_INDEX_PERCENT_AFTER:
                // For example, progress 50 with targetProgress 80 shows 50 * 80 / 100 = 40.
                progress = progress * targetProgress / 100; // show current progress percent.
                break;
            // Any other strategy index posts nothing.
            default:
                return;
        }

        Notification notification = getNotification(notificationText, progress);
        getNotificationManager().notify(1, notification);
    }

    public native void nativeOnDownloadCallBack(String downloadurl, String filepath, int errorCode);

    public native void nativeOnAllDownloadCallBack(int errorCode);


    public native void nativeOnDownloadProgressBack(String downloadUrl, String localPath, float speed, float percent);

    /**
     * Clears the task without touching the queue, so queued files do not start. The next
     * AddDownloadTask starts at once because no task exists.
     */
    private void onTaskFailed(String downloadUrl, String downloadDirectory) {
        downloadTask = null;
        stopForeground(true);
        String notificationText = getResourceStringOrDefault(getPackageName(), "download_fail", "Download Fail");
        // The failure text is posted as a fresh notification after stopForeground(true) has
        // removed the old one.
        pushNotify(notificationText, -1);
        Log.i("ZLOfflineDownload", "下载失败");
        nativeOnDownloadCallBack(downloadUrl, downloadDirectory, -1);
        nativeOnAllDownloadCallBack(-2);
    }

    // 检查网络状态
    private boolean isWifiConn() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        boolean conn = false;
        // True only when the active network is of Wi-Fi type; no active network counts as not
        // Wi-Fi.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            conn = true;
        }
        return conn;
    }

    class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isWifiConn = isWifiConn();
            // This receiver only pauses a running task; nothing here resumes it when Wi-Fi
            // returns.
            if (!isWifiConn && !shouldDownloadWhenNoWifi) {
                // 无wifi 且 非强制执行下载
                Log.i("ZLOfflineDownload", "not wifi, pause");
                if (mBinder != null && mBinder.hasDownloadTask()) {
                    String notificationText = getResourceStringOrDefault(getPackageName(), "download_pause_when_no_wifi", "Download Pause Because No WIFI");
                    pushNotify(notificationText, -1);
                    mBinder.pauseDownload();
                }
            }
        }
    }
}
