package com.callalin.nexonanalyticssdk.exception;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.util.NxFileManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the exceptions the SDK meets (and uncaught ones on the registered thread) in the
 * exception file under filesDir/analytics_subdata, one JSON record a line, comma-joined; on the
 * next initialize they are read back in pages and sent as NXLog_Exception logs.
 */
public class NxExceptionManager {
    private static final String EXCEPTION_DIR = "/analytics_subdata";
    /**
     * Relative to the files dir: "/analytics_subdata/" followed by the exception file name.
     */
    private static final String EXCEPTION_FILE_PATH = EXCEPTION_DIR + "/" + NxExceptionFileManager.EXCEPTION_FILE_NAME;

    private NxExceptionManager() {
    }

    public static NxExceptionManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static class Singleton {
        /**
         * Holder-class idiom: the instance is created lazily and thread-safely on the first
         * getInstance call.
         */
        private static final NxExceptionManager INSTANCE = new NxExceptionManager();
    }

    public NxDatabaseException createNxDatabaseException(Exception e) {
        // The message carries the cause's toString, e.g. "NxDatabase,
        // android.database.SQLException: ...".
        return new NxDatabaseException("NxDatabase, " + e, e);
    }

    /**
     * Builds one record of the throwable: its class, message, thread, time and stack trace.
     */
    public Map<String, Object> toExceptionRecord(Throwable throwable, Thread thread) {
        StringWriter stackTrace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stackTrace));

        Map<String, Object> record = new HashMap<>();
        record.put("exception", throwable.getClass().getName());
        // getMessage may return null, and the record then holds null.
        record.put("message", throwable.getMessage());
        record.put("thread", thread.getName());
        // The time comes from NxTimeManager's fixed current time, not straight from the device
        // clock.
        record.put("createdate", NxUtils.convertToTimeString(NxTimeManager.getInstance().getFixedCurrentTime()));
        record.put("stacktrace", stackTrace.toString());
        return record;
    }

    public void writeException(Throwable throwable) {
        writeException(throwable, Thread.currentThread());
    }

    /**
     * Does nothing before the SDK has a context, since the file lives under the app's files dir.
     */
    public void writeException(Throwable throwable, Thread thread) {
        if (throwable == null) {
            return;
        }
        // Logged to logcat even when there is no context and nothing gets written.
        NxLogcat.e("writeException(), " + throwable);

        Context context = NxContextManager.getInstance().getContext();
        if (context == null) {
            return;
        }

        String record = NxUtils.convertMapToString(toExceptionRecord(throwable, thread));
        // Appends, so records from earlier runs stay until readException deletes the file.
        NxFileManager.getInstance().writeAppendableFile(context, record, EXCEPTION_DIR, NxExceptionFileManager.EXCEPTION_FILE_NAME);
    }

    /**
     * Reads the recorded exceptions as JSON array pages of at most LIMIT_FILE_READ_SIZE bytes and
     * removes the file, so each record is read once. Null when nothing was recorded.
     */
    public List<String> readException() {
        Context context = NxContextManager.getInstance().getContext();
        if (context == null) {
            return null;
        }

        NxFileManager fileManager = NxFileManager.getInstance();
        List<String> exceptionPages = fileManager.readFileBySplitting(context, NxFileManager.LIMIT_FILE_READ_SIZE, EXCEPTION_FILE_PATH);
        // The file is deleted only when pages came back. On null, any file is left in place.
        if (exceptionPages != null) {
            fileManager.deleteFile(context, EXCEPTION_FILE_PATH);
        }
        return exceptionPages;
    }

    /**
     * Records an uncaught exception of the given thread, then hands it on to the handler that was
     * there before (the thread's own, else the default one), so the app still crashes as usual.
     */
    public void registerUncaughtExceptionHandler(Thread thread) {
        // getUncaughtExceptionHandler returns the thread's group when no handler was set, and the
        // group passes the exception to the default handler. Registering twice on the same thread
        // wraps again, so each exception is recorded twice.
        final Thread.UncaughtExceptionHandler previousHandler = thread.getUncaughtExceptionHandler();
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // The record is written first and synchronously, because the previous handler
                // normally ends the process.
                writeException(e, t);
                // Null only once the thread has terminated and no handler of its own was set.
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });
    }
}
