/*
 * Downloads one URL into a local file, resuming from the file's current length, and reports
 * progress, completion, pauses and errors through a DownloadCallback. The constructor
 * percent-encodes the URL path, and run performs the transfer on an executor thread. State moves
 * from INIT to STARTED to PROGRESS and then COMPLETED. Calling cancel() from another thread
 * switches it to CANCELED, which ends the read loop after the current chunk.
 */
package com.callalin.pub.bar;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;

public class DownloadTask implements Runnable {

    private URL url;
    private String filePath;
    /**
     * Counts the bytes already in the file when a transfer resumes plus the bytes read since; this
     * total is passed to onPaused.
     */
    private long downloadedBytes;
    private DownloadCallback callback;

    enum TaskState {
        STATUS_INIT(100),
        STATUS_STARTED(101),
        STATUS_PROGRESS(102),
        STATUS_COMPLETED(103),
        STATUS_CANCELED(104),
        STATUS_FAILED(105);

        TaskState(int code) {
            this.code = code;
        }

        private int code;
    }

    private TaskState state;

    DownloadTask(String filePath, String fileUrl, DownloadCallback callback) {
        this.filePath = filePath;

        try {
            // Each path segment after the host is percent-encoded as UTF-8, a space as "%20".
            // Indexes 0 to 2 are skipped so the scheme and the host (with its port) stay intact.
            // "%XX" escapes already in the URL and the query after "?" are kept as they are. If the
            // URL is malformed, url stays null and run() reports the failure through onPaused.
            int query = fileUrl.indexOf('?');
            String[] arr = (query < 0 ? fileUrl : fileUrl.substring(0, query)).split("/");
            for (int i = 3; i < arr.length; i++) {
                arr[i] = URLEncoder.encode(arr[i], "UTF-8").replace("+", "%20").replaceAll("%25([0-9A-Fa-f]{2})", "%$1");
            }
            fileUrl = TextUtils.join("/", arr) + (query < 0 ? "" : fileUrl.substring(query));

            this.url = new URL(fileUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        this.callback = callback;
        this.state = TaskState.STATUS_INIT;
    }

    /**
     * Decides only whether run reports an exception to NXReport; onPaused is called either way.
     * SSL and host resolution failures are not reported, nor are messages containing "connect" or
     * "hostname" in any case. For example, "Failed to connect to host" gives false.
     */
    private boolean shouldRetry(Exception exception) {
        String exceptionName = exception.getClass().getSimpleName();
        String message;

        if (exception.getMessage() != null) {
            message = exception.getMessage().toLowerCase();
        } else {
            message = "";
        }

        if (exceptionName.equals("SSLException") || //SSL Handshake failed.
                exceptionName.equals("UnknownHostException") || //Unable to resolve host.
                message.contains("connect") ||
                message.contains("hostname")
                ) {
            return false;
        }
        return true;
    }

    /**
     * Only changes the state. run sees it at the next loop check and then reports onError with the
     * file path.
     */
    void cancel() {
        state = TaskState.STATUS_CANCELED;
    }

    boolean isCanceled() {
        return state == TaskState.STATUS_CANCELED;
    }

    /**
     * True while run is between its start and the end of the read loop; INIT means the task has
     * not started yet.
     */
    boolean isActive() {
        return state == TaskState.STATUS_PROGRESS || state == TaskState.STATUS_STARTED;
    }

    @Override
    public void run() {

        state = TaskState.STATUS_STARTED;

        InputStream in = null;
        RandomAccessFile raf = null;
        HttpURLConnection connection = null;

        try {
            File file = new File(this.filePath);
            raf = new RandomAccessFile(this.filePath, "rw");

            // Writing starts at the current end of the file, so the server must honour the Range
            // header. A full 200 reply to a partial file replaces the old bytes.
            raf.seek(raf.length());

            connection = (HttpURLConnection) this.url.openConnection();
            // Opening with "rw" has already created the file, so this holds even for a new
            // download, which then asks for "bytes=0-".
            if (file.exists()) {
                long partialLength = raf.length();
                connection.setRequestProperty("Accept-Ranges", "bytes");
                connection.setRequestProperty("Range", "bytes=" + partialLength + "-");
                connection.setRequestProperty("Connection", "close");
            }
            connection.setReadTimeout(30 * 1000);
            connection.connect();

            // A 416 means the requested range starts at or past the end of the resource, which is
            // taken here as the file being complete. The state stays STARTED.
            if (connection.getResponseCode() == 416) {
                callback.onComplete(this.filePath);
                return;
            }

            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK || connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {

                state = TaskState.STATUS_PROGRESS;

                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // A 200 carries the whole resource, so the file is cut to zero length, which
                    // also moves the write position back to the start.
                    raf.setLength(0);
                }

                byte[] buffer = new byte[16 * 1024];
                in = connection.getInputStream();

                downloadedBytes = raf.length();

                // getContentLength returns -1 when the length does not fit in an int. With an
                // empty file the sum is then negative and the download is refused, with a null
                // path passed to onError.
                if (connection.getContentLength() + downloadedBytes < 0) {
                    NXPatcher.Error error = NXPatcher.Error.largeToDownload();
                    callback.onError(null, error.getCode(), error.getMessage());
                    return;
                }

                int len = 0;
                try {
                    // The state check lets cancel() stop the loop. Progress is reported with each
                    // chunk's size before that chunk is written.
                    while ((len = in.read(buffer)) != -1 && state == TaskState.STATUS_PROGRESS) {
                        downloadedBytes += len;
                        callback.onProgress(len);
                        raf.write(buffer, 0, len);
                    }
                } catch (SocketTimeoutException e) {
                    Logger.warn(this.filePath + " is timed out");

                    callback.onPaused(this.filePath, downloadedBytes);
                    return;
                } catch (ProtocolException e) {
                    Logger.warn(this.filePath + " is unexpected end of stream");

                    callback.onPaused(this.filePath, downloadedBytes);
                    return;
                }

                // Reached after cancel(). Code 0 and a null message mark this case, and
                // PatchDownloadManager finds the task by this path.
                if (state == TaskState.STATUS_CANCELED) {
                    callback.onError(this.filePath, 0, null);
                    return;
                }

                state = TaskState.STATUS_COMPLETED;
                callback.onComplete(this.filePath);
            } else {
                // Any status other than 200, 206 or 416 is reported as an HTTP error with a null
                // path.
                NXPatcher.Error error = NXPatcher.Error.httpUrlConnectionError();
                callback.onError(null, error.getCode(), error.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (shouldRetry(e)) {
                NXReport.getInstance().reportError(e.getMessage(), PatchFileStore.getStackTraceText(e));
            }
            callback.onPaused(this.filePath, downloadedBytes);
        } finally {
            // A failure while closing is reported but does not change the outcome already
            // delivered to the callback.
            try {
                if (raf != null) {
                    raf.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                NXReport.getInstance().reportError(e.getMessage(), PatchFileStore.getStackTraceText(e));
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
