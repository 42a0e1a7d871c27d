/*
 * Takes in SDK logs and applies request logs that change shared settings. Each incoming NxLog is
 * checked against module state, recorded as summary info, built from the shared NxLogInfo and
 * stored in NxLogRepositoryImpl under the current log key, and then the scheduler's send worker is
 * woken. initialize must run first, because it creates the scheduler and caches NxLogInfo; until
 * then enqueueCoreLog returns false. The other handlers update common body fields, extra common
 * fields, user info and periodic info-user data held in NxLogInfo, NxUserManager and NxInfoUser,
 * and they start, restart or stop the scheduler. One shared instance is served through a lazily
 * loaded holder class.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

import com.callalin.nexonanalyticssdk.NxUserInfo;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.config.NxCountryNameVo;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.log.NxExceptionLog;
import com.callalin.nexonanalyticssdk.log.NxInfoUserLog;
import com.callalin.nexonanalyticssdk.log.NxInitializeLog;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxRequestLog;
import com.callalin.nexonanalyticssdk.log.NxUserInfoRequestLog;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.storage.NxSharedPreference;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class NxLogManager {
    /**
     * Assigned in initialize; saveFileAsLoadedKey, enqueueCoreLog and setUserInfo read it through
     * this field rather than through NxLogInfo.getInstance().
     */
    private NxLogInfo nxLogInfo;
    private NxScheduler scheduler;

    public static NxLogManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * When isSave is true, the freshly loaded value is written to preferences under key. Otherwise
     * the stored value is read back, or "NotLoaded" when there is none, and copied into nxLogInfo,
     * but only for the keys "adid" and "idfv"; for any other key the value read is discarded.
     */
    private void saveFileAsLoadedKey(boolean isSave, String key, String value) {
        Context currentContext = NxContextManager.getInstance().getContext();
        NxSharedPreference sharedPreference = new NxSharedPreference();

        if (isSave) {
            sharedPreference.setDataInNxPreference(currentContext,key,value);
        } else {
            value = sharedPreference.getDataInNxPreference(currentContext, key,"NotLoaded");
            switch (key) {
                case "adid":
                    nxLogInfo.setAdid(value);
                    break;
                case "idfv":
                    nxLogInfo.setAppSetId(value);
                    break;
            }
        }
    }

    /**
     * Returns false without touching storage when the module is not valid; otherwise returns
     * whatever the repository insert reports.
     */
    public boolean addSummaryInfo(String logType, int summaryType) {
        if(!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        NxLogRepositoryImpl repositoryImpl = NxLogRepositoryImpl.getInstance();
        return repositoryImpl.insertSummaryInfo(logType, summaryType);
    }

    /**
     * Returns false when the summary insert fails and also when the summary type is 1, so a type-1
     * log has its summary recorded but is never stored as a log by enqueueCoreLog. Example:
     * summaryType 2 with a successful insert gives true.
     */
    public boolean checkAndInsertSummaryType(NxLog log) {
        boolean result = true;
        String logType = log.getTypeName();
        int summaryType = log.getSummaryType();

        if (addSummaryInfo(logType, summaryType) == false) { return false; }

        if(summaryType == 1) { result = false; }

        return result;
    }

    /**
     * Synchronized so that the steps for one log are not interleaved with another caller's:
     * summary check, then body creation from the shared NxLogInfo, then insert. A failure at any
     * step returns false and skips the rest, and the worker is notified only after a successful
     * insert.
     */
    public synchronized boolean enqueueCoreLog(NxLog log) {
        if(!NxStateManager.getInstance().isValidModule()){
            return false;
        }

        boolean logSaveResult = false;

        if (scheduler == null) {
            NxLogcat.e("EnqueueCoreLog(), Scheduler is Null!");
            return logSaveResult;
        }

        NxLogRepositoryImpl logRepositoryImpl = NxLogRepositoryImpl.getInstance();

        if (checkAndInsertSummaryType(log) == false) {
            NxLogcat.e("Summary Type save fail!");
            return logSaveResult;
        }

        if (log.createLog(NxLogInfo.getInstance()) == false) {
            NxLogcat.e("log creation Fail! type : " + log.toString());
            return logSaveResult;
        }

        // The current log key groups this entry with the other logs of the same key, and the send
        // worker compares it against the oldest stored key.
        logSaveResult = logRepositoryImpl.insertLog(nxLogInfo.getCurrentLogKey(),log);

        if (logSaveResult) {
            // Sets the worker's wake flag, so a worker that is mid-run will not block when it next
            // reaches waitLogSender.
            NxLogSendWorker sendWorker = scheduler.getLogSendWorker();
            sendWorker.notifyLogSender();
        }

        return logSaveResult;
    }

    /**
     * Each saved string is parsed as a JSON list of maps into an NxExceptionLog. Any entry that
     * throws is logged and skipped, so one bad entry does not stop the rest. A null list ends the
     * method early, and an empty list enqueues nothing.
     */
    public void enqueueExceptionLogs() {
        List<String> exceptionLogs = NxExceptionManager.getInstance().readException();

        if(exceptionLogs == null) {
            NxLogcat.i("Exception Log is empty!");
            return;
        }

        for(String strEx : exceptionLogs) {
            try {
                List<Map<String, Object>> jsonList = NxUtils.fromListJson(strEx);

                NxExceptionLog nxExLog = new NxExceptionLog();
                nxExLog.setExceptionInfo(jsonList);

                // Only logs whose body could be built are enqueued; the enqueue result is not
                // checked.
                if(nxExLog.createLogBody()) {
                    enqueueCoreLog(nxExLog);
                }
            } catch (Exception e) {
                NxLogcat.e("enqueueExceptionLog(), " + e.toString() + ", exception:" + strEx);
            }
        }

    }

    public void enqueueInnerLog(NxLog log) {
        if(!NxStateManager.getInstance().isValidModule()){
            return;
        }

        enqueueCoreLog(log);
    }

    /**
     * The body is built only when it is missing or empty, so a prebuilt body is kept as is. The
     * module check is left to enqueueCoreLog.
     */
    public void enqueueLog(NxLog nxLog) {
        if(nxLog.getNxLogBody() == null || nxLog.getNxLogBody().isEmpty()) {
            nxLog.createLogBody();
        }
        enqueueCoreLog(nxLog);
    }

    public NxScheduler getScheduler() {
        return scheduler;
    }

    /**
     * The scheduler is created before loadAdIdAndAppSetId and loadCountryName, both of which
     * submit work to it. The init log gets the country data before its body is built. If the init
     * log fails to enqueue, the first-enqueue stage log and the saved exception logs are skipped.
     */
    public void initialize(NxInitializeLog initLog) {
        NxLogcat.d("LogManager init!");
        NxContextManager.getInstance().getContext();
        scheduler = new NxScheduler();
        nxLogInfo = NxLogInfo.getInstance();

        loadAdIdAndAppSetId();
        String countryNameJsonData = loadCountryName();

        // countryNameJsonData is null when the country lookup threw.
        initLog.setGeoIpSyncInfo(countryNameJsonData);

        initLog.createLogBody();
        boolean enqueueResult = enqueueCoreLog(initLog);
        NxLogcat.d("enqueue success : " + enqueueResult);

        if(!enqueueResult) {
            return;
        }

        NxInternalStage.getInstance().sendInternalStageLog(
                6,
                "The NXLog enqueued for the first time."
        );

        enqueueExceptionLogs();
        NxLogcat.i("Initialize Completed!");
    }

    /**
     * Runs the full initialize first, so the scheduler exists when the test config is applied; a
     * null test config leaves the normal setup untouched.
     */
    public void initialize_TEST(NxInitializeLog initLog) {
        initialize(initLog);

        if(initLog.getTestConfig() != null) {
            NxLogcat.d("Set Initialize Test Config!");
            scheduler.setUpConfigInfo_TEST(initLog.getTestConfig());
        }
    }

    /**
     * For each identifier, a successful call saves the new value to preferences, and a failed call
     * reloads the last saved value, or "NotLoaded", into NxLogInfo. Example: if callADID returns
     * false, adid comes from preferences. It needs the scheduler, so it must run after initialize
     * creates it.
     */
    public void loadAdIdAndAppSetId() {
        boolean loaded;

        NxLogInfo nxLogInfo = NxLogInfo.getInstance();

        loaded = nxLogInfo.callADID(scheduler);
        saveFileAsLoadedKey(loaded, "adid", nxLogInfo.getAdid());

        loaded = nxLogInfo.callAppSetId();
        saveFileAsLoadedKey(loaded, "idfv", nxLogInfo.getAppSetId());
    }

    /**
     * Blocks until the scheduler's country-name task completes. Only when the current log key is 1
     * is the JSON parsed and its country code saved as "installcountryname". The raw JSON is
     * returned for any key. Any exception, whether from the task, an interruption or parsing,
     * yields null.
     */
    public String loadCountryName() {
        NxCountryNameVo countryNameVo;
        String jsonData;
        String applicationInstallLang = "";
        Context currentContext = NxContextManager.getInstance().getContext();
        NxLogInfo nxLogInfo = NxLogInfo.getInstance();

        try {
            jsonData = (String) scheduler.submitCountryName().get();
            if (nxLogInfo.getCurrentLogKey() == 1) {
                countryNameVo = NxUtils.gson.fromJson(jsonData, NxCountryNameVo.class);
                applicationInstallLang = countryNameVo.getCountryCode();

                NxSharedPreference sharedPreference = new NxSharedPreference();
                sharedPreference.setDataInNxPreference(currentContext, "installcountryname", applicationInstallLang);
            }
            return jsonData;
        } catch (Exception ex) {
            NxLogcat.e("loadCountryName(), " + ex.getMessage());
            return null;
        }
    }

    /**
     * Does nothing when the key is null or empty, or when no extra common map exists.
     */
    public void removeExtraCommonField(NxRequestLog nxRequestLog) {
        String removeKey = nxRequestLog.getKey();

        if (removeKey == null || removeKey.isEmpty()) { return; }

        Map<String, Object> extraCommonMap = NxLogInfo.getInstance().getExtraCommonFieldInfo();

        if(extraCommonMap == null) { return; }

        extraCommonMap.remove(removeKey);
        NxLogcat.i("Remove Extra Common Field Key : " + removeKey);
    }

    /**
     * The running sender is cancelled before the new period is read, so when the request data is
     * null the sender stays cancelled. The period is converted to milliseconds before it is
     * rescheduled.
     */
    public void restartLogSender(NxRequestLog nxRequestLog) {
        if (scheduler == null) { return; }

        scheduler.cancelLogSender();

        Map<String, Object> valueMap = nxRequestLog.getRequestData();
        if(valueMap == null) { return; }
        long period = (long)valueMap.get("external_period");
        TimeUnit timeUnit = (TimeUnit)valueMap.get("external_timeunit");

        long newPeriod = scheduler.changePeriodToMillisTimeUnit(period,timeUnit);
        TimeUnit changedTimeUnit = TimeUnit.MILLISECONDS;

        // The new period is used both as the initial delay and as the interval.
        scheduler.setPeriod(newPeriod, changedTimeUnit, 1);
        scheduler.scheduleLogSender(newPeriod, newPeriod, changedTimeUnit);

        NxLogcat.i("restartLogSender(), LogSender scheduling, TimeUnit : " + changedTimeUnit + ", Period : " + newPeriod);
    }

    /**
     * A non-empty value sets the key, and a null or empty value removes it. In either case the
     * map, or a new HashMap when none existed, is stored back into NxLogInfo. The value is cast to
     * String, so a non-String value throws ClassCastException.
     */
    public void setExtraBodyCommonInfo(NxRequestLog nxRequestLog) {
        String setKey = nxRequestLog.getKey();
        String setValue = (String)nxRequestLog.getValue();

        if (setKey == null || setKey.isEmpty()) { return; }

        Map commonBody = NxLogInfo.getInstance().getCommonBodyInfo();
        if(commonBody == null) { commonBody = new HashMap<>();}

        if(setValue != null && !setValue.isEmpty()) {
            commonBody.put(setKey, setValue);
            NxLogcat.i("Set Common Body Key : " + setKey + ", Value : " + setValue);
        } else {
            if (commonBody.containsKey(setKey)) {
                NxLogcat.i("Common Body Key : " + setKey + ", Remove!");
                commonBody.remove(setKey);
            }
        }

        NxLogInfo.getInstance().setCommonBodyInfo(commonBody);
    }

    /**
     * Unlike setExtraBodyCommonInfo, a null or empty value changes nothing: the key is neither
     * removed nor is the map stored. Removal goes through removeExtraCommonField.
     */
    public void setExtraCommonField(NxRequestLog nxRequestLog) {
        String setKey = nxRequestLog.getKey();
        String setValue = (String)nxRequestLog.getValue();

        if (setKey == null || setKey.isEmpty()) { return; }

        Map<String, Object> extraCommonMap = NxLogInfo.getInstance().getExtraCommonFieldInfo();
        if(extraCommonMap == null) { extraCommonMap = new ConcurrentHashMap<>();}

        if(setValue != null && !setValue.isEmpty()) {
            extraCommonMap.put(setKey, setValue);
            NxLogcat.i("Set Extra Common Field Key : " + setKey + ", Value : " + setValue);
            NxLogInfo.getInstance().setExtraCommonFieldInfo(extraCommonMap);
        }

    }

    /**
     * A non-empty string value is parsed with parseToMultiCollection. Empty strings and non-string
     * values are passed through unchanged. NxUserManager's false result is only logged.
     */
    public void setUserExtraInfo(NxUserInfoRequestLog nxUserInfoLog) {
        String extraKey = nxUserInfoLog.getUserInfoExtraKey();
        Object extraValue = nxUserInfoLog.getUserInfoExtraValue();
        Object parseObj;

        NxLogcat.i("User Extra Key : " + extraKey + ", Value : " + extraValue);

        if(extraValue instanceof String) {
            String stringValue = (String) extraValue;
            if (stringValue.isEmpty()) { parseObj = extraValue; }
            else { parseObj = NxUtils.parseToMultiCollection(stringValue); }
        } else {
            parseObj = extraValue;
        }

        boolean result = NxUserManager.getInstance().setUserExtraInfo(extraKey, parseObj);

        if(!result) {
            NxLogcat.e("Can't set Extra User Info. Because UserInfo is empty.");
        }
    }

    /**
     * A null user clears the user, reloads the user identifier and clears periodic info-user data
     * and extra info. A non-null user that differs from the previous one, or arrives when there is
     * none, reloads the IDs, stores the user and reloads the identifier. An identical user changes
     * nothing. The first-login stage log is sent only while isFirstLogin is false, and the flag is
     * then set.
     */
    public void setUserInfo(NxUserInfoRequestLog nxUserInfoLog) {
        boolean matchedUserInfo = false;

        NxUserManager userManager = NxUserManager.getInstance();

        NxUserInfo curUserInfo = nxUserInfoLog.getUserInfo();

        if (curUserInfo == null) {
            NxLogcat.i("Current User Info is Null, Remove User Info!");
            userManager.setUserInfo(null);
            nxLogInfo.loadResourceUserIdentifier();
            NxInfoUser.getInstance().clearPeriodicInfoUser();
            userManager.clearUserExtraInfo();
        } else {
            NxUserInfo prevUserInfo = userManager.getUserInfo();
            if (prevUserInfo == null) {
                if (userManager.isFirstLogin() == false) {
                    NxInternalStage.getInstance().sendInternalStageLog(
                            10,
                            "Account Login for the first time."
                    );
                    userManager.setFirstLogin(true);
                }

                matchedUserInfo = false;
                NxLogcat.i("Prev UserInfo is Null!");
            } else {
                matchedUserInfo = prevUserInfo.isEquals(curUserInfo);
            }

            if (!matchedUserInfo) {
                NxLogcat.i("Change User Info!");
                loadAdIdAndAppSetId();
                userManager.setUserInfo(curUserInfo);
                nxLogInfo.loadResourceUserIdentifier();
            }
        }
    }

    /**
     * A non-empty string value is parsed first. If periodic sending is already flagged, the entry
     * is added to the existing data. Otherwise a new map holding only this entry replaces the
     * data, the flag is set and the info-user schedule is started. ConcurrentHashMap rejects null
     * keys and values with a NullPointerException.
     */
    public void startPeriodicInfoUser(NxInfoUserLog nxInfoUserLog) {
        String periodicUserKey = nxInfoUserLog.getInfoUserKey();
        Object periodicUserVal = nxInfoUserLog.getInfoUserValue();

        if(periodicUserVal instanceof String) {
            String stringValue = (String) periodicUserVal;
            if (!stringValue.isEmpty()) {
                periodicUserVal = NxUtils.parseToMultiCollection(stringValue);
                NxLogcat.i("assign Value Key : " + periodicUserKey + ", Value : " + periodicUserVal);
            }
        }

        if (NxInfoUser.getInstance().isScheduledInfoUserFlag()) {
            NxInfoUser.getInstance().putInfoUserData(periodicUserKey, periodicUserVal);
        } else {
            Map<String, Object> periodicMap = new ConcurrentHashMap<>();
            periodicMap.put(periodicUserKey, periodicUserVal);
            NxInfoUser.getInstance().setPeriodicInfoUserData(periodicMap);
            NxInfoUser.getInstance().setScheduledInfoUserFlag(true);
            if (scheduler != null) {
                scheduler.startInfoUser(scheduler.getInfoUserLogWorker().getInfoUserStart());
            }
        }
    }

    /**
     * Does nothing before initialize has created a scheduler; otherwise sets state 4 before
     * starting all schedulers.
     */
    public void startScheduler(NxRequestLog nxRequestLog) {
        if (scheduler == null) { return; }

        NxStateManager.getInstance().setCurrentState(4);

        long curLogTime = nxRequestLog.getCreateUpTime();
        boolean isFirst = nxRequestLog.isFirstStartScheduler();
        scheduler.startAllScheduler(isFirst, curLogTime);
        NxLogcat.i("Started All Scheduler!!");
    }

    /**
     * Only states up to 3 are accepted; larger values are logged and ignored. The state is stored
     * even when there is no scheduler to cancel.
     */
    public void stopScheduler(int curState) {
        if (curState > 3) {
            NxLogcat.e("State setting error. you must set stop and shutdown state.");
            return;
        }

        NxStateManager.getInstance().setCurrentState(curState);
        if (scheduler != null) {
            scheduler.cancelAll();
        }
    }

    private NxLogManager() { }

    /**
     * The instance is created when getInstance first loads this holder, and JVM class
     * initialization makes that thread-safe.
     */
    private static class Singleton {
        private static final NxLogManager INSTANCE = new NxLogManager();
    }
}
