/*
 * Holds the byte and file totals plus the downloaded counts for a patch download, all starting at
 * zero. The setters are package-private, so only this package can update the figures, while the
 * getters are public; @Keep stops code shrinking from removing the class.
 */
package com.callalin.pub.bar;

import androidx.annotation.Keep;

@Keep
public class NXPatcherDownloadSize {
    private long _totalByte = 0L;
    private long _downloadedByte = 0L;
    private int _totalFileCount = 0;
    private int _downloadedFileCount = 0;

    public NXPatcherDownloadSize() {
    }

    void setTotalByte(long byte_) {
        this._totalByte = byte_;
    }

    void setDownloadedByte(long byte_) {
        this._downloadedByte = byte_;
    }

    void setDownloadedFileCount(int fileCount) {
        this._downloadedFileCount = fileCount;
    }

    void setTotalFileCount(int fileCount) {
        this._totalFileCount = fileCount;
    }

    public long getTotalByte() {
        return this._totalByte;
    }

    public long getDownloadedByte() {
        return this._downloadedByte;
    }

    public int getDownloadedFileCount() {
        return this._downloadedFileCount;
    }

    public int getTotalFileCount() {
        return this._totalFileCount;
    }
}
