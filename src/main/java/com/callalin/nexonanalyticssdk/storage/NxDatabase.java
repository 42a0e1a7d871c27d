/*
 * Stores SDK log records in a local SQLite file and serves them back in batches, through one
 * shared open helper. Each log row points by log_key to a log_common_info row holding a time
 * offset, a sync flag and a country name; summary_info and the one-row summary_sub_info hold
 * summary state. Outside the schema callbacks and the methods that take a db argument, access
 * reaches the database through getSQLiteDatabaseWithRetries under the class-wide LOCK monitor, and
 * that method reopens with growing sleeps when the file can't be opened or is locked. Writes go
 * through the two executeSqlQuery overloads and deletes through deleteSqlQuery, both turning
 * failures into NxDatabaseException, while reads take a cursor from executeSqlQueryForCursor and
 * close it themselves. insertTimeDiff makes a common-info row, insertLog adds log rows under its
 * key, and getLogInfo joins the two and adds the stored offset to each log time.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.exception.NxDatabaseException;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.storage.mapper.NxLogMapper;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * NxLog 저장 및 관리를 위한 SQLite Database 관리 클래스.
 */
public class NxDatabase extends SQLiteOpenHelper {

    /**
     * Public name of the database file; it is the file name this helper opens.
     */
    public static final String DATABASE_NAME = "nxlog";

    /**
     * SQLiteOpenHelper compares this with the stored version: a higher value runs onUpgrade and a
     * lower one runs onDowngrade, so onUpgrade's per-version branches must be extended whenever
     * this changes.
     */
    private static final int DATABASE_VERSION = 7;

    private static final String TABLE_NAME_LOG = "log";
    private static final String TABLE_NAME_LOG_COMMON_INFO = "log_common_info";
    private static final String TABLE_NAME_FUNNELS = "funnels";
    private static final String TABLE_NAME_SUMMARY_INFO = "summary_info";
    private static final String TABLE_NAME_SUMMARY_SUB_INFO = "summary_sub_info";
    /**
     * SQLite's internal table holding the last AUTOINCREMENT value per table; a failed upgrade
     * reads and rewrites it so log_common_info keys keep counting up.
     */
    private static final String TABLE_NAME_SQLITE_SEQUENCE = "sqlite_sequence";

    private static final String COLUMN_LOGID = "log_id";
    private static final String COLUMN_CONTENTS = "contents";
    private static final String COLUMN_LOG_TIME = "log_time";
    private static final String COLUMN_LOG_TYPE = "log_type";
    private static final String COLUMN_IS_NXLOG_TYPE = "is_nxlog_type";
    private static final String COLUMN_LOG_KEY = "log_key";
    private static final String COLUMN_TIME_DIFF = "time_diff";
    private static final String COLUMN_COUNTRY_NAME = "country_name";
    private static final String COLUMN_TIMESYNC = "time_sync";
    private static final String COLUMN_SUMMARY_TYPE = "summary_type";
    private static final String COLUMN_SUMMARY_BEGIN_TIME = "summary_begin_time";
    private static final String COLUMN_SEQ = "seq";
    private static final String COLUMN_NAME = "name";

    /**
     * Open attempts before giving up; with the back-off below, five attempts sleep
     * 400+800+1200+1600 = 4000 ms in total before the first failure is rethrown.
     */
    private static final int DATABASE_OPEN_RETRY_MAX = 5;
    /**
     * Milliseconds multiplied by the retry count to get each sleep, so waits grow linearly.
     */
    private static final int DATABASE_OPEN_RETRY_BACK_OFF = 400;

    /**
     * log_key ties each row to a log_common_info row whose time_diff, time_sync and country_name
     * the select queries join in; AUTOINCREMENT keeps log_id rising, so ordering by it gives
     * insertion order.
     */
    private final String QUERY_CREATE_LOG_TABLE =
            "CREATE TABLE " + TABLE_NAME_LOG + "(" +
                    COLUMN_LOGID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_CONTENTS + " TEXT, " +
                    COLUMN_LOG_TIME + " INTEGER, " +
                    COLUMN_LOG_KEY + " INTEGER, " +
                    COLUMN_LOG_TYPE + " TEXT, " +
                    COLUMN_IS_NXLOG_TYPE + " INTEGER, " +
                    "FOREIGN KEY(" + COLUMN_LOG_KEY + ") REFERENCES " + TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_LOG_KEY + ")" +
                    ");";

    /**
     * log_key is AUTOINCREMENT, so SQLite never reuses a key, even after the highest row is
     * deleted; time_sync defaults to 0, so a new row reads as not synced until
     * updateTimeDiffAndTimeSync sets it.
     */
    private final String QUERY_CREATE_LOG_COMMON_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_LOG_COMMON_INFO + "(" +
                    COLUMN_LOG_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TIME_DIFF + " INTEGER, " +
                    COLUMN_TIMESYNC + " INTEGER DEFAULT 0, " +
                    COLUMN_COUNTRY_NAME + " TEXT" +
                    ")";

    /**
     * Pairs a log type with a summary type; there is no key, so duplicate pairs are kept.
     */
    private final String QUERY_CREATE_SUMMARY_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUMMARY_INFO + "(" +
                    COLUMN_LOG_TYPE + " TEXT, " +
                    COLUMN_SUMMARY_TYPE + " INTEGER " +
                    ");";

    /**
     * Holds the summary begin time; reads and updates touch only rowid 1.
     */
    private final String QUERY_CREATE_SUMMARY_SUB_INFO_TABLE =
            "CREATE TABLE " + TABLE_NAME_SUMMARY_SUB_INFO + "(" +
                    COLUMN_SUMMARY_BEGIN_TIME + " INTEGER " +
                    ");";

    /**
     * Quoting plus IF EXISTS lets a drop of an absent table, such as funnels, pass without error.
     */
    private final String QUERY_DROP_TABLE = "DROP TABLE IF EXISTS '%s'";
    /**
     * Reads the AUTOINCREMENT counter that sqlite_sequence keeps for log_common_info.
     */
    private final String QUERY_SELECT_LOG_COMMON_INFO_SEQ =
            "SELECT " + COLUMN_SEQ + " FROM " + TABLE_NAME_SQLITE_SEQUENCE + " WHERE " + COLUMN_NAME +
                    " = '" + TABLE_NAME_LOG_COMMON_INFO + "'";
    private final String QUERY_SELECT_TIME_DIFF =
            "SELECT " + COLUMN_TIME_DIFF + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " + COLUMN_LOG_KEY + " = %d ";
    private final String QUERY_SELECT_COUNTRY_NAME =
            "SELECT " + COLUMN_COUNTRY_NAME + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " WHERE " + COLUMN_LOG_KEY + " = %d ";
    /**
     * COUNT returns one row even on an empty table, giving 0.
     */
    private final String QUERY_SELECT_COUNT = "SELECT COUNT(" + COLUMN_LOGID + ") FROM " + TABLE_NAME_LOG;
    /**
     * Ascending with LIMIT 1 gives the smallest, oldest log_key; the DESC form below gives the
     * newest.
     */
    private final String QUERY_SELECT_LOG_KEY =
            "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " ASC LIMIT 1;";
    private final String QUERY_SELECT_LAST_LOG_KEY =
            "SELECT " + COLUMN_LOG_KEY + " FROM " + TABLE_NAME_LOG_COMMON_INFO + " ORDER BY " + COLUMN_LOG_KEY + " DESC LIMIT 1";
    /**
     * The column order here fixes the cursor indexes 0 to 7 read in getLogInfo(String), and both
     * select forms must keep it; the INNER JOIN drops log rows whose log_key has no common-info
     * row.
     */
    private final String QUERY_SELECT_LOG_INFO_WITH_LIMIT =
            "SELECT " + TABLE_NAME_LOG + "." + COLUMN_LOGID + ", " + TABLE_NAME_LOG + "." + COLUMN_CONTENTS + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_LOG_TIME + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIME_DIFF
                    + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC + ", " +
                    TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_COUNTRY_NAME + " FROM " +
                    TABLE_NAME_LOG + " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON " +
                    TABLE_NAME_LOG + "." + COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY + " ORDER BY "
                    + TABLE_NAME_LOG + "." + COLUMN_LOGID + " ASC LIMIT %d ;";
    /**
     * Same columns and join as above, limited to one log_key; the first %d is the key and the
     * second is the limit.
     */
    private final String QUERY_SELECT_LOG =
            "SELECT " + TABLE_NAME_LOG + "." + COLUMN_LOGID + ", " + TABLE_NAME_LOG + "." + COLUMN_CONTENTS + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_LOG_TIME + ", " + TABLE_NAME_LOG + "." + COLUMN_LOG_TYPE + ", " +
                    TABLE_NAME_LOG + "." + COLUMN_IS_NXLOG_TYPE + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIME_DIFF
                    + ", " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_TIMESYNC + ", " +
                    TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_COUNTRY_NAME + " FROM " +
                    TABLE_NAME_LOG + " INNER JOIN " + TABLE_NAME_LOG_COMMON_INFO + " ON " +
                    TABLE_NAME_LOG + "." + COLUMN_LOG_KEY + " = " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY +
                    " WHERE " + TABLE_NAME_LOG_COMMON_INFO + "." + COLUMN_LOG_KEY +
                    " = %d ORDER BY " + TABLE_NAME_LOG + "." + COLUMN_LOGID + " ASC LIMIT %d ;";
    private final String QUERY_SELECT_SUMMARY_INFO =
            "SELECT " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " FROM " + TABLE_NAME_SUMMARY_INFO;
    /**
     * Reads only rowid 1, matching the update query below.
     */
    private final String QUERY_SELECT_SUMMARY_BEGIN_TIME =
            "SELECT " + COLUMN_SUMMARY_BEGIN_TIME + " FROM " + TABLE_NAME_SUMMARY_SUB_INFO + " WHERE ROWID = 1";
    /**
     * Writes a sequence row so the next AUTOINCREMENT log_key starts above the given value.
     */
    private final String QUERY_INSERT_LOG_COMMON_INFO_SEQ =
            "INSERT INTO " + TABLE_NAME_SQLITE_SEQUENCE + " (" + COLUMN_NAME + ", " + COLUMN_SEQ + ") VALUES ( '%s', %d );";
    /**
     * Only time_diff is given; log_key is assigned, time_sync takes its default 0 and country_name
     * stays null.
     */
    private final String QUERY_INSERT_TIME_DIFF =
            "INSERT INTO " + TABLE_NAME_LOG_COMMON_INFO + " (" + COLUMN_TIME_DIFF + ") VALUES ( %d );";
    /**
     * Uses bind arguments, so contents and type strings are passed as values rather than spliced
     * into SQL text; insertLog supplies them in this column order.
     */
    private final String QUERY_INSERT_LOG =
            "INSERT INTO " + TABLE_NAME_LOG + " ( " + COLUMN_CONTENTS + ", " + COLUMN_LOG_TIME + ", " + COLUMN_LOG_KEY
                    + ", " + COLUMN_LOG_TYPE + ", " + COLUMN_IS_NXLOG_TYPE
                    + ") VALUES ( ?, ?, ?, ?, ? );";
    private final String QUERY_INSERT_SUMMARY_INFO =
            "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " ( " + COLUMN_LOG_TYPE + ", " + COLUMN_SUMMARY_TYPE + " ) VALUES ( ?, ? )";
    private final String QUERY_INSERT_SUMMARY_BEGIN_TIME =
            "INSERT INTO " + TABLE_NAME_SUMMARY_SUB_INFO + " ( " + COLUMN_SUMMARY_BEGIN_TIME + " ) VALUES ( %d )";
    /**
     * The %s receives one ready VALUES list from NxDatabaseQueryUtil, which must match
     * summary_info's two columns in order.
     */
    private final String QUERY_INSERT_BULK_SUMMARY_INFO = "INSERT INTO " + TABLE_NAME_SUMMARY_INFO + " VALUES %s;";
    private final String QUERY_UPDATE_TIME_DIFF_AND_TIMESYNC =
            "UPDATE " + TABLE_NAME_LOG_COMMON_INFO + " SET " + COLUMN_TIME_DIFF + " = %d, " + COLUMN_TIMESYNC +
                    " = %d  WHERE " + COLUMN_LOG_KEY + " = %d;";
    private final String QUERY_UPDATE_COUNTRY_NAME =
            "UPDATE " + TABLE_NAME_LOG_COMMON_INFO + " SET " + COLUMN_COUNTRY_NAME + " = ?  WHERE " + COLUMN_LOG_KEY + " = ?;";
    private final String QUERY_UPDATE_SUMMARY_BEGIN_TIME =
            "UPDATE " + TABLE_NAME_SUMMARY_SUB_INFO + " SET " + COLUMN_SUMMARY_BEGIN_TIME +
                    " = %d WHERE rowid = 1";
    /**
     * Has no WHERE clause, so it empties the whole summary_info table.
     */
    private final String QUERY_DELETE_SUMMARY_INFO = "DELETE FROM " + TABLE_NAME_SUMMARY_INFO;
    /**
     * These two are where clauses passed to SQLiteDatabase.delete, not complete statements.
     */
    private final String QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY = COLUMN_LOG_KEY + " = %d";
    private final String QUERY_DELETE_LOG_WHERE_SELECTED_LOGID = COLUMN_LOGID + " IN ( %s )";

    /**
     * Class-wide monitor around every database call; Java monitors are reentrant, so a method
     * holding it can call another that takes it, as popSummaryInfo does with
     * selectTotalSummaryInfo.
     */
    private static final Object LOCK = new Object();
    /**
     * Single shared helper, created by getInstance.
     */
    private static NxDatabase instance;

    private NxDatabase(Context context) {
        // SQLiteOpenHelper defers opening until getWritableDatabase is first called, and onCreate,
        // onUpgrade or onDowngrade run at that point.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQL문을 실행한다.
     *
     * @param query SQL문
     */
    private void executeSqlQuery(String query) throws NxDatabaseException {
        // Any exception, including an open failure rethrown after the retries, is logged with the
        // query and turned into NxDatabaseException.
        synchronized (LOCK) {
            try {
                getSQLiteDatabaseWithRetries().execSQL(query);
            } catch (Exception e) {
                NxLogcat.e("Exception " + e.toString() + ", Query : " + query);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }
        }
    }

    /**
     * 바인딩 인자와 함께 SQL문을 실행한다.
     *
     * @param query    SQL문
     * @param bindArgs 바인딩 인자
     */
    private void executeSqlQuery(String query, Object[] bindArgs) throws NxDatabaseException {
        synchronized (LOCK) {
            try {
                getSQLiteDatabaseWithRetries().execSQL(query, bindArgs);
            } catch (Exception e) {
                NxLogcat.e("Exception " + e.toString() + ", Query : " + query);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }
        }
    }

    /**
     * SQL문을 실행한다.
     *
     * @param query SQL문
     */
    private Cursor executeSqlQueryForCursor(String query) {
        // Nothing is caught here, so failures reach the caller, whose own try wraps them; the
        // caller owns the returned cursor and must close it, as each read does with
        // try-with-resources.
        synchronized (LOCK) {
            SQLiteDatabase db = getSQLiteDatabaseWithRetries();
            return db.rawQuery(query, null);
        }
    }

    /**
     * SQLite 데이터베이스 파일의 접속을 시도한다.
     *
     * @return 데이터베이스의 파일을 가리키는 {@link SQLiteDatabase} 객체를 반환한다.
     */
    private SQLiteDatabase getConnection() {
        // Only the two open failures are logged and rethrown, so the retry loop can catch them;
        // other exceptions pass straight out without a retry.
        synchronized (LOCK) {
            try {
                return getWritableDatabase();
            } catch (SQLiteCantOpenDatabaseException | SQLiteDatabaseLockedException e) {
                NxLogcat.e("DB connection Exception :" + e);
                throw e;
            }
        }
    }

    /**
     * NxDatabase 인스턴스를 얻는다.
     *
     * @param context : Context the instance
     */
    public static NxDatabase getInstance(Context context) {
        // A null context gives null rather than an exception.
        if (null == context) {
            return null;
        }

        // The first context passed in fixes the instance; later calls ignore their context.
        if (null == instance) {
            instance = new NxDatabase(context);
        }

        return instance;
    }

    /**
     * 특정 Query에 해당하는 Log 리스트를 반환한다.
     *
     * @param query 로그를 요청하는 query
     * @return 저장되어 있는 모든 로그 리스트
     */
    private List<NxLogModel> getLogInfo(String query) throws NxDatabaseException {
        synchronized (LOCK) {
            try {
                // Stays null when the query returns no rows, so callers get null rather than an
                // empty list; if rows exist but all are skipped, the list is empty.
                List<NxLogModel> logInfoList = null;
                try (Cursor cursor = executeSqlQueryForCursor(query)) {
                    // On an empty cursor moveToFirst leaves it after the last row, so the count
                    // check decides whether the loop runs.
                    cursor.moveToFirst();
                    if (cursor.getCount() != 0) {
                        logInfoList = new ArrayList<>();

                        while (!cursor.isAfterLast()) {
                            long logId = cursor.getLong(0);
                            String contents = cursor.getString(1);

                            // Rows with null contents are skipped and not returned, so they stay
                            // in the table until deleted by id.
                            if (contents == null) {
                                cursor.moveToNext();
                                continue;
                            }

                            long logtime = cursor.getLong(2);
                            String logtype = cursor.getString(3);
                            int isNxlogType = cursor.getInt(4);
                            long timeDiff = cursor.getLong(5);
                            // Only a stored 1 counts as synced; 0 or null read as false.
                            boolean isTimeSync = cursor.getInt(6) == 1;
                            // The stored offset is added to the log time: log_time 1000 with
                            // time_diff 250 gives 1250.
                            long resultTime = logtime + timeDiff;
                            String countryName = cursor.getString(7);

                            // The last constructor argument is always null here.
                            logInfoList.add(new NxLogModel(
                                    logId, logtype, isNxlogType, contents, isTimeSync, resultTime, countryName, null
                            ));

                            cursor.moveToNext();
                        }
                    }
                }
                return logInfoList;
            } catch (Exception e) {
                // Cursor and mapping failures are both wrapped; by this point try-with-resources
                // has already closed the cursor.
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }
        }
    }

    /**
     * {@link SQLiteDatabase}를 반환한다.
     * DB 오픈에 실패한 경우 재시도 횟수 만큼 재시도한다.
     *
     * @return 데이터베이스의 파일을 가리키는 {@link SQLiteDatabase} 객체를 반환한다.
     */
    private SQLiteDatabase getSQLiteDatabaseWithRetries() {
        synchronized (LOCK) {
            // Keeps the first failure, which is what gets rethrown, while the stage log reports
            // the message of the latest one.
            SQLiteException exception = null;
            int retries = 0;

            while (true) {
                try {
                    return getConnection();
                } catch (SQLiteCantOpenDatabaseException | SQLiteDatabaseLockedException e) {
                    if (exception == null) {
                        exception = e;
                    }

                    // Counts failed attempts: after attempts 1 to 4 it sleeps 400, 800, 1200 and
                    // 1600 ms, and the fifth failure brings the count to 5 and stops.
                    if (++retries >= DATABASE_OPEN_RETRY_MAX) {
                        NxInternalStage.getInstance().sendInternalStageLog(
                                4,
                                NxStringUtils.formatWithUSLocale("Failed to open database:(%s)", e.getMessage())
                        );
                        throw exception;
                    }
                    // The sleep happens while LOCK is held, so every other database call waits out
                    // the back-off too.
                    SystemClock.sleep(DATABASE_OPEN_RETRY_BACK_OFF * retries);
                }
            }
        }
    }

    /**
     * database upgrade시 country name column을 추가한다.
     *
     * @param db SQLiteDatabase
     */
    public boolean addCountryNameColumn(SQLiteDatabase db) {
        // Runs on the db handed in by onUpgrade; any failure, such as the column already existing,
        // returns false, and onUpgrade then rebuilds the log tables.
        synchronized (LOCK) {
            try {
                String addCountryNameColumnStatement = NxStringUtils.formatWithUSLocale(
                        "ALTER TABLE %s ADD COLUMN %s TEXT DEFAULT NULL",
                        TABLE_NAME_LOG_COMMON_INFO,
                        COLUMN_COUNTRY_NAME);
                db.execSQL(addCountryNameColumnStatement);
            } catch (Exception e) {
                return false;
            }
        }

        return true;
    }

    /**
     * 특정 ID에 해당하는 Log를 삭제한다.
     *
     * @param logIds 삭제할 Log ID 리스트
     * @return 삭제된 Log의 개수
     */
    public int deleteLog(List<Long> logIds) throws NxDatabaseException {
        String deleteBulkLogQuery;
        int deleteCount = 0;

        // Null or empty input returns 0 without touching the database.
        if (logIds == null || logIds.isEmpty()) {
            NxLogcat.w("delete DataList null or empty : " + logIds);
            return deleteCount;
        }

        // deleteLog(String) places the text built here inside the IN ( ) list.
        deleteBulkLogQuery = NxDatabaseQueryUtil.INSTANCE.createBulkLogIdsQuery(logIds);
        deleteCount = deleteLog(deleteBulkLogQuery);

        return deleteCount;
    }

    /**
     * 특정 로그 키에 따른 로그를 삭제한다.
     *
     * @param delLogKey 삭제할 Log의 Key
     * @return : key가 삭제되었는지 유무
     */
    public boolean deleteLogKey(long delLogKey) throws NxDatabaseException {
        String deleteWhereClause = NxStringUtils.formatWithUSLocale(QUERY_DELETE_LOG_COMMON_WHERE_LOG_KEY, delLogKey);

        // log_key is the primary key, so at most one row can match; the result is true only when
        // exactly one row was removed. Log rows that use that key are not deleted by this call.
        return deleteSqlQuery(TABLE_NAME_LOG_COMMON_INFO, deleteWhereClause) == 1;
    }

    /**
     * 파라미터의 Query를 수행한다.
     *
     * @param table : 테이블
     * @param query : whereClause 조건 문자열
     * @return : 삭제된 Log의 개수
     */
    public int deleteSqlQuery(String table, String query) throws NxDatabaseException {
        int deleteCount;
        synchronized (LOCK) {
            try {
                // delete returns the number of rows removed.
                deleteCount = getSQLiteDatabaseWithRetries().delete(table, query, null);
            } catch (Exception e) {
                NxLogcat.e("Exception " + e.toString());
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }
        }

        return deleteCount;
    }

    /**
     * Summary 된 모든 Log를 삭제한다.
     */
    public void deleteTotalSummaryInfo() throws NxDatabaseException {
        // Failures are logged again here and passed on as NxDatabaseException.
        try {
            executeSqlQuery(QUERY_DELETE_SUMMARY_INFO);
        } catch (Exception e) {
            NxLogcat.e("Exception : " + e.getMessage());
            throw NxExceptionManager.getInstance().createNxDatabaseException(e);
        }
    }

    /**
     * logKey에 해당하는 로그에 country name 값을 가져온다.
     *
     * @param logKey 로그의 키값
     * @return countryName logKey에 해당하는 countryName, logKey에 해당되는 값이 없다면 null
     */
    public String getCountryName(long logKey) throws NxDatabaseException {
        synchronized (LOCK) {
            String countryName = null;
            String askCountryNameQuery = NxStringUtils.formatWithUSLocale(QUERY_SELECT_COUNTRY_NAME, logKey);

            try (Cursor cursor = executeSqlQueryForCursor(askCountryNameQuery)) {
                cursor.moveToFirst();
                // An unknown key leaves the cursor after the last row and returns null; a matching
                // row with no country also gives null.
                if (!cursor.isAfterLast()) {
                    countryName = cursor.getString(0);
                }
            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.toString() + ", Query : " + askCountryNameQuery);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return countryName;
        }
    }

    /**
     * 가장 최신의 로그 키값을 가져온다.
     *
     * @return 가장 최신의 로그의 로그 키값. 로그가 없을 시 0
     */
    public long getLatestLogKey() throws NxDatabaseException {
        synchronized (LOCK) {
            // Stays 0 when the table is empty; AUTOINCREMENT keys start at 1, so 0 never matches a
            // real key.
            long getLogKeyLatestQuery = 0;
            String getLastLogKey = QUERY_SELECT_LAST_LOG_KEY;

            try (Cursor cursor = executeSqlQueryForCursor(getLastLogKey)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    getLogKeyLatestQuery = cursor.getLong(0);
                }

            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.toString() + ", Query : " + getLastLogKey);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return getLogKeyLatestQuery;
        }
    }

    /**
     * logCommonInfo 테이블 마지막 시퀀스 값을 반환 한다.
     *
     * @return : seq의 값 없으면 0을 반환
     */
    public int getLogCommonInfoSeq(SQLiteDatabase db) {
        // Works on the db passed in rather than opening one, because it runs inside onUpgrade
        // while the helper is still opening the database.
        synchronized (LOCK) {
            int getLogCommonInfoSeq;

            try (Cursor cursor = db.rawQuery(QUERY_SELECT_LOG_COMMON_INFO_SEQ, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    getLogCommonInfoSeq = cursor.getInt(0);
                } else {
                    // No sequence row gives 0; a query error also gives 0 instead of stopping the
                    // upgrade.
                    return 0;
                }

            } catch (Exception e) {
                NxLogcat.e("getLogCommonInfoSeq, " + e.toString());
                return 0;
            }

            return getLogCommonInfoSeq;
        }
    }

    /**
     * 저장되어 있는 Log의 개수를 반환한다.
     *
     * @return 저장된 로그의 개수
     */
    public int getLogCount() throws NxDatabaseException {
        synchronized (LOCK) {
            int logCount;
            try (Cursor cursor = executeSqlQueryForCursor(QUERY_SELECT_COUNT)) {
                cursor.moveToFirst();
                // COUNT always yields one row, so the 0 branch only guards against an empty
                // cursor.
                logCount = (!cursor.isAfterLast()) ? cursor.getInt(0) : 0;
            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.toString() + ", Query : " + QUERY_SELECT_COUNT);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return logCount;
        }
    }

    /**
     * 가장 예전의 로그 키값을 가져온다.
     *
     * @return 가장 예전의 로그의 로그 키값, 로그 없으면 0
     */
    public long getOldestLogKey() throws NxDatabaseException {
        synchronized (LOCK) {
            // Stays 0 when log_common_info is empty.
            long oldestLogKey = 0;
            String getLogKeyOldestQuery = QUERY_SELECT_LOG_KEY;

            try (Cursor cursor = executeSqlQueryForCursor(getLogKeyOldestQuery)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    oldestLogKey = cursor.getInt(0);
                }

            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.toString() + ", Query : " + getLogKeyOldestQuery);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return oldestLogKey;
        }
    }

    /**
     * Summary begin 시간을 가져온다.
     *
     * @return Summary begin time, 값이 없으면 0
     */
    public long getSummaryBeginTime() throws NxDatabaseException {
        synchronized (LOCK) {
            // Stays 0 until insertSummaryBeginTime has created the row with rowid 1.
            long summaryBeginTime = 0;
            final String selectSummaryTimeQuery = QUERY_SELECT_SUMMARY_BEGIN_TIME;

            try (Cursor cursor = executeSqlQueryForCursor(selectSummaryTimeQuery)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    summaryBeginTime = cursor.getLong(0);
                }

            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.toString() + selectSummaryTimeQuery);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return summaryBeginTime;
        }
    }

    /**
     * logKey에 해당하는 로그에 Time Difference 값을 가져온다.
     *
     * @param logKey 로그의 키값
     * @return timeDiff logKey에 해당하는 TimeDiff, logKey에 해당되는 값이 없다면 0
     */
    public long getTimeDiff(long logKey) throws NxDatabaseException {
        synchronized (LOCK) {
            // A missing key gives 0, the same as an offset of zero.
            long timeDiff = 0;
            String selectTimeDiffQuery = NxStringUtils.formatWithUSLocale(QUERY_SELECT_TIME_DIFF, logKey);

            try (Cursor cursor = executeSqlQueryForCursor(selectTimeDiffQuery)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    timeDiff = cursor.getLong(0);
                }
            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.toString() + ", Query : " + selectTimeDiffQuery);
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return timeDiff;
        }
    }

    /**
     * summary 테이블에 summaryLogList 값을 삽입한다.
     *
     * @param summaryLogList summary 할 리스트
     * @param summaryType    summary 타입
     */
    public void insertBulkSummaryInfo(List<NxLogModel> summaryLogList, int summaryType) throws NxDatabaseException {
        synchronized (LOCK) {
            // A null or empty list does nothing.
            if (summaryLogList == null || summaryLogList.size() == 0) {
                return;
            }

            List<String> bulkSummaryInsertQuery = NxDatabaseQueryUtil.INSTANCE.createBulkSummaryInsertQuery(
                    summaryLogList, summaryType);

            if (bulkSummaryInsertQuery != null && !bulkSummaryInsertQuery.isEmpty()) {
                // Each string from the util runs as its own INSERT with no surrounding
                // transaction, so a failure partway through keeps the earlier batches and throws.
                for (int index = 0; index < bulkSummaryInsertQuery.size(); index++) {
                    String summaryValuesString = bulkSummaryInsertQuery.get(index);
                    String insertQuery = NxStringUtils.formatWithUSLocale(QUERY_INSERT_BULK_SUMMARY_INFO, summaryValuesString);
                    executeSqlQuery(insertQuery);
                }
            }
        }
    }

    /**
     * SQLite 데이터베이스에 로그를 삽입한다.
     *
     * @param contents      로그의 컨텐츠
     * @param logKey        로그의 키
     * @param logTime       로그의 시간
     * @param logType       로그의 타입
     * @param isNxlogType   로그가 닉스 로그 형태인지 여부 (no/yes == 0/1)
     */
    public void insertLog(String contents,
                          long logKey,
                          long logTime,
                          String logType,
                          boolean isNxlogType) throws NxDatabaseException {
        // The arguments follow QUERY_INSERT_LOG's column order, not this method's parameters, so
        // logTime comes before logKey; the boolean is stored as 1 or 0.
        executeSqlQuery(QUERY_INSERT_LOG, new Object[]{contents, logTime, logKey, logType, isNxlogType ? 1 : 0});
    }

    /**
     * log_common_info 테이블의 seq 값을 저장한다.
     *
     * @param db  SQLiteDatabase
     * @param seq 삽입할 seq value
     */
    public void insertLogCommonInfoSeq(SQLiteDatabase db, int seq) {
        synchronized (LOCK) {
            // Runs on the upgrade handle after resetLogTable; the rebuilt table has no sequence
            // row, so this insert restores the counter, and seq 42 makes the next log_key 43.
            String insertLogCommonInfoSeq = NxStringUtils.formatWithUSLocale(
                    QUERY_INSERT_LOG_COMMON_INFO_SEQ, TABLE_NAME_LOG_COMMON_INFO, seq);
            db.execSQL(insertLogCommonInfoSeq);
        }
    }

    /**
     * Summary Begin Time을 테이블에 삽입하는 함수
     *
     * @param beginTime begin time
     */
    public void insertSummaryBeginTime(long beginTime) throws NxDatabaseException {
        // Each call inserts a new row, but only rowid 1 is read or updated; in an empty table the
        // first insert gets rowid 1.
        String summaryBeginTimes = NxStringUtils.formatWithUSLocale(QUERY_INSERT_SUMMARY_BEGIN_TIME, beginTime);

        executeSqlQuery(summaryBeginTimes);
    }

    /**
     * Summary 로그를 삽입한다.
     *
     * @param summaryLogType Summary 로그의 타입
     * @param summaryType    summary 타입
     */
    public void insertSummaryInfo(String summaryLogType, int summaryType) throws NxDatabaseException {
        executeSqlQuery(
                QUERY_INSERT_SUMMARY_INFO, new Object[]{summaryLogType, summaryType}
        );
    }

    /**
     * Time Difference를 삽입한다.
     *
     * @param timeDiff 삽입할 Time Difference
     */
    public void insertTimeDiff(long timeDiff) throws NxDatabaseException {
        // Adds a common-info row with a new log_key; getLatestLogKey returns that key as long as
        // no other insert happens in between.
        executeSqlQuery(NxStringUtils.formatWithUSLocale(QUERY_INSERT_TIME_DIFF, timeDiff));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this when no database file exists yet; onDowngrade also calls it
        // after dropping every table.
        synchronized (LOCK) {
            NxLogcat.i("DB tables are created.");

            // log_common_info is created first, as the table that log's foreign key names.
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_INFO_TABLE);
            db.execSQL(QUERY_CREATE_SUMMARY_SUB_INFO_TABLE);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        synchronized (LOCK) {
            // Drops every table, funnels included, then rebuilds them empty, so stored logs and
            // summaries are lost.
            NxLogcat.i("DB downgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);
            removeAllTables(db);
            onCreate(db);

            NxInternalStage.getInstance().sendInternalStageLog(31, "The Database Downgrade is completed.");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions 5 and below are rebuilt, and version 6 gains the country_name column; any other
        // old version leaves result true.
        synchronized (LOCK) {
            try {
                NxLogcat.i("DB Upgrade, Old DB Version : " + oldVersion + ", Current DB version : " + DATABASE_VERSION);

                boolean result = true;

                if (oldVersion <= 5) {
                    result = false;
                } else if (oldVersion == 6) {
                    result = addCountryNameColumn(db);
                }

                // UPGRADE FAIL -> RESET DATA

                if (result) {
                    NxInternalStage.getInstance().sendInternalStageLog(32, "The Database Upgrade succeeded.");

                } else {
                    // The sequence is read before the drop, because dropping log_common_info
                    // removes its sqlite_sequence row; putting it back keeps new log keys above
                    // every key given out before. The summary tables are left as they are.
                    int seq = getLogCommonInfoSeq(db);
                    resetLogTable(db);
                    insertLogCommonInfoSeq(db, seq);

                    NxInternalStage.getInstance().sendInternalStageLog(33,
                            "The DB is recreated after removal, due to DB upgrade failure.");
                }

                NxLogcat.i("DB New Version : " + newVersion + ", Upgrade Success : " + result);
            } catch (Exception e) {
                // Failures are recorded and swallowed, so the helper still finishes opening at the
                // new version.
                NxExceptionManager.getInstance().writeException(e);
            }
        }
    }

    /**
     * summaryInfo 데이터를 가져온 뒤 삭제하는 함수.
     */
    public Map<String, Object> popSummaryInfo() {
        synchronized (LOCK) {
            List<NxSummaryModel> nxSummaryModelList = null;
            Map<String, Object> summaryInfoMap = null;

            try {
                // getWritableDatabase returns the same open database on each call, so the
                // transaction begun here covers the select and delete that follow.
                getSQLiteDatabaseWithRetries().beginTransaction();
                nxSummaryModelList = selectTotalSummaryInfo();
                deleteTotalSummaryInfo();

                getSQLiteDatabaseWithRetries().setTransactionSuccessful();

            } catch (NxDatabaseException e) {
                // A database failure stops the scheduler with -1 and is recorded; if the select
                // was what failed, the method returns null.
                NxLogManager.getInstance().stopScheduler(-1);
                NxExceptionManager.getInstance().writeException(e);
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran; otherwise the
                // delete is rolled back and the summary rows stay.
                getSQLiteDatabaseWithRetries().endTransaction();
            }
            // An empty table gives an empty list, not null, so the mapper still runs and its
            // result is returned.
            if (nxSummaryModelList != null) {
                summaryInfoMap = NxLogMapper.INSTANCE.convertToSummaryInfo(nxSummaryModelList);
            }

            return summaryInfoMap;
        }
    }

    /**
     * 모든 테이블 삭제
     *
     * @param db SQLiteDatabase
     */
    public void removeAllTables(SQLiteDatabase db) {
        synchronized (LOCK) {
            NxLogcat.w("Sqlite All table Remove.");

            // funnels is dropped even though onCreate does not create it; IF EXISTS lets the drop
            // pass when the table is absent.
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_FUNNELS));
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_INFO));
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_SUMMARY_SUB_INFO));
            // log is dropped before log_common_info, the table its foreign key points at.
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_LOG));
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_LOG_COMMON_INFO));
        }
    }

    /**
     * LOG 테이블들을 삭제한 뒤 다시 생성한다.
     *
     * @param db SQLiteDatabase
     */
    public void resetLogTable(SQLiteDatabase db) {
        synchronized (LOCK) {
            // Delete Table, Create
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_LOG));
            // All log and common-info rows are lost while the summary tables stay; the drop also
            // removes log_common_info's sqlite_sequence row, which onUpgrade puts back afterward.
            db.execSQL(NxStringUtils.formatWithUSLocale(QUERY_DROP_TABLE, TABLE_NAME_LOG_COMMON_INFO));
            db.execSQL(QUERY_CREATE_LOG_TABLE);
            db.execSQL(QUERY_CREATE_LOG_COMMON_INFO_TABLE);
        }
    }

    /**
     * 모든 Summary 로그를 반환한다.
     *
     * @return 저장되어 있는 모든 Summary 로그 리스트
     */
    public List<NxSummaryModel> selectTotalSummaryInfo() throws NxDatabaseException {
        synchronized (LOCK) {
            // Starts empty, so a table with no rows gives an empty list, never null.
            List<NxSummaryModel> summaryList = new ArrayList<>();
            String selectSummaryInfoQuery = QUERY_SELECT_SUMMARY_INFO;

            try (Cursor cursor = executeSqlQueryForCursor(selectSummaryInfoQuery)) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String logType = cursor.getString(0);
                    int summaryType = cursor.getInt(1);

                    summaryList.add(new NxSummaryModel(logType, summaryType));
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                NxLogcat.e("Exception : " + e.getMessage());
                throw NxExceptionManager.getInstance().createNxDatabaseException(e);
            }

            return summaryList;
        }
    }

    /**
     * LogCommonInfo Table 의 특정 logKey에 countryName 값을 저장한다.
     *
     * @param countryName : 저장할 logKey에 대한 countryName
     * @param logKey      : countryName 에 해당 하는 logKey
     */
    public void updateCountryName(String countryName, long logKey) throws NxDatabaseException {
        // Bind arguments pass the country string as a value; an unknown key updates nothing and
        // raises no error.
        executeSqlQuery(QUERY_UPDATE_COUNTRY_NAME, new Object[]{countryName, logKey});
    }

    /**
     * Summary Begin Time을 새로운 시간으로 갱신 하는 함수
     *
     * @param newBeginTime updateBeginTime
     */
    public void updateSummaryBeginTime(long newBeginTime) throws NxDatabaseException {
        // Updates only rowid 1, so nothing changes until insertSummaryBeginTime has run.
        String updateTableSummarySubBeginTime = NxStringUtils.formatWithUSLocale(QUERY_UPDATE_SUMMARY_BEGIN_TIME, newBeginTime);

        executeSqlQuery(updateTableSummarySubBeginTime);
    }

    /**
     * LogCommonInfo Table 의 특정 logKey에 timeSync, timeDiff 값을 저장한다.
     *
     * @param timeDiff : 저장할 logKey에 대한 timediff
     * @param isTimeSync:   저장할 logKey에 대한 timeSync
     * @param logKey   : updateTimeDiffAndTimeSync 에 해당 하는 logKey
     */
    public void updateTimeDiffAndTimeSync(long timeDiff, boolean isTimeSync, long logKey) throws NxDatabaseException {
        // The flag is written as 1 or 0, and getLogInfo treats only 1 as synced.
        String updateTimeDiffAndTimeSyncQuery = NxStringUtils.formatWithUSLocale(
                QUERY_UPDATE_TIME_DIFF_AND_TIMESYNC, timeDiff, isTimeSync ? 1 : 0, logKey
        );
        executeSqlQuery(updateTimeDiffAndTimeSyncQuery);
    }

    /**
     * 특정 ID에 해당하는 Log를 삭제한다.
     *
     * @param deleteBulkLogQuery delete 시키기 위해 작성하는 쿼리
     * @return 삭제된 Log의 개수
     */
    public int deleteLog(String deleteBulkLogQuery) throws NxDatabaseException {
        // Wraps the given text into the clause log_id IN ( ... ), so it must be a list SQLite
        // accepts.
        String deleteLogQuery = NxStringUtils.formatWithUSLocale(
                QUERY_DELETE_LOG_WHERE_SELECTED_LOGID, deleteBulkLogQuery
        );

        return deleteSqlQuery(TABLE_NAME_LOG, deleteLogQuery);
    }

    /**
     * 특정 로그 키에 따른 로그를 가져오거나 원하는 만큼 가져온다.
     *
     * @param logKey 가져올 로그의 키
     * @param limit  가져올 로그의 수(limit이 1일 시 1개의 로그를 가져옴)
     * @return 저장되어 있는 모든 로그 리스트
     */
    public List<NxLogModel> getLogInfo(long logKey, int limit) throws NxDatabaseException {
        // Unlike getLogInfo(int), this form does not check the limit.
        String getLogInfoQuery = NxStringUtils.formatWithUSLocale(QUERY_SELECT_LOG, logKey, limit);
        return getLogInfo(getLogInfoQuery);
    }

    /**
     * 저장되어 있는 로그를 가져오거나 원하는 만큼 가져온다.
     *
     * @param limit 가져올 로그의 수(limit이 1일 시 1개의 로그를 가져옴)
     * @return 저장되어 있는 모든 로그 리스트
     */
    public List<NxLogModel> getLogInfo(int limit) throws NxDatabaseException {
        // A zero or negative limit returns null without running a query.
        if (limit <= 0) {
            NxLogcat.e("Delete count less than 0.");
            return null;
        }

        String getLogInfoQuery = NxStringUtils.formatWithUSLocale(
                QUERY_SELECT_LOG_INFO_WITH_LIMIT, limit
        );
        return getLogInfo(getLogInfoQuery);
    }
}
