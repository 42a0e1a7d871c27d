/*
 * Runs the SDK's periodic background workers on shared executors and applies server responses to
 * them. The constructor takes three executors from the NxExecutorService singleton and builds one
 * worker per task. Each schedule or submit method keeps the returned Future so the matching cancel
 * and isRunning methods can act on it. Three callbacks parse JSON from the time sync, country name
 * and configuration workers, then update the log server, clock offset, country code, storage limit
 * and periods, rescheduling any worker whose period changed. startAllScheduler cancels everything,
 * runs a blocking time sync when needed, stops if the state is -1, and otherwise schedules each
 * enabled worker with an initial delay based on when it last ran.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.SystemClock;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigVo;
import com.callalin.nexonanalyticssdk.feature.config.NxConfigurationWorker;
import com.callalin.nexonanalyticssdk.feature.config.NxCountryNameVo;
import com.callalin.nexonanalyticssdk.feature.config.NxCountryNameWorker;
import com.callalin.nexonanalyticssdk.feature.config.NxTimeSyncVo;
import com.callalin.nexonanalyticssdk.feature.config.NxTimeSyncWorker;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxConfigurationSetupCallback;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxCountryNameCallback;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxIdentificationValueCallback;
import com.callalin.nexonanalyticssdk.feature.config.callback.NxTimeSyncCallback;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUser;
import com.callalin.nexonanalyticssdk.feature.infouser.NxInfoUserLogWorker;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorCollectionWorker;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorLogWorker;
import com.callalin.nexonanalyticssdk.feature.summary.NxLogSummaryWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSnapshotWorker;
import com.callalin.nexonanalyticssdk.feature.systemsnapshot.NxSystemInfo;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class NxScheduler {
    /**
     * Worker type codes for setPeriod(long, TimeUnit, int), which handles LOGSENDER, SNAPSHOT and
     * CONFIGURATION; any other code, TIMESYNC included, reaches its default branch and returns
     * false.
     */
    public static final int LOGSENDER = 0x01;
    public static final int SNAPSHOT = 0x02;
    public static final int CONFIGURATION = 0x03;
    public static final int TIMESYNC = 0x04;

    /**
     * The log sender is the only worker scheduled on logDispatchExecutorService. All other
     * periodic workers and the one-shot time sync and country name tasks share
     * additionalExecutorService, and the ADID lookup runs on cachedExecutorService.
     */
    private ScheduledExecutorService logDispatchExecutorService;
    private ScheduledExecutorService additionalExecutorService;
    private ExecutorService cachedExecutorService;
    /**
     * Each Future is null until its schedule or submit method runs, and its cancel method sets it
     * back to null. Both isRunning and a repeated cancel rely on that null.
     */
    private Future senderFuture;
    private Future configFuture;
    private Future snapshotFuture;
    private Future summaryFuture;
    private Future userEventFuture;
    private Future infoUserFuture;
    private Future sensorFuture;
    private Future sensorCollectionFuture;
    private Future timeSyncFuture;
    private Future countryNameFuture;

    private NxTimeSyncWorker timeSyncWorker;
    private NxCountryNameWorker countryNameWorker;
    private NxLogSendWorker logSendWorker;
    private NxConfigurationWorker configurationWorker;
    private NxSnapshotWorker snapshotWorker;
    private NxLogSummaryWorker logSummaryWorker;
    private NxUserEventWorker userEventWorker;
    private NxInfoUserLogWorker infoUserLogWorker;
    private NxSensorLogWorker sensorLogWorker;
    private NxSensorCollectionWorker sensorCollectionWorker;

    /**
     * Each holds the initialDelay from the last call to the matching schedule method, in whatever
     * unit that call used, and is read back through the getters.
     */
    private long initDelayTimeOfLogSender;
    private long initDelayTimeOfConfig;
    private long initDelayTimeOfSnapshot;
    private long initDelayTimeOfSummary;
    private long initDelayTimeOfUserEvent;
    private long initDelayTimeOfInfoUser;
    private long initDelayTimeOfSensorLog;
    private long initDelayTimeOfSensorCollection;

    // set when the scheduler is started in the foreground
    private long schedulerFirstStartUpTime;

    // callback
    private NxTimeSyncCallback onTimeSyncReceiver = new NxTimeSyncCallback() {
        @Override
        public void setUpTimeSyncInfo(String jsonString, long transitTime) {
            // A failed parse is stored as a false time-sync flag in NxLogInfo, so the flag always
            // reflects the latest attempt.
            boolean resultTimeSync = parseAndSetWithTimeSyncInfo(jsonString, transitTime);
            NxLogInfo.getInstance().setTimeSync(resultTimeSync);
            NxLogcat.d("Has set up TimeSync Info? " + resultTimeSync);
        }
    };

    private NxCountryNameCallback onCountryNameReceiver = new NxCountryNameCallback() {
        @Override
        public void setupCountryNameInfo(String jsonString) {
            // The result is only logged; a missing or empty country code leaves the previous
            // country name in place.
            boolean result = parseAndSetWithCountryNameInfo(jsonString);
            NxLogcat.d("Has set up Country Name Info? " + result);
        }
    };

    /**
     * The constructor passes this instance to the configuration worker, so assigning a new
     * callback to this public field afterwards does not change what that worker calls.
     */
    public NxConfigurationSetupCallback onConfigReceiver = new NxConfigurationSetupCallback() {
        @Override
        public void setupConfigurationInfo(String jsonString) {
            boolean resultConfig = parseAndSetWithConfigInfo(jsonString);
            NxLogcat.d("Has set up Config Info? " + resultConfig);
        }
    };

    public NxScheduler() {
        // Field initializers run before this body, so the three callbacks already exist when they
        // are handed to their workers.
        NxExecutorService nxExecutorService = NxExecutorService.getInstance();
        logDispatchExecutorService = nxExecutorService.getLogDispatchExecutorService();
        additionalExecutorService = nxExecutorService.getAdditionalExecutorService();
        cachedExecutorService = nxExecutorService.getCachedExecutorService();
        timeSyncWorker = new NxTimeSyncWorker(onTimeSyncReceiver);
        countryNameWorker = new NxCountryNameWorker(onCountryNameReceiver);
        logSendWorker = new NxLogSendWorker();
        configurationWorker = new NxConfigurationWorker(onConfigReceiver);
        snapshotWorker = new NxSnapshotWorker();
        logSummaryWorker = new NxLogSummaryWorker();
        userEventWorker = new NxUserEventWorker();
        infoUserLogWorker = new NxInfoUserLogWorker();
        sensorLogWorker = new NxSensorLogWorker();
        sensorCollectionWorker = new NxSensorCollectionWorker();
    }

    /**
     * Returns how long to wait so a worker keeps its cadence across restarts. A lastTime of 0
     * means the worker has not run yet, so elapsed time is measured from the last foreground
     * start. Example: startTime 100000, lastTime 70000, period 60000 gives elapsed 30000, so the
     * result is 30000. If 60000 or more has passed, the result is 0 and the worker runs at once.
     * The period must be in the same unit as the two timestamps.
     */
    public long calculateSchedulingInitTime(long startTime, long lastTime, long period) {
        long elapsedTime = startTime - (lastTime == 0 ? schedulerFirstStartUpTime : lastTime);
        if (elapsedTime < period) {
            return period - elapsedTime;
        }
        return 0;
    }

    /**
     * <b>cancelAll</b>
     * all worker cancel
     */
    public void cancelAll() {
        // Each cancel method returns false without side effects when its Future is null, so this
        // is safe to call repeatedly. startAllScheduler calls it first so no worker ends up
        // scheduled twice.
        cancelSummaryLog();
        cancelSnapshot();
        cancelConfiguration();
        cancelLogSender();
        cancelTimeSync();
        cancelCountryName();
        cancelUserEventLog();
        cancelInfoUserLog();
        cancelSensorCollection();
        cancelSensorLog();
        NxLogcat.d("Workers cancel!!");
    }

    /**
     * <b>cancelConfiguration</b>
     * configuration worker cancel
     */
    public boolean cancelConfiguration() {
        // cancel(false) lets a run already in progress finish and only stops later runs. The
        // result is false if nothing was scheduled, or if the Future was already done or
        // cancelled.
        if (null == configFuture) return false;

        NxLogcat.d("Cancel Configuration.");
        boolean result = this.configFuture.cancel(false);
        this.configFuture = null;
        return result;
    }

    /**
     * <b>cancelCountryName</b>
     * CountryName worker cancel
     */
    public boolean cancelCountryName() {
        if (null == countryNameFuture) return false;

        NxLogcat.d("Cancel CountryName.");
        boolean result = this.countryNameFuture.cancel(false);
        this.countryNameFuture = null;
        return result;
    }

    /**
     * <b>cancelInfoUserLog</b>
     * InfoUser worker cancel
     */
    public boolean cancelInfoUserLog() {
        if (null == infoUserFuture) return false;

        NxLogcat.d("Cancel Info User.");
        boolean result = this.infoUserFuture.cancel(false);
        this.infoUserFuture = null;
        return result;
    }

    /**
     * <b>cancelLogSender</b>
     * logSender worker cancel
     */
    public boolean cancelLogSender() {
        // Unlike the other cancel methods, this one also notifies the worker and clears its active
        // flag. scheduleLogSender sets that flag back to true, so these two methods must stay
        // paired.
        if (null == senderFuture) return false;

        NxLogcat.d("Cancel Log Sender.");
        boolean result = this.senderFuture.cancel(false);
        this.senderFuture = null;

        if (null != this.logSendWorker) {
            this.logSendWorker.notifyLogSender();
            this.logSendWorker.setActiveLogSender(false);
        }
        return result;
    }

    /**
     * <b>cancelSensorCollection</b>
     * sensor Collection Task worker cancel
     */
    public boolean cancelSensorCollection() {
        if (null == sensorCollectionFuture) return false;

        NxLogcat.d("Cancel Sensor Collection.");
        boolean result = this.sensorCollectionFuture.cancel(false);
        this.sensorCollectionFuture = null;
        return result;
    }

    /**
     * <b>cancelSensorLog</b>
     * sensorLogMakerTask worker cancel
     */
    public boolean cancelSensorLog() {
        if (null == sensorFuture) return false;

        NxLogcat.d("Cancel Sensor Log.");
        boolean result = this.sensorFuture.cancel(false);
        this.sensorFuture = null;
        return result;
    }

    /**
     * <b>cancelSnapshot</b>
     * snapshot worker cancel
     */
    public boolean cancelSnapshot() {
        if (null == snapshotFuture) return false;

        NxLogcat.d("Cancel System Snapshot.");
        boolean result = this.snapshotFuture.cancel(false);
        this.snapshotFuture = null;
        return result;
    }

    /**
     * <b>cancelSummaryLog</b>
     * summary log worker cancel
     */
    public boolean cancelSummaryLog() {
        if (null == summaryFuture) return false;

        NxLogcat.d("Cancel Summary Log.");
        boolean result = this.summaryFuture.cancel(false);
        this.summaryFuture = null;
        return result;
    }

    /**
     * <b>cancelTimeSync</b>
     * TimeSync worker cancel
     */
    public boolean cancelTimeSync() {
        if (null == timeSyncFuture) return false;

        NxLogcat.d("Cancel TimeSync.");
        boolean result = this.timeSyncFuture.cancel(false);
        this.timeSyncFuture = null;
        return result;
    }

    /**
     * <b>cancelUserEventLog</b>
     * userEvent worker cancel
     */
    public boolean cancelUserEventLog() {
        if (null == userEventFuture) return false;

        NxLogcat.d("Cancel User Event Log.");
        boolean result = this.userEventFuture.cancel(false);
        this.userEventFuture = null;
        return result;
    }

    /**
     * Converts to milliseconds by hand. Example: 5 with MINUTES gives 5 × 60000 = 300000. Any unit
     * other than the four listed, such as DAYS or NANOSECONDS, leaves the result at 0.
     */
    public long changePeriodToMillisTimeUnit(long period, TimeUnit timeUnit) {
        long result = 0L;
        switch (timeUnit) {
            case MILLISECONDS:
                result = period;
                break;
            case SECONDS:
                result = period * 1000L;
                break;
            case MINUTES:
                result = period * 60000L;
                break;
            case HOURS:
                result = period * 3600000L;
                break;
        }
        return result;
    }

    public NxConfigurationWorker getConfigurationWorker() {
        return configurationWorker;
    }

    public NxInfoUserLogWorker getInfoUserLogWorker() {
        return infoUserLogWorker;
    }

    /**
     * The initial-delay getters return the value recorded by the last schedule call, not the time
     * left before the next run.
     */
    public long getInitDelayTimeOfConfig() {
        return initDelayTimeOfConfig;
    }

    public long getInitDelayTimeOfInfoUser() {
        return initDelayTimeOfInfoUser;
    }

    public long getInitDelayTimeOfLogSender() {
        return initDelayTimeOfLogSender;
    }

    public long getInitDelayTimeOfSensorCollection() {
        return initDelayTimeOfSensorCollection;
    }

    public long getInitDelayTimeOfSensorLog() {
        return initDelayTimeOfSensorLog;
    }

    public long getInitDelayTimeOfSnapshot() {
        return initDelayTimeOfSnapshot;
    }

    public long getInitDelayTimeOfSummary() {
        return initDelayTimeOfSummary;
    }

    public long getInitDelayTimeOfUserEvent() {
        return initDelayTimeOfUserEvent;
    }

    public NxLogSendWorker getLogSendWorker() {
        return logSendWorker;
    }

    public NxLogSummaryWorker getLogSummaryWorker() {
        return logSummaryWorker;
    }

    public NxSensorCollectionWorker getSensorCollectionWorker() {
        return sensorCollectionWorker;
    }

    public NxSensorLogWorker getSensorLogWorker() {
        return sensorLogWorker;
    }

    public NxSnapshotWorker getSnapshotWorker() {
        return snapshotWorker;
    }

    public NxTimeSyncWorker getTimeSyncWorker() {
        return timeSyncWorker;
    }

    public NxUserEventWorker getUserEventWorker() {
        return userEventWorker;
    }

    /**
     * A Future from scheduleWithFixedDelay is only done once it is cancelled or a run throws,
     * because the executor then stops all later runs. These checks therefore report a periodic
     * worker as stopped after an uncaught exception. One-shot time sync and country name tasks
     * count as done after a single run.
     */
    public boolean isRunningConfigWorker() {
        if (null == configFuture || configFuture.isDone() || configFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningInfoUserWorker() {
        if (null == infoUserFuture || infoUserFuture.isDone() || infoUserFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningLogSenderWorker() {
        if (null == senderFuture || senderFuture.isDone() || senderFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningSensorCollectionWorker() {
        if (null == sensorCollectionFuture || sensorCollectionFuture.isDone() || sensorCollectionFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningSensorEventWorker() {
        if (null == sensorFuture || sensorFuture.isDone() || sensorFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningSummaryWorker() {
        if (null == summaryFuture || summaryFuture.isDone() || summaryFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningSystemSnapshotWorker() {
        if (null == snapshotFuture || snapshotFuture.isDone() || snapshotFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningTimeSyncWorker() {
        if (null == timeSyncFuture || timeSyncFuture.isDone() || timeSyncFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    public boolean isRunningUserEventWorker() {
        if (null == userEventFuture || userEventFuture.isDone() || userEventFuture.isCancelled()) {
            return false;
        }

        return true;
    }

    /**
     * <b>parse And SetUp configuration info</b>
     *
     * @param jsonString <b>jsonString</b>
     * <p>jsonString of Config Info</p>
     */
    public boolean parseAndSetWithConfigInfo(String jsonString) {
        // Gson returns null for a null or empty string, which is caught by the null check below.
        // Once parsing succeeds the method returns true even when every section is absent, since
        // each section is applied only when present.
        NxConfigVo config;
        try {
            config = NxUtils.gson.fromJson(jsonString, NxConfigVo.class);
        } catch (Exception e) {
            NxLogcat.e("Config Info parse Error : " + e.toString());
            return false;
        }

        if (null == config) {
            NxLogcat.e("Config DTO is " + config);
            return false;
        }

        // config server's information
        NxConfigVo.ConfigServerVo configSever = config.getConfigSever();
        if (null != configSever) {
            String configProtocol = configSever.getProtocol();
            String[] configAddressList = configSever.getAddressList();
            // Only the first address is used. A null or empty list leaves the domain null, and
            // that null is still passed to the configuration worker along with the protocol.
            String configDomainAddress = null;
            try {
                configDomainAddress = configAddressList[0];
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }
            NxLogcat.d("Config Server protocol : " + configProtocol);
            NxLogcat.d("Config Server address : " + configDomainAddress);
            this.configurationWorker.setProtocol(configProtocol);
            this.configurationWorker.setDomain(configDomainAddress);
        }

        // log server's information
        NxConfigVo.LogServerVo logServer = config.getLogServer();
        if (null != logServer) {
            String logServerProtocol = logServer.getProtocol();
            String[] logServerAddressList = logServer.getAddressList();
            String logServerDomainAddress = null;
            try {
                logServerDomainAddress = logServerAddressList[0];
            } catch (ArrayIndexOutOfBoundsException | NullPointerException e) {
                NxLogcat.e("logServer AddressList Error : " + e.toString());
            }
            NxLogcat.d("Log Server protocol : " + logServerProtocol);
            NxLogcat.d("Log Server address : " + logServerDomainAddress);
            // The log sender's protocol and domain are changed together, only when an address is
            // present and the low-priority domain is taken, so a bad list or a higher-priority log
            // server keeps the current log server.
            if (!NxUtils.isNullOrEmpty(logServerDomainAddress)
                    && NxLogSendWorker.setDomain(logServerDomainAddress, NxLogSendWorker.PRIORITY_LOW_LEVEL)) {
                NxLogSendWorker.setProtocol(logServerProtocol);
            }
        }

        // environment information
        NxConfigVo.EnvironmentVo environment = config.getEnvironment();
        if (null != environment) {
            int storageCapacity = environment.getStorageCapacity();
            int sendCountControl = environment.getChunkCount();
            String logPeriod = environment.getLogPeriod();
            String reloadPeriod = environment.getReloadPeriod();
            String snapshotPeriod = environment.getSnapshotPeriod();

            NxLogcat.d("Environment, mobile storage capacity : " + storageCapacity);
            NxLogcat.d("Environment, mobile chunk count : " + sendCountControl);
            NxLogcat.d("Environment, mobile log send preiod : " + logPeriod);
            NxLogcat.d("Environment, reload Period : " + reloadPeriod);
            NxLogcat.d("Environment, snapshot : " + snapshotPeriod);

            // The storage limit is applied before any period handling, so it takes effect even
            // when none of the periods change.
            NxLogRepositoryImpl.getInstance().setStorageLimitCount(storageCapacity);
            // setPeriod stores the new period on the worker before the reschedule reads it back.
            // Example: reloadPeriod "10m" against a current 5 MINUTES returns true, and the worker
            // is rescheduled with 10, 10, MINUTES. The first new run therefore comes a full period
            // later. An unchanged or unparsable value keeps the current schedule.
            boolean shouldReload = setPeriod(reloadPeriod, CONFIGURATION);
            if (shouldReload) {
                cancelConfiguration();
                scheduleConfiguration(configurationWorker.getConfigPeriod(),
                        configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());
            }
            // The send limit is updated on every config response, whether or not the send period
            // changes.
            logSendWorker.setSendLimitCount(sendCountControl);
            boolean shouldLogSend = setPeriod(logPeriod, LOGSENDER);
            if (shouldLogSend) {
                cancelLogSender();
                scheduleLogSender(logSendWorker.getSenderPeriod(),
                        logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
            }
            // When system snapshots are off, the snapshot period from the server is not stored at
            // all, so enabling snapshots later starts from the worker's existing period.
            if (NxSystemInfo.getInstance().isSystemsnapshotOn()) {
                boolean shouldSnapshot = setPeriod(snapshotPeriod, SNAPSHOT);
                if (shouldSnapshot) {
                    cancelSnapshot();
                    scheduleSnapshot(snapshotWorker.getSnapshotPeriod(),
                            snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
                }
            }
        }

        return true;
    }

    /**
     * <b>parse And SetUp country name info</b>
     *
     * @param jsonString <b>jsonString</b>
     * <p>jsonString of Country Name</p>
     */
    public boolean parseAndSetWithCountryNameInfo(String jsonString) {
        NxCountryNameVo countryName;
        try {
            countryName = NxUtils.gson.fromJson(jsonString, NxCountryNameVo.class);
        } catch (Exception e) {
            NxLogcat.e("Country Name Info parse Error : " + e.toString());
            return false;
        }

        if (null == countryName) {
            NxLogcat.e("Country Name DTO is " + countryName);
            return false;
        }

        // Returns true only for a non-empty code. The code is kept in NxLogInfo and written into
        // the stored records under the current log key.
        String countryCode = countryName.getCountryCode();
        if (!NxUtils.isNullOrEmpty(countryCode)) {
            NxLogInfo logInfo = NxLogInfo.getInstance();
            logInfo.setCountryName(countryCode);
            NxLogRepositoryImpl.getInstance().updateCountryName(countryCode, logInfo.getCurrentLogKey());
            return true;
        }

        return false;
    }

    /**
     * <b>parse And SetUp Time Sync information</b>
     *
     * @param jsonString <b>jsonString</b>
     * <p>jsonString of Time synchronization</p>
     */
    public boolean parseAndSetWithTimeSyncInfo(String jsonString, long transitTime) {
        NxTimeSyncVo timeSync;
        try {
            timeSync = NxUtils.gson.fromJson(jsonString, NxTimeSyncVo.class);
        } catch (Exception e) {
            NxLogcat.e("TimeSync Info parse Error : " + e.toString());
            return false;
        }

        if (null == timeSync) {
            NxLogcat.e("TimeSync DTO is " + timeSync);
            return false;
        }

        // The log server and IP address below are applied even when the synced time is missing or
        // unreadable and the method returns false.
        boolean nxLogFlag = timeSync.isNxlogFlag();
        String logServer = timeSync.getLogServer();
        String syncedTime = timeSync.getSyncedTime();
        String ipAddress = timeSync.getIpAddress();

        NxLogcat.i("NxLog Flag value : " + nxLogFlag);
        NxLogcat.i("Log Server value : " + logServer);
        NxLogcat.i("Synced Time value : " + syncedTime);
        NxLogcat.i("Ip Address value : " + ipAddress);
        if (!NxUtils.isNullOrEmpty(logServer)) {
            // Time sync uses the middle priority level, between the low level used for config
            // responses and the high level used by setUpConfigInfo_TEST.
            NxLogSendWorker.setDomain(logServer, NxLogSendWorker.PRIORITY_MIDDLE_LEVEL);
        }
        if (!NxUtils.isNullOrEmpty(ipAddress)) {
            NxLogInfo.getInstance().setIpAdress(ipAddress);
        }

        if (!NxUtils.isNullOrEmpty(syncedTime)) {
            // Keeps only the first 23 characters. A shorter string makes substring throw
            // StringIndexOutOfBoundsException, which this method does not catch.
            syncedTime = syncedTime.substring(0, 23);
            NxLogcat.i("Truncated Synced Time value : " + syncedTime);
            long serverTime = NxUtils.convertToUnixTime(syncedTime);
            // An unreadable time gives 0: the sync fails as without a time.
            if (serverTime == 0L) {
                return false;
            }
            NxLogcat.d("Sync Time before add offset : " + serverTime);
            // Half the round-trip transit time is added as the estimated one-way delay. Example:
            // transit 400 gives offset 200, so a server time of 1000000 becomes 1000200. If the
            // local timestamp is 999000, timeDiff is then 1200.
            long offset = transitTime / 2;
            serverTime += offset;
            NxLogcat.i("Sync Time after add offset : " + serverTime + " ms, offset : " + offset);

            // The difference is server time minus local time, so it is positive when the device
            // clock is behind. It is stored in the time manager and in the records under the
            // current log key.
            long timeDiff = serverTime - NxTimeManager.getInstance().getCurrentTimestamp();
            NxTimeManager.getInstance().setTimeDiff(timeDiff);
            NxLogcat.d("Current Sync Time : " + serverTime + ", and Time Diff : " + timeDiff);
            NxTimeManager.getInstance().setTimeSync(true);
            NxLogInfo nxLogInfo = NxLogInfo.getInstance();
            NxLogRepositoryImpl.getInstance().updateTimeDiffAndTimeSync(timeDiff, true, nxLogInfo.getCurrentLogKey());

            // state -1 shuts logging off when the server flag is false
            NxStateManager.getInstance().setCurrentState(nxLogFlag ? 4 : -1);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Configuration Task scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleConfiguration(long initialDelay, long period, TimeUnit timeUnit) {
        // Fixed delay means each period counts from the end of one run to the start of the next,
        // so a slow run pushes later runs back. No earlier schedule is cancelled here, and
        // overwriting the field would leave one running but untracked. Callers therefore cancel
        // first, as parseAndSetWithConfigInfo does directly and startAllScheduler does through
        // cancelAll.
        this.initDelayTimeOfConfig = initialDelay;
        this.configFuture = additionalExecutorService.scheduleWithFixedDelay(configurationWorker, initialDelay, period, timeUnit);
        NxLogcat.i("Configuration scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return configFuture;
    }

    /**
     * Info User Log Task scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleInfoUserLog(long initialDelay, long period, TimeUnit timeUnit) {
        this.initDelayTimeOfInfoUser = initialDelay;
        this.infoUserFuture = additionalExecutorService.scheduleWithFixedDelay(infoUserLogWorker, initialDelay, period, timeUnit);
        NxLogcat.i("InfoUserLog scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return infoUserFuture;
    }

    /**
     * Log Sender scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleLogSender(long initialDelay, long period, TimeUnit timeUnit) {
        // Like every schedule method, this overwrites the stored Future without cancelling the old
        // one. The active flag set here is cleared again only by cancelLogSender.
        this.initDelayTimeOfLogSender = initialDelay;
        this.senderFuture = logDispatchExecutorService.scheduleWithFixedDelay(logSendWorker, initialDelay, period, timeUnit);
        this.logSendWorker.setActiveLogSender(true);
        NxLogcat.i("Log Sender scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return senderFuture;
    }

    /**
     * Sensor Collection Task scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleSensorEventCollection(long initialDelay, long period, TimeUnit timeUnit) {
        this.initDelayTimeOfSensorCollection = initialDelay;
        // The sensor collection worker's period and unit come from the caller. startAllScheduler
        // passes the collection worker's own values.
        this.sensorCollectionFuture = additionalExecutorService.scheduleWithFixedDelay(sensorCollectionWorker, initialDelay, period, timeUnit);
        NxLogcat.i("SensorEventCollection scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return sensorCollectionFuture;
    }

    /**
     * sensorLogMakerTask scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleSensorLog(long initialDelay, long period, TimeUnit timeUnit) {
        this.initDelayTimeOfSensorLog = initialDelay;
        // Scheduled separately from sensor collection on the same executor. startAllScheduler
        // starts it 3000 units, in the sensor log worker's own time type, after the collection
        // worker.
        this.sensorFuture = additionalExecutorService.scheduleWithFixedDelay(sensorLogWorker, initialDelay, period, timeUnit);
        NxLogcat.i("SensorLog scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return sensorFuture;
    }

    /**
     * System Snapshot Task scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleSnapshot(long initialDelay, long period, TimeUnit timeUnit) {
        this.initDelayTimeOfSnapshot = initialDelay;
        // Used both by startAllScheduler and by the config path when the server changes the
        // snapshot period.
        this.snapshotFuture = additionalExecutorService.scheduleWithFixedDelay(snapshotWorker, initialDelay, period, timeUnit);
        NxLogcat.i("Snapshot scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return snapshotFuture;
    }

    /**
     * <b>Summary Task scheduling method</b>
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleSummaryLog(long initialDelay, long period, TimeUnit timeUnit) {
        this.initDelayTimeOfSummary = initialDelay;
        // The summary worker is the only one that startAllScheduler always schedules and never
        // gates on a feature flag.
        this.summaryFuture = additionalExecutorService.scheduleWithFixedDelay(logSummaryWorker, initialDelay, period, timeUnit);
        NxLogcat.i("SummaryLog scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return summaryFuture;
    }

    /**
     * UserEventLog Task scheduling method
     *
     * @param timeUnit     <b>timeUnit</b>
     * <p>the time unit of the initDelay and period parameters</p>
     * @param period       <b>period</b>
     * <p>Sets the period between successive executions.</p>
     * @param initialDelay <b>initialDelay</b>
     * <p>the time to delay first execution</p>
     */
    public Future scheduleUserEventLog(long initialDelay, long period, TimeUnit timeUnit) {
        this.initDelayTimeOfUserEvent = initialDelay;
        // startAllScheduler schedules this worker only when touch events are on.
        this.userEventFuture = additionalExecutorService.scheduleWithFixedDelay(userEventWorker, initialDelay, period, timeUnit);
        NxLogcat.i("UserEventLog scheduling. initDelay : " + initialDelay + ", period : " + period + ", TimeUnit : " + timeUnit);

        return userEventFuture;
    }

    /**
     * set ipAddress value
     */
    public void setClientIpAddress(String ipAddress) {
        // The address is only held by the country name worker; this method does not trigger a
        // lookup.
        this.countryNameWorker.setIpAddress(ipAddress);
    }

    /**
     * parse and Set Period
     *
     * @param value <b>value</b>
     *              <p>like 7500ms, 30s, 12m, 2h.</p>
     *              <p>time unit - ms : milliseconds, s : seconds, m : minutes, h : hours</p>
     * @param type  <b>type</b>
     *              <p>Worker's type</p>
     *              <p>NxScheduler.LOGSENDER, or NxScheduler.SNAPSHOT</p>
     *              <p>NxScheduler.CONFIGURATION</p>
     */
    public boolean setPeriod(String value, int type) {
        // Splits the string into leading digits and a suffix. Examples: "30s" gives 30 SECONDS,
        // and "7500" gives 7500 MILLISECONDS because an empty suffix counts as milliseconds.
        // "1.5h" leaves suffix ".5h", and "30 S" or "30 s" fail because suffixes are
        // case-sensitive and must follow the digits directly; all of these return false.
        if (NxUtils.isNullOrEmpty(value)) return false;

        value = value.trim();
        String timeString = "";
        String type_String = "";

        loop:
        for (int i = 0; i < value.length(); i++) {
            char check = value.charAt(i);
            switch (check) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    timeString += check;
                    break;
                default:
                    type_String = value.substring(i, value.length());
                    break loop;
            }
        }
        // If the string starts with a non-digit, timeString is empty, and Integer.valueOf throws
        // NumberFormatException. Digits beyond the int range throw the same way. Neither is caught
        // here.
        int time = Integer.valueOf(timeString);
        TimeUnit timeUnit = null;

        switch (type_String) {
            case "h":
                timeUnit = TimeUnit.HOURS;
                break;
            case "m":
                timeUnit = TimeUnit.MINUTES;
                break;
            case "s":
                timeUnit = TimeUnit.SECONDS;
                break;
            case "ms":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            case "":
                timeUnit = TimeUnit.MILLISECONDS;
                break;
            default:
                NxLogcat.e("Type is not correct!");
                return false;
        }
        // A parsed value only updates the stored period. The returned flag tells the caller
        // whether to cancel and reschedule.
        boolean result = setPeriod(time, timeUnit, type);
        NxLogcat.i("Period set Period!");
        return result;
    }

    /**
     * Test File - SetUp configuration info
     *
     * @param jsonObject <b>jsonObject</b>
     * <p>map of Config Info</p>
     */
    public void setUpConfigInfo_TEST(Map<String, Object> jsonObject) {
        // Each value is cast straight from the map. A missing chunkCount, sendCounter or
        // storageCapacity fails when unboxed, and a value of another type throws
        // ClassCastException.
        if (null == jsonObject) {
            NxLogcat.e("URL Scheme value is Null!");
            return;
        }

        NxLogcat.i("Set Custom Initialize Config Info : " + jsonObject);

        // log server's information
        String logServerProtocol = (String) jsonObject.get("logServerProtocol");
        String logServerDomainAddress = (String) jsonObject.get("logServerDomain");
        Integer delayTime = (Integer) jsonObject.get("sendRetryDelayTime");
        int sendCountControl = (Integer) jsonObject.get("chunkCount");
        int failLimitCount = (Integer) jsonObject.get("sendCounter");
        int storageCapacity = (Integer) jsonObject.get("storageCapacity");
        String logPeriod = (String) jsonObject.get("logPeriod");

        // Unlike the config path, the protocol is set unconditionally here and the domain uses the
        // high priority level.
        NxLogSendWorker.setProtocol(logServerProtocol);
        NxLogSendWorker.setDomain(logServerDomainAddress, NxLogSendWorker.PRIORITY_HIGH_LEVEL);
        this.logSendWorker.setRetryDelayTime(delayTime);
        this.logSendWorker.setSendLimitCount(sendCountControl);
        NxLogRepositoryImpl.getInstance().setStorageLimitCount(storageCapacity);
        boolean shouldLogSend = setPeriod(logPeriod, LOGSENDER);
        if (shouldLogSend) {
            cancelLogSender();
            scheduleLogSender(logSendWorker.getSenderPeriod(),
                    logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
        }
        NxLogcat.i("Completed URLScheme Value Setting!");
    }

    /**
     * start all workers
     */
    public void startAllScheduler(boolean foreground, long startTime) {
        // A foreground start resets the reference time that calculateSchedulingInitTime uses for
        // workers that have not run yet.
        cancelAll();

        if (foreground) this.schedulerFirstStartUpTime = SystemClock.elapsedRealtime();
        long backgroundStayTime = NxTimeManager.getInstance().getBackgroundStayTime();
        // Time sync runs on every foreground start, or after a background stay of at least
        // 3600000. That is the same figure changePeriodToMillisTimeUnit uses for one hour.
        boolean shouldSync = foreground || backgroundStayTime >= 3600000L;
        try {
            if (shouldSync) {
                // get() blocks this thread until the sync task finishes, so the state check below
                // sees its result. Any failure is only logged, and scheduling continues.
                submitTimeSync().get();
                NxLogcat.i("Completed Time sync!");
            }
        } catch (Exception e) {
            NxLogcat.e("startAll : " + e.getMessage());
        }

        // Everything was already cancelled above, so returning here leaves no worker scheduled.
        if (NxStateManager.getInstance().getCurrentState() == -1) {
            NxLogcat.w("Vireo analytics Shutdown! current state" + NxStateManager.getInstance().getCurrentStateToString());
            return;
        }

        // Configuration, snapshot and log sender periods are converted to milliseconds and
        // scheduled in MILLISECONDS. Summary, user event, info user and sensor workers keep their
        // own period and unit. Example: config 5 MINUTES gives 300000; if it last ran 200000
        // before startTime, a background start waits 100000.
        long configPeriodMillis = changePeriodToMillisTimeUnit(configurationWorker.getConfigPeriod(), configurationWorker.getConfigTimeType());
        long configInitTime = calculateSchedulingInitTime(startTime, NxConfigurationWorker.executeTickTime, configPeriodMillis);
        scheduleConfiguration(foreground ? 0L : configInitTime, configPeriodMillis, TimeUnit.MILLISECONDS);

        if (NxSystemInfo.getInstance().isSystemsnapshotOn()) {
            long snapshotPeriodMillis = changePeriodToMillisTimeUnit(snapshotWorker.getSnapshotPeriod(), snapshotWorker.getSnapshotTimeType());
            long snapshotInitTime = calculateSchedulingInitTime(startTime, NxSnapshotWorker.executeTickTime, snapshotPeriodMillis);
            scheduleSnapshot(foreground ? 0L : snapshotInitTime, snapshotPeriodMillis, TimeUnit.MILLISECONDS);
        }

        long summaryInitTime = calculateSchedulingInitTime(startTime, NxLogSummaryWorker.executeTickTime, logSummaryWorker.getSummaryPeriod());
        // In the foreground the summary worker waits a full period before its first run, while
        // configuration, snapshot and user event run immediately.
        scheduleSummaryLog(foreground ? logSummaryWorker.getSummaryPeriod() : summaryInitTime,
                logSummaryWorker.getSummaryPeriod(), logSummaryWorker.getSummaryTimeType());

        if (NxDisplayEventInfo.getInstance().isTouchEventOn()) {
            long userEventInitTime = calculateSchedulingInitTime(startTime, NxUserEventWorker.executeTickTime, userEventWorker.getUserEventPeriod());
            scheduleUserEventLog(foreground ? 0L : userEventInitTime,
                    userEventWorker.getUserEventPeriod(), userEventWorker.getUserEventTimeType());
        }

        if (NxInfoUser.getInstance().isScheduledInfoUserFlag()) {
            long infoUserInitTime = calculateSchedulingInitTime(startTime, NxInfoUserLogWorker.executeTickTime, infoUserLogWorker.getInfoUserPeriod());
            // A foreground start uses the info user worker's own start delay instead of a computed
            // one.
            startInfoUser(foreground ? infoUserLogWorker.getInfoUserStart() : infoUserInitTime);
        }

        if (NxSensorInfo.getInstance().isSensorCollectionOn()) {
            // Both sensor schedules take their background delay from the sensor log worker's tick
            // time and period. The log schedule then adds 3000 so it runs after collection.
            long sensorInitTime = calculateSchedulingInitTime(startTime, NxSensorLogWorker.executeTickTime, sensorLogWorker.getSensorPeriod());
            scheduleSensorEventCollection(foreground ? 0L : sensorInitTime, sensorCollectionWorker.getSensorCollectionPeriod(),
                    sensorCollectionWorker.getSensorCollectionTimeType());
            scheduleSensorLog(foreground ? 3000L : sensorInitTime + 3000L,
                    sensorLogWorker.getSensorPeriod(), sensorLogWorker.getSensorTimeType());
        }

        long sendPeriodMillis = changePeriodToMillisTimeUnit(logSendWorker.getSenderPeriod(), logSendWorker.getSendTimeType());
        long sendInitTime = calculateSchedulingInitTime(startTime, NxLogSendWorker.executeTickTime, sendPeriodMillis);
        // The log sender is scheduled last and waits a full period in the foreground.
        scheduleLogSender(foreground ? sendPeriodMillis : sendInitTime,
                sendPeriodMillis, TimeUnit.MILLISECONDS);

        NxLogcat.d("Workers started!");
    }

    /**
     * start info user worker
     */
    public void startInfoUser(long initDelay) {
        // initDelay is read in the info user worker's own time type, like its period.
        scheduleInfoUserLog(initDelay, infoUserLogWorker.getInfoUserPeriod(),
                infoUserLogWorker.getInfoUserTimeType());
    }

    /**
     * Submit get ADID(DID) task
     *
     * @param callback <b>callback</b>
     * <p>feedback function after executing ADID worker</p>
     */
    public Future submitADID(final NxIdentificationValueCallback callback) {
        // getAdvertisingIdInfo blocks and cannot be called on the main thread, so it runs on the
        // cached executor. The callback is called only on success. Any failure is logged and
        // written to the exception manager without reaching the callback.
        return cachedExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(NxContextManager.getInstance().getContext());
                    callback.setLoadValue(adInfo.getId());
                } catch (IOException e) {
                    NxLogcat.e("submitADID, IOException : " + e.getMessage());
                    NxExceptionManager.getInstance().writeException(e);
                } catch (Exception e) {
                    NxLogcat.e("submitADID, Exception : " + e.getMessage());
                    NxExceptionManager.getInstance().writeException(e);
                }
            }
        });
    }

    /**
     * Submit get country task
     */
    public Future submitCountryName() {
        // One-shot tasks. Their Futures are stored so the cancel and isRunning methods work on
        // them. startAllScheduler waits on the time sync Future.
        this.countryNameFuture = additionalExecutorService.submit(countryNameWorker);
        return countryNameFuture;
    }

    /**
     * Submit get time sync task
     */
    public Future submitTimeSync() {
        this.timeSyncFuture = additionalExecutorService.submit(timeSyncWorker);
        return timeSyncFuture;
    }

    /**
     * <p><b>setPeriod</b></p>
     *
     * by adjusting the sending frequency reflected in server config set value, set the worker of corresponding type.
     *
     * @param period Sets the period between successive executions.
     * @param type   Worker's' type
     */
    public boolean setPeriod(long period, TimeUnit timeUnit, int type) {
        // Returns true only when the type is handled and the period or unit differs, and only
        // stores the new values without rescheduling. Example: a current 30 SECONDS against 30000
        // MILLISECONDS counts as changed because the unit differs, even though the duration is
        // equal.
        boolean isChanged = true;
        switch (type) {
            case LOGSENDER:
                if (period == logSendWorker.getSenderPeriod() && timeUnit == logSendWorker.getSendTimeType()) {
                    NxLogcat.d("Same period value!");
                    isChanged = false;
                    break;
                }
                logSendWorker.setSenderPeriod(period);
                logSendWorker.setSendTimeType(timeUnit);
                break;
            case SNAPSHOT:
                if (period == snapshotWorker.getSnapshotPeriod() && timeUnit == snapshotWorker.getSnapshotTimeType()) {
                    NxLogcat.d("Same period value!");
                    isChanged = false;
                    break;
                }
                snapshotWorker.setSnapshotPeriod(period);
                snapshotWorker.setSnapshotTimeType(timeUnit);
                break;
            case CONFIGURATION:
                if (period == configurationWorker.getConfigPeriod() && timeUnit == configurationWorker.getConfigTimeType()) {
                    NxLogcat.d("Same period value!");
                    isChanged = false;
                    break;
                }
                configurationWorker.setConfigPeriod(period);
                configurationWorker.setConfigTimeType(timeUnit);
                break;
            default:
                NxLogcat.e("Worker Type not exist!");
                isChanged = false;
                break;
        }
        return isChanged;
    }
}
