/*
 * Defines the storage operations for logs: issuing and deleting log keys, inserting and reading
 * log records, removing records while recording summary counts, and tracking the summary time
 * window. It also covers an in-memory storage limit and per-key updates of the country and
 * time-sync data.
 */
package com.callalin.nexonanalyticssdk.storage;

import com.callalin.nexonanalyticssdk.log.NxLog;

import java.util.List;
import java.util.Map;

public interface NxLogRepository {
    long createLogKey();

    boolean deleteLogKey(long logKey);

    NxSummaryTimeModel fetchAndUpdateSummaryTime();

    int getLogCount();

    List<NxLogModel> getLogInfo(int limit);

    List<NxLogModel> getLogInfo(long logKey, int limit);

    long getOldestLogKey();

    int getStorageLimitCount();

    boolean insertLog(long logId, NxLog nxLog);

    boolean insertSummaryInfo(String logType, int summaryType);

    Map<String, Object> popSummaryInfo();

    /**
     * Looks up to deleteCount records itself, then removes them the same way as the list overload.
     */
    int removeLogInfo(int deleteCount, int summaryType);

    /**
     * Returns how many records were deleted from the database.
     */
    int removeLogInfo(List<NxLogModel> logInfoList, int summaryType);

    void setStorageLimitCount(int storageLimitCount);

    void updateCountryName(String countryName, long logKey);

    void updateTimeDiffAndTimeSync(long logKey, boolean timeSync, long timeDiff);

}
