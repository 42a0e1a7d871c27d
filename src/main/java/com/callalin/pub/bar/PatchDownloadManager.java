/*
 * Runs DownloadTasks on a fixed-size thread pool, one per download name, and passes their
 * callbacks on to the download service listener: summed byte progress, finished files, failures
 * and pauses. Each task writes to a temp file named "<download name>.nx". cachePaths maps that
 * name to a destination, and a finished file is moved there before the listener is told. After
 * cancelAll, callbacks only remove tasks, and once the map is empty it is released and the pool
 * shut down. The task map is guarded by this object's lock because callbacks arrive on pool
 * threads.
 */
package com.callalin.pub.bar;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PatchDownloadManager implements DownloadCallback {

    /**
     * Keyed by download name, in insertion order. Becomes null once a cancelled manager has
     * drained and shut down its pool.
     */
    private Map<String, DownloadTask> tasks;
    private ExecutorService executor;
    private String cacheDir;
    private NXPatcherDownloadService.DownloadManager listener;
    /**
     * Running total over every task since construction; it is never reset.
     */
    private long downloadedBytes;
    /**
     * Maps "<download name>.nx" to the destination path relative to cacheDir.
     */
    private Map<String, String> cachePaths;

    enum ManagerState {
        PROGRESS(200),
        CANCELED(201);

        ManagerState(int code) {
            this.code = code;
        }

        private int code;
    }

    private ManagerState state;

    PatchDownloadManager(Context context, NXPatcherDownloadService.DownloadManager listener, int maxSize) {
        this.executor = Executors.newFixedThreadPool(maxSize);
        this.tasks = new LinkedHashMap<>();
        this.listener = listener;
        this.downloadedBytes = 0;
        this.cacheDir = PatchFileStore.getTempFile(context, null).getAbsolutePath();
        if (cachePaths == null) {
            this.cachePaths = new HashMap<>();
        }

        this.state = ManagerState.PROGRESS;
    }

    /**
     * Accepts a file path, a name, or a name with ".nx". For example, ".../dir/abc.nx" reduces to
     * "abc", is looked up as "abc.nx" and is joined under cacheDir. Returns "" for an unknown name
     * or a null path.
     */
    private String getCachedPath(String time) {
        String path = getFileName(time) + ".nx";
        String cached = cachePaths.get(path);
        if (cached == null || cached.trim().isEmpty()) {
            return "";
        } else {
            return PatchFileStore.joinPath(cacheDir, cached);
        }
    }

    private String getFileName(String time) {
        if (time == null) {
            return "";
        }
        // For example, "a/b/c.nx" gives "c"; a name without "/" comes back unchanged.
        String[] files = time.replace(".nx","").split("/");
        return files[files.length-1];
    }

    /**
     * Only a task in STARTED or PROGRESS counts as downloading.
     */
    private synchronized boolean isDownloading(String fileName) {
        if (tasks.containsKey(fileName)) {
            DownloadTask task = tasks.get(fileName);
            return task != null && task.isActive();
        }

        return false;
    }

    /**
     * Moves the finished temp file to its destination and returns that path. When no destination
     * is known it moves nothing and returns "".
     */
    private String loadCached(String path) {
        String cached = getCachedPath(path);
        if (!cached.isEmpty()) {
            PatchFileStore.moveFileByPath(path, cached);
        }
        return cached;
    }

    /**
     * Takes effect only once. Active tasks stop after their current chunk and report through
     * onError, and the listener is destroyed right away.
     */
    void cancelAll() {
        if (tasks != null && state != ManagerState.CANCELED) {
            state = ManagerState.CANCELED;
            synchronized (this) {
                for (DownloadTask task : tasks.values()) {
                    if (task != null && task.isActive()) {
                        task.cancel();
                    }
                }
            }

            listener.destroy();
        }
    }

    @Override
    public void onProgress(long bytes) {
        this.downloadedBytes += bytes;
        // Bytes are still counted after cancelAll but are no longer passed to the listener.
        if (state.equals(ManagerState.PROGRESS)) {
            this.listener.onBytesProgress(this.downloadedBytes);
        }
    }

    /**
     * A diff patch download takes its name, URL and file name from the diff patch; any other
     * download takes them from the file itself. Nothing is started while a task with the same name
     * is running.
     */
    void startDownload(final Context context, final NXPatcher.DownloadFile downloadFile) {
        this.state = ManagerState.PROGRESS;
        this.listener.setPaused(false);

        String fileName;
        String path;
        String url;
        String time;
        if (downloadFile.getState() == NXPatcherFile.FileState.NeedBDiffDownload) {
            fileName = downloadFile.getDiffPatch().getFileName();
            path = downloadFile.getDiffPatch().getDownloadName() + ".nx";
            url = downloadFile.getDiffPatch().getUrl();
            time = downloadFile.getDiffPatch().getDownloadName();
        } else {
            fileName = downloadFile.getFileName();
            path = downloadFile.getDownloadName() + ".nx";
            url = downloadFile.getUrl();
            time = downloadFile.getDownloadName();
        }

        if (isDownloading(time)) {
            return;
        }
        // Registered before the task starts, so that onComplete and onError can find the
        // destination.
        cachePaths.put(path, PatchFileStore.joinPath(downloadFile.getDirectory(), fileName));
        String filePath = PatchFileStore.getTempFile(context, PatchFileStore.joinPath(downloadFile.getDirectory(), path)).getAbsolutePath();

        Logger.info(String.format("%s | %s will download by patcher.", fileName, filePath));

        DownloadTask task = new DownloadTask(filePath, url, this);
        synchronized (this) {
            tasks.put(time, task);
        }
        executor.submit(task);
    }

    @Override
    public void onComplete(String filePath) {
        synchronized (this) {
            if (tasks != null) {
                tasks.remove(getFileName(filePath));
            }
        }

        // After cancelAll a completed file is not moved. The last task to finish releases the map
        // and shuts the pool down.
        if (state.equals(ManagerState.CANCELED)) {
            synchronized (this) {
                if (tasks != null && tasks.isEmpty()) {

                    tasks = null;
                    executor.shutdown();
                }
            }
        } else {
            listener.onFileFinished(loadCached(filePath));
        }
    }

    @Override
    public void onError(String filePath, int code, String message) {

        if (state.equals(ManagerState.CANCELED)) {
            // Only a task still in the map is handled. A task that reports with a null path, such as
            // on an HTTP error or when a file is too large, is not found here.
            DownloadTask task;
            synchronized (this) {
                task = tasks != null ? tasks.get(getFileName(filePath)) : null;
            }
            if (task != null && task.isCanceled()) {

                synchronized (this) {
                    if (tasks != null) {
                        tasks.remove(getFileName(filePath));
                    }
                    if (tasks != null && tasks.isEmpty()) {
                        tasks = null;
                        executor.shutdown();
                    }
                }
            }
        } else {
            // The listener gets the destination path, or "" when the task reported a null path.
            listener.onDownloadFailed(getCachedPath(filePath), code, message);
        }
    }

    @Override
    public void onPaused(String filePath, long fileSize) {
        synchronized (this) {
            if (tasks != null) {
                tasks.remove(getFileName(filePath));
            }
        }
        // The task is dropped from the map, so a later startDownload can resume it. The listener
        // gets 0 rather than the task's byte count.
        listener.onNetworkPaused(getCachedPath(filePath), 0L);
    }

    boolean isCanceled() {
        return state.equals(ManagerState.CANCELED);
    }

    boolean isRunning() {
        return tasks != null && state.equals(ManagerState.PROGRESS);
    }

    /**
     * Counts every task still in the map, including ones not yet started; returns -1 once the map
     * has been released.
     */
    int activeCount() {
        return tasks != null ? tasks.size() : -1;
    }
}
