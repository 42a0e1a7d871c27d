package com.callalin.pub.bar;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One file entry of a patch manifest: its resource path, group, hash and size, the URL it is
 * fetched from (the base URL joined with the resource path) and how many bytes of it are already
 * downloaded. Kept Serializable, since manifests and download lists are stored with it.
 */
abstract class PatchFileBase implements Serializable {
    private final String fileName;
    private final String directory;
    private final String hash;
    private final long size;
    private final String url;
    /**
     * This is the one mutable field, so a paused download can record its progress and be stored
     * with the entry.
     */
    private long downloadedSize = 0;

    PatchFileBase(String baseUrl, JSONObject json) {
        // Missing keys give an empty name and hash and a size of 0.
        this.fileName = json.optString("resource_path", "");
        // A file with no group belongs to the default group.
        this.directory = json.optString("group", NXPatcher.DEFAULT_GROUP_NAME);
        this.hash = json.optString("hash", "");
        this.size = json.optLong("size", 0L);
        // Without a base URL, the resource path alone is the URL.
        this.url = baseUrl == null ? fileName : PatchFileStore.joinPath(baseUrl, fileName);
    }

    String getFileName() {
        return fileName;
    }

    /** The group of the file, which is also its folder in the temp directory. */
    String getDirectory() {
        return directory;
    }

    String getHash() {
        return hash;
    }

    long getSize() {
        return size;
    }

    String getUrl() {
        return url;
    }

    /** The name a download is stored under (plus ".nx") while it is in progress. */
    String getDownloadName() {
        // Because the hash names the download, two entries with the same hash share one temp file.
        return hash;
    }

    long getDownloadedSize() {
        return downloadedSize;
    }

    void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }
}
