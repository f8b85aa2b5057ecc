/*
 * Runs one HTTP download on a worker thread, writing into the target file and continuing from the
 * bytes already on disk. Callers start it with execute(), then may call pauseDownload(),
 * resumeDownload() and cancelDownload() from any thread; these only flip flags that the copy loop
 * reads through checkStop() after each buffer. The loop's outcome reaches the listener on the main
 * thread, and checkStop() also records in isStopped that the worker has quit, which lets a later
 * resume start a new worker or a cancel report itself.
 */
package com.fennolor.offline.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into one file on its own thread. A file already partly on disk is continued
 * with a Range request, and the transfer stays under the speed limit (bytes per second, 0 for
 * none). The end is reported once: success, failed, paused (the partial file stays, and a resume
 * continues it) or cancelled (the partial file is deleted).
 */
public class DownloadTask {
    private static final String TAG = "ZLOfflineDownload";
    /**
     * Outcome codes of download(); checkStop() returns -1 when the transfer should go on.
     */
    private static final int TYPE_SUCCESS = 0;
    private static final int TYPE_FAILED = 1;
    private static final int TYPE_PAUSED = 2;
    private static final int TYPE_CANCELED = 3;
    private static final int BUFFER_SIZE = 8 * 1024;

    private final DownloadListener listener;
    /**
     * Used only to size progress steps when the server sends no Content-Length.
     */
    private final long expectDownloadSize;
    private final long downloadLimitSpeed;
    private final DownloadService.DownloadBinder binder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * True once the worker has left its loop because of a pause or cancel; guarded by this
     * object's lock like the two flags above.
     */
    private boolean isStopped = false;
    private String downloadUrl;
    private String filePath;

    public DownloadTask(DownloadListener listener, long expectDownloadSize, long downloadLimitSpeed, DownloadService.DownloadBinder binder) {
        this.listener = listener;
        this.expectDownloadSize = expectDownloadSize;
        this.downloadLimitSpeed = downloadLimitSpeed;
        this.binder = binder;
    }

    public void execute(final String downloadUrl, final String filePath) {
        this.downloadUrl = downloadUrl;
        this.filePath = filePath;
        // download() blocks, so it runs on its own thread; its result is posted to the main looper
        // and turned into one end call on the listener per run.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int result = download(downloadUrl, filePath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == TYPE_SUCCESS) {
                            listener.onSuccess();
                        } else if (result == TYPE_PAUSED) {
                            listener.onPaused();
                        } else if (result == TYPE_CANCELED) {
                            listener.onCanceled();
                        } else {
                            listener.onFailed();
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Takes effect when the loop next calls checkStop(), after the buffer in progress has been
     * written.
     */
    public synchronized void pauseDownload() {
        isPaused = true;
    }

    /**
     * Takes back a pause; a transfer that has already stopped for it starts again from the bytes
     * on disk.
     */
    public synchronized void resumeDownload() {
        if (isPaused) {
            isPaused = false;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResume();
                }
            });
            // If the worker has not yet noticed the pause, clearing the flag is enough and the
            // loop carries on; only a worker that already quit needs a new run of execute().
            if (isStopped) {
                isStopped = false;
                execute(downloadUrl, filePath);
            }
        }
    }

    public synchronized void cancelDownload() {
        // A running worker sees isCanceled at its next check, deletes the file and reports itself.
        // isCanceled is set either way, so a second cancel reports nothing more.
        if (isStopped && !isCanceled) {
            // stopped for a pause: no transfer is left to report the cancel
            new File(filePath).delete();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCanceled();
                }
            });
        }
        isCanceled = true;
    }

    private synchronized int checkStop() {
        // Cancel outranks pause: with both flags set the result is TYPE_CANCELED.
        isStopped = isCanceled || isPaused;
        return isCanceled ? TYPE_CANCELED : isPaused ? TYPE_PAUSED : -1;
    }

    private int download(String downloadUrl, String filePath) {
        File file = new File(filePath);
        // The file's current length is the resume offset; a missing file gives 0 and a plain full
        // request.
        long downloaded = file.length();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(downloadUrl).openConnection();
            if (downloaded > 0) {
                connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            int code = connection.getResponseCode();
            Log.i(TAG, "response " + code + " for " + downloadUrl + ", " + downloaded + " bytes on disk");
            // 200 means the server sent the whole file despite the Range, so the offset drops to 0
            // and setLength below truncates the partial file. 416 means the range starts past the
            // end, taken as already complete; any code other than 206 fails.
            if (code == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
            } else if (code == 416) {
                return TYPE_SUCCESS;
            } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                return TYPE_FAILED;
            }
            String contentLength = connection.getHeaderField("Content-Length");
            // Total size is offset plus body length: 4,000,000 bytes on disk and a Content-Length
            // of 6,000,000 give 10,000,000, so progress is reported every 100,000 bytes. The step
            // never drops below one 8192-byte buffer.
            long total = contentLength == null ? -1 : downloaded + Long.parseLong(contentLength);
            long reportStep = Math.max((total > 0 ? total : expectDownloadSize) / 100, BUFFER_SIZE);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            int stop = -1;
            try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                out.setLength(downloaded);
                out.seek(downloaded);
                byte[] buffer = new byte[BUFFER_SIZE];
                long sessionBytes = 0, sleptMs = 0, sinceReport = 0;
                long reportTime = SystemClock.elapsedRealtime();
                int n;
                // The loop ends at end of stream or when checkStop() asks; the buffer just read is
                // always written first.
                while (stop < 0 && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloaded += n;
                    sessionBytes += n;
                    sinceReport += n;
                    // Adds to the running total kept on the service's binder.
                    binder.downloadedTotalLength += n;
                    if (sinceReport >= reportStep) {
                        reportProgress(sinceReport, SystemClock.elapsedRealtime() - reportTime);
                        sinceReport = 0;
                        reportTime = SystemClock.elapsedRealtime();
                    }
                    stop = checkStop();
                    if (stop < 0 && downloadLimitSpeed > 0) {
                        // Throttles by bytes moved in this session: with a limit of 100,000 bytes
                        // per second, 50,000 bytes are due at 500 ms. Sleeps add up in sleptMs, so
                        // after 400 ms already slept the thread sleeps 100 ms more, keeping the
                        // average at or below the limit.
                        long dueMs = sessionBytes * 1000 / downloadLimitSpeed;
                        if (dueMs > sleptMs) {
                            Thread.sleep(dueMs - sleptMs);
                            sleptMs = dueMs;
                        }
                    }
                }
                // Reports the bytes left over since the last step so the listener's sums reach
                // what was written.
                if (sinceReport > 0) {
                    reportProgress(sinceReport, SystemClock.elapsedRealtime() - reportTime);
                }
            }
            // The file is deleted only after try-with-resources has closed it.
            if (stop == TYPE_CANCELED) {
                file.delete();
            }
            if (stop >= 0) {
                return stop;
            }
            // A stream that ends before the known total counts as failed and keeps the partial
            // file for a later run; with no Content-Length any clean end is success.
            return total > 0 && downloaded < total ? TYPE_FAILED : TYPE_SUCCESS;
        } catch (Exception e) {
            Log.e(TAG, "download " + downloadUrl + " failed: " + e);
            return TYPE_FAILED;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress(final long bytes, long elapsedMs) {
        // Bytes per second over the interval: 100,000 bytes in 500 ms gives 200,000. A zero
        // interval reports speed 0 rather than dividing by zero.
        final float speed = elapsedMs > 0 ? bytes * 1000f / elapsedMs : 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(speed, bytes);
            }
        });
    }
}
