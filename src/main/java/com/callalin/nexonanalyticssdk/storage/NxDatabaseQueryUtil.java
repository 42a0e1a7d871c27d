package com.callalin.nexonanalyticssdk.storage;

import com.callalin.nexonanalyticssdk.util.NxStringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the value lists that NxDatabase's bulk queries are formatted with.
 */
public enum NxDatabaseQueryUtil {
    /**
     * The single enum constant gives one shared instance with no lazy setup.
     */
    INSTANCE;

    /**
     * SQLite takes at most 500 rows in one multi-row VALUES clause, so bulk inserts are split
     * into groups of this size.
     */
    public static final int BULK_INSERT_MAX_ROWS = 500;

    /**
     * The ids joined for an IN ( ... ) clause, e.g. [3, 4, 9] gives "3, 4, 9".
     */
    public String createBulkLogIdsQuery(List<Long> logIds) {
        // An empty list gives an empty string.
        StringBuilder ids = new StringBuilder();
        for (Long logId : logIds) {
            if (ids.length() > 0) {
                ids.append(", ");
            }
            // Ids are written as bare numbers, so they need no quoting. A null element throws from
            // longValue().
            ids.append(logId.longValue());
        }
        return ids.toString();
    }

    /**
     * One "( 'type', summaryType )" row per log for the summary_info table (log_type,
     * summary_type), in groups of at most BULK_INSERT_MAX_ROWS rows; quotes in a type are doubled.
     * Null for an empty list.
     */
    public List<String> createBulkSummaryInsertQuery(List<NxLogModel> summaryLogList, int summaryType) {
        // Returns null rather than an empty list, so callers must check for null.
        if (summaryLogList == null || summaryLogList.isEmpty()) {
            return null;
        }

        List<String> valueGroups = new ArrayList<>();
        StringBuilder values = new StringBuilder();
        int rows = 0;
        for (NxLogModel logModel : summaryLogList) {
            if (rows > 0) {
                values.append(", ");
            }
            // A null type becomes an unquoted SQL NULL. Doubling quotes keeps a type as one
            // literal, e.g. it's becomes 'it''s'.
            String logType = logModel.getLogType() == null ? "NULL"
                    : "'" + logModel.getLogType().replace("'", "''") + "'";
            values.append(NxStringUtils.formatWithUSLocale("( %s, %d )", logType, summaryType));
            rows++;

            // For example, 1,200 logs give groups of 500, 500 and 200 rows.
            if (rows == BULK_INSERT_MAX_ROWS) {
                valueGroups.add(values.toString());
                // Emptied so the next group starts without a leading comma.
                values.setLength(0);
                rows = 0;
            }
        }
        // Adds the last partial group. When the count is an exact multiple of 500, this is
        // skipped, so no empty group is added.
        if (rows > 0) {
            valueGroups.add(values.toString());
        }
        return valueGroups;
    }
}
