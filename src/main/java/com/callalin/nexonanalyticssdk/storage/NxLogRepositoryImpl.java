/*
 * Adapts an NxDatabase to NxLogRepository as a process-wide singleton, splitting each log between
 * a file (the body) and a database row (key, time, type and file name). Reads join the two again
 * by loading each record's file and merging in its time-sync and country data. Removal records
 * summary counts first, then deletes the files asynchronously, then deletes the rows. On
 * NxDatabaseException, most methods stop the log scheduler, hand the exception to
 * NxExceptionManager and return a neutral value (false, 0, null or -1) instead of throwing.
 * initialize must run before getInstance returns anything but null.
 */
package com.callalin.nexonanalyticssdk.storage;

import com.callalin.nexonanalyticssdk.core.NxExecutorService;
import com.callalin.nexonanalyticssdk.core.NxLogFileInteractor;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.storage.mapper.NxLogMapper;
import com.callalin.nexonanalyticssdk.util.NxFileManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.List;
import java.util.Map;

public class NxLogRepositoryImpl implements NxLogRepository {

    private static NxLogRepositoryImpl instance;
    private NxDatabase database;
    /**
     * Held in memory only, with a default of 1000. This class only stores and returns the value
     * and never enforces it.
     */
    private int storageLimitCount = 1000;

    private NxLogRepositoryImpl(NxDatabase database) {
        this.database = database;
    }

    public static NxLogRepositoryImpl getInstance() {
        return instance;
    }

    /**
     * Only the first call made while no instance exists creates one. Later calls keep the existing
     * instance and ignore their database argument.
     */
    public static void initialize(NxDatabase database) {
        if (NxLogRepositoryImpl.instance == null) {
            synchronized (NxLogRepositoryImpl.class) {
                NxLogRepositoryImpl.instance = new NxLogRepositoryImpl(database);
            }
        }
    }

    @Override
    public long createLogKey() {
        // Stays -1 when the database fails. Unlike the other methods, this path records the
        // exception without stopping the scheduler.
        long logKey = -1;
        try {
            // A new time-diff row with a value of 0 is what creates the key. The key returned is
            // whatever the database reports as the latest key after that insert.
            database.insertTimeDiff(0);
            logKey = database.getLatestLogKey();
        } catch (NxDatabaseException e) {
            NxExceptionManager.getInstance().writeException(e);
        }
        return logKey;
    }

    @Override
    public boolean deleteLogKey(long logKey) {
        boolean result = false;
        try {
            result = database.deleteLogKey(logKey);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
        return result;
    }

    @Override
    public NxSummaryTimeModel fetchAndUpdateSummaryTime() {
        NxSummaryTimeModel nxSummaryTimeModel = null;
        try {
            long beforeTime = database.getSummaryBeginTime();
            long currentTime = NxTimeManager.getInstance().getFixedCurrentTime();
            // A stored begin time of 0 means no row exists yet, so one is inserted instead of
            // updated. For example, on the first call the result is (0, now); on a later call it
            // is (previous now, new now).
            if (beforeTime == 0) {
                database.insertSummaryBeginTime(currentTime);
            } else {
                database.updateSummaryBeginTime(currentTime);
            }
            nxSummaryTimeModel = new NxSummaryTimeModel(beforeTime, currentTime);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
        // Null if any database step failed.
        return nxSummaryTimeModel;
    }

    @Override
    public int getLogCount() {
        int logCount = 0;
        try {
            logCount = database.getLogCount();
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
        return logCount;
    }

    @Override
    public List<NxLogModel> getLogInfo(int limit) {
        List<NxLogModel> nxLogModelList = null;
        try {
            nxLogModelList = database.getLogInfo(limit);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }

        return nxLogModelList;
    }

    @Override
    public List<NxLogModel> getLogInfo(long logKey, int limit) {
        List<NxLogModel> nxLogModelList = null;
        try {
            nxLogModelList = database.getLogInfo(logKey, limit);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }

        if (nxLogModelList != null) {
            for (NxLogModel nxLogModel : nxLogModelList) {
                // Blocks until the file is read on the output disk executor, one read per record.
                // The file's map becomes the record's contents after the stored time-sync,
                // timestamp and country values are merged into it.
                Map<String, Object> coreLog = NxLogFileInteractor.INSTANCE.readLogFileInSync(NxExecutorService.getInstance().getOutputDiskIoExecutorService(), nxLogModel.getLogFileName());
                NxLogMapper.INSTANCE.mapTimeSyncAndCurrentTime(coreLog, nxLogModel.isTimeSync(), nxLogModel.getCurrentTime());
                NxLogMapper.INSTANCE.mapToCountryName(coreLog, nxLogModel.getCountryName());
                nxLogModel.setLogContents(coreLog);
            }
        }
        return nxLogModelList;
    }

    @Override
    public long getOldestLogKey() {
        // Returns 0 rather than -1 on failure, which is a different neutral value from
        // createLogKey.
        long logKey = 0;
        try {
            logKey = database.getOldestLogKey();
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
        return logKey;
    }

    @Override
    public int getStorageLimitCount() {
        return storageLimitCount;
    }

    @Override
    public boolean insertLog(long logKey, NxLog nxLog) {
        boolean result = false;
        try {
            // Uses getCurrentTimestamp here, whereas the summary window uses getFixedCurrentTime.
            // The same timestamp goes into both the file name and the database row.
            long currentTime = NxTimeManager.getInstance().getCurrentTimestamp();
            String logFileName = NxFileManager.getInstance().createNxLogFileName(nxLog.getSequenceNo(), nxLog.getSessionId(), currentTime);

            // first file than db
            if (!NxLogFileInteractor.INSTANCE.writeLogFileInSync(NxExecutorService.getInstance().getInputDiskIoExecutorService(), logFileName, nxLog)) {
                NxLogcat.e("enqueue core log fail! Database insert isn't");
                return false;
            }

            // A non-positive key or a missing type name skips the database insert and returns
            // false, even though the file has already been written.
            if (logKey <= 0 || nxLog.getTypeName() == null || nxLog.getTypeName().isEmpty()) {
                return false;
            }

            database.insertLog(logFileName, logKey, currentTime, nxLog.getTypeName(), nxLog.isNxlogType());
            result = true;
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }

        return result;
    }

    @Override
    public boolean insertSummaryInfo(String logType, int summaryType) {
        boolean result = false;
        try {
            database.insertSummaryInfo(logType, summaryType);
            result = true;
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
        return result;
    }

    @Override
    public Map<String, Object> popSummaryInfo() {
        // Calls the database directly, with none of the exception handling the other methods use.
        return database.popSummaryInfo();
    }

    @Override
    public int removeLogInfo(List<NxLogModel> logInfoList, int summaryType) {
        int deleteCount = 0;
        if (logInfoList != null) {
            try {
                // Summary counts are recorded before anything is deleted, so they are written even
                // if a later delete step throws.
                database.insertBulkSummaryInfo(logInfoList, summaryType);

                // Queues the file deletes without waiting for them. The row delete below can
                // therefore finish before the files are gone.
                NxLogFileInteractor.INSTANCE.deleteLogFileInAsync(NxExecutorService.getInstance().getOutputDiskIoExecutorService(),
                        NxLogMapper.INSTANCE.mapToLogFileName(logInfoList));

                deleteCount = database.deleteLog(NxLogMapper.INSTANCE.mapToLogId(logInfoList));
            } catch (NxDatabaseException e) {
                NxLogManager.getInstance().stopScheduler(-1);
                NxExceptionManager.getInstance().writeException(e);
            }
        }
        return deleteCount;
    }

    @Override
    public void setStorageLimitCount(int storageLimitCount) {
        this.storageLimitCount = storageLimitCount;
    }

    @Override
    public void updateCountryName(String countryName, long logKey) {
        try {
            database.updateCountryName(countryName, logKey);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    @Override
    public void updateTimeDiffAndTimeSync(long logKey, boolean isTimeSync, long timeDiff) {
        try {
            database.updateTimeDiffAndTimeSync(logKey, isTimeSync, timeDiff);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }
    }

    /**
     * Reads up to deleteCount records straight from the database, without loading their file
     * contents, and passes them to the list overload. Returns 0 if the read failed.
     */
    @Override
    public int removeLogInfo(int deleteCount, int summaryType) {
        List<NxLogModel> nxLogInfoList = null;
        try {
            nxLogInfoList = database.getLogInfo(deleteCount);
        } catch (NxDatabaseException e) {
            NxLogManager.getInstance().stopScheduler(-1);
            NxExceptionManager.getInstance().writeException(e);
        }

        if (nxLogInfoList != null) {
            return removeLogInfo(nxLogInfoList, summaryType);
        }

        return 0;
    }
}
