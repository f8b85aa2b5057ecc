package com.fennolor.offline.download;

/**
 * What a DownloadTask reports, on the main thread.
 */
public interface DownloadListener {
    /**
     * @param speed bytes per second since the previous report
     * @param downloadedLength bytes written since the previous report
     */
    void onProgress(float speed, long downloadedLength);

    void onSuccess();

    void onFailed();

    void onPaused();

    void onResume();

    void onCanceled();
}
