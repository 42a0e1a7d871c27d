package com.callalin.pub.bar;

/**
 * What a DownloadTask reports: bytes read, and how it ended (complete, error, or paused to resume).
 */
interface DownloadCallback {
    void onProgress(long bytes);

    void onComplete(String filePath);

    void onError(String filePath, int code, String message);

    /**
     * fileSize is how far the file got, so a later download can resume from there.
     */
    void onPaused(String filePath, long fileSize);
}
