package com.callalin.pub.bar;

/**
 * What PatchDownloadManager reports to the download service: total bytes, a file finished, a
 * download failed, or a file paused by the network.
 */
interface DownloadManagerCallback {
    /**
     * Reported as bytes are read during the download.
     */
    void onBytesProgress(long bytes);

    void onFileFinished(String filePath);

    void onDownloadFailed(String filePath, int errorCode, String errorMessage);

    /**
     * downloadedBytes records how far the file got before the network paused it.
     */
    void onNetworkPaused(String filePath, long downloadedBytes);
}
