/*
 * Enum singleton that reads, writes and deletes log files under the nxlog directory by running the
 * file work on an executor the caller supplies. Reads and writes block until their task ends and
 * turn failures into false or null. Deletion returns its Future without waiting. Each task reads
 * the Context from NxContextManager at run time, which is null until setContext has been called.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.util.NxFileManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public enum NxLogFileInteractor {

    INSTANCE;
    public static final String NXLOG_FILE_PACKAGE_NAME = "/analytics_subdata/nxlog";
    public static final String NXLOG_COPY_FILE_PACKAGE_NAME = "/analytics_subdata/nxlog_copy";

    /**
     * Returns false for missing arguments, for a log whose getLogToString is null, and when the
     * task throws or the wait is interrupted. Otherwise it returns the result of the overwrite.
     */
    public boolean writeLogFileInSync(ExecutorService executorService, final String logFileName, final NxLog log) {
        if(executorService == null || logFileName == null || logFileName.isEmpty() || log == null) {
            return false;
        }

        boolean result = false;

        try {
            Future writeLogFileTask = executorService.submit(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    Context context = NxContextManager.getInstance().getContext();
                    String logString = log.getLogToString();
                    if(logString == null) {
                        return false;
                    }
                    return NxFileManager.getInstance().writeFileByOverwrite(context, logString, NXLOG_FILE_PACKAGE_NAME, logFileName);
                }
            });
            // Passing the same single-thread executor here and to the read and delete methods
            // makes these file operations run one after another.
            result = (boolean) writeLogFileTask.get();
        } catch (ExecutionException e) {
            NxLogcat.e("writeLogFileInSync, ExecutionException : " + e);
        } catch (InterruptedException e) {
            NxLogcat.e("writeLogFileInSync, InterruptedException : " + e);
        }

        return result;
    }

    /**
     * The path joins the directory and the name with "/", so "a.log" is read from
     * "/analytics_subdata/nxlog/a.log". Returns null on bad arguments, on ExecutionException or on
     * interruption; otherwise it returns the map from NxUtils.fromJson.
     */
    public Map<String, Object> readLogFileInSync(ExecutorService executorService, final String logFileName) {
        if(executorService == null || logFileName == null || logFileName.isEmpty()) {
            return null;
        }

        Map<String, Object> result = null;

        try {
            Future<Map<String, Object>> readLogFileTask = executorService.submit(new Callable<Map<String, Object>>() {
                @Override
                public Map<String, Object> call() throws Exception {
                    Context context = NxContextManager.getInstance().getContext();
                    String logString = NxFileManager.getInstance().readFileByEntire(context, NXLOG_FILE_PACKAGE_NAME + "/" + logFileName);
                    return NxUtils.fromJson(logString);
                }
            });
            result = readLogFileTask.get();
        } catch (ExecutionException e) {
            NxLogcat.e("writeLogFileInSync, ExecutionException : " + e);
        } catch (InterruptedException e) {
            NxLogcat.e("writeLogFileInSync, InterruptedException : " + e);
        }

        return result;
    }

    /**
     * There is no argument check here. A null executor throws NullPointerException at once, while
     * a null list fails inside the task and shows up only through the returned Future.
     */
    public Future deleteLogFileInAsync(ExecutorService executorService, final List<String> logFileNames) {
        return executorService.submit(new Runnable() {
            @Override
            public void run() {
                Context context = NxContextManager.getInstance().getContext();
                for(String logFileName : logFileNames) {
                    NxFileManager.getInstance().deleteFile(context, NXLOG_FILE_PACKAGE_NAME + "/" + logFileName);
                }
            }
        });
    }
}
