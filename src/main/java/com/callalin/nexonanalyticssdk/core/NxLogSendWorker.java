/*
 * Drains stored logs to the collector endpoint. Each run reads batches of up to sendLimitCount
 * logs from the oldest log key, verifies them, posts them as NDJSON to the URL built from the
 * static protocol and host, and deletes them only after a successful post. When storage is empty
 * after the loop, the run blocks on lock until notifyLogSender. The wakeRequested flag keeps a
 * notify that arrives mid-run from being lost. The endpoint, priority and retry delay are static,
 * so every instance shares them.
 */
package com.callalin.nexonanalyticssdk.core;

import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.storage.NxLogModel;
import com.callalin.nexonanalyticssdk.storage.NxLogRepository;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.storage.mapper.NxLogMapper;
import com.callalin.nexonanalyticssdk.test.NxTESTInfos;
import com.callalin.nexonanalyticssdk.util.NxLogcat;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class NxLogSendWorker implements Runnable {
    /**
     * Maximum logs per batch; setSendLimitCount ignores values of zero or less.
     */
    private int sendLimitCount = 100;
    private long curLogKey = 0;
    /**
     * With the default MILLISECONDS unit, this is one minute.
     */
    private long senderPeriod = 60000;
    private TimeUnit sendTimeType = TimeUnit.MILLISECONDS;

    /**
     * Compared in setDomain: a host set at a higher level cannot be replaced by a lower one.
     * priorityLevel starts at 0.
     */
    public static int PRIORITY_LOW_LEVEL = 1;
    public static int PRIORITY_MIDDLE_LEVEL = 2;
    public static int PRIORITY_HIGH_LEVEL = 3;

    public static String logProtocol = "https";
    public static String logSendHostUri = "log-collector.example";
    public static String logSendURLFormat = "%s://%s/client.all.secure";
    public static int priorityLevel;

    /**
     * Milliseconds slept after a failed post, before the run ends.
     */
    public static int retryDelayTime = 500;

    private Object lock = new Object();
    private boolean activeLogSender;
    /**
     * Set by notifyLogSender and cleared at the start of each loop pass and after a wait. This
     * lets waitLogSender skip waiting when a notify came during the pass.
     */
    private boolean wakeRequested;
    /**
     * Once true it stays true, so stage log 9 is sent at most once per worker.
     */
    private boolean sendFirstlyOk;

    /**
     * Static, and reset to elapsedRealtime at the start of every run.
     */
    public static long executeTickTime = 0;

    public static String getDomain() {
        return NxStringUtils.formatWithUSLocale(
                logSendURLFormat,
                logProtocol,
                logSendHostUri
        );
    }

    public static boolean setDomain(String hostUri, int setPriorityLevel) {
        if (NxUtils.isNullOrEmpty(hostUri)) {
            return false;
        } else if (priorityLevel > setPriorityLevel) {
            return false;
        } else {
            String[] protocolHost;
            priorityLevel = setPriorityLevel;

            if(hostUri.contains("://")) {
                String targetProtocol;
                protocolHost = hostUri.split("://");

                targetProtocol = protocolHost[0];
                hostUri = protocolHost[1];

                if(!setProtocol(targetProtocol)) {
                    return false;
                }
            }

            logSendHostUri = hostUri;
        }

        return true;
    }

    /**
     * Accepts only "http" or "https", with a case-sensitive match.
     */
    public static boolean setProtocol(String protocol) {
        if (NxUtils.isNullOrEmpty(protocol)) {
            return false;
        } else if (!protocol.equals("http") && !protocol.equals("https")) {
            return false;
        } else {
            logProtocol = protocol;
        }

        return true;
    }

    public TimeUnit getSendTimeType() {
        return sendTimeType;
    }

    public long getSenderPeriod() {
        return senderPeriod;
    }

    public boolean isActiveLogSender() {
        return activeLogSender;
    }

    /**
     * True means the send failed: the method sleeps retryDelayTime and returns true so the caller
     * leaves its loop.
     */
    public boolean networkFailure(boolean sendResult) {
        if (!sendResult) {
            try {
                NxLogcat.d("Log not sent. delay sleeping.....time(ms) : " + Integer.toString(retryDelayTime));
                Thread.sleep(retryDelayTime);
            } catch (InterruptedException e) {
                NxLogcat.e("Interrupt Exception : " + e.getMessage());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * The flag and active state are set under the lock before notifyAll, so the waiter sees them
     * as soon as it wakes.
     */
    public void notifyLogSender() {
        NxLogcat.i("Notify LogSender!");

        try {
            // wake up calls.
            synchronized (lock) {
                wakeRequested = true;
                setActiveLogSender(true);
                lock.notifyAll();
            }
        } catch(Exception ex) {
            NxLogcat.e("notifyLogSender(), " + ex.getMessage());
            setActiveLogSender(false);
        }
    }

    /**
     * Example: with 1200 stored and a limit of 1000, it asks the repository to delete 200 and
     * returns 1000, the limit rather than a recount.
     */
    public int remainLogsInMaxSize(NxLogRepository repositoryImpl, int curLogCount, int storageMaxCount) {
        if (curLogCount <= storageMaxCount) { return curLogCount; }

        int willDeletedLogCount = curLogCount - storageMaxCount;
        NxLogcat.d("LogCount better than Limit Count. Will delete log Count : " + willDeletedLogCount);

        long deletedLogCount = repositoryImpl.removeLogInfo(willDeletedLogCount, 4);
        NxLogcat.d("NxLogCreator is Deleted! NxLogCreator is only remained until " + storageMaxCount);
        NxTESTInfos.getInstance().addDeletedLogCount(deletedLogCount);

        return storageMaxCount;
    }

    /**
     * Deletes the loaded key's logs only when that key differs from the current one. For the same
     * key it returns false, which makes the caller stop.
     */
    public boolean removeOtherLogKey(NxLogRepository repositoryImpl, long loadedLogKey, long currentLogKey) {
        boolean result = false;

        if (loadedLogKey != currentLogKey) {
            result = repositoryImpl.deleteLogKey(loadedLogKey);
            NxLogcat.d("Loaded Log Key is previous Log Key.");
        }

        return result;
    }

    @Override
    public void run() {
        sendNxLog();
    }

    /**
     * Returns true from the first success onward; the stage log fires only on the change from
     * false to true.
     */
    public boolean sendFirstlyStability(boolean sendResult, boolean prevSendResult) {
        boolean currentSendResult = prevSendResult;

        if(!currentSendResult && sendResult) {
            NxLogcat.d("Succeeded to send NXLog for the first time.");
            currentSendResult = true;

            NxInternalStage.getInstance().sendInternalStageLog(
                    9,
                    "Succeeded to send NXLog for the first time."
            );
        }

        return currentSendResult;
    }

    public void setActiveLogSender(boolean activeLogSender) {
        this.activeLogSender = activeLogSender;
    }

    /**
     * A null value keeps the current delay. The field is static, so the change applies to every
     * worker.
     */
    public void setRetryDelayTime(Integer delayTimeMs) {
        if(delayTimeMs != null) {
            retryDelayTime = delayTimeMs;
        }
    }

    public void setSendLimitCount(int sendLimitCount) {
        if(sendLimitCount <= 0) {
            return;
        }
        this.sendLimitCount = sendLimitCount;
    }

    public void setSendTimeType(TimeUnit sendTimeType) {
        this.sendTimeType = sendTimeType;
    }

    public void setSenderPeriod(long senderPeriod) {
        this.senderPeriod = senderPeriod;
    }

    public void setTestInfo(NxTESTInfos testInfos, boolean result){
        boolean firstSend = testInfos.isFirstSendTryCompletedFlag();
        if (!firstSend) { testInfos.setFirstSendTryCompletedFlag(true); }

        testInfos.setSendSuccess(result);
    }

    /**
     * Maps the models to log contents, joins them as NDJSON and posts them to the current domain;
     * the post result is returned.
     */
    public boolean tryNetwork(List<NxLogModel> sendLogs) {
        NxLogMapper mapper = NxLogMapper.INSTANCE;

        String logContentsString;

        logContentsString = NxUtils.convertJsonToNdjson(mapper.mapToLogContents(sendLogs));

        return NxNetwork.getInstance().postNxLog(logContentsString, getDomain());
    }

    /**
     * oldestLogKey of 0 means not yet loaded. The key is fetched once and reused for later
     * batches, and it is reset only after a stale key's logs are removed.
     */
    private void sendNxLog() {
        NxLogcat.d("LogSenderWorker.run() start.");
        executeTickTime = SystemClock.elapsedRealtime();
        int storageMaxCount;
        int curLogCount;
        long oldestLogKey = 0;
        int deletedLogCount;

        boolean sendResult;

        try {
            NxLogInfo logInfo = NxLogInfo.getInstance();
            NxLogRepository repositoryImpl = NxLogRepositoryImpl.getInstance();
            NxTESTInfos testInfos = NxTESTInfos.getInstance();

            curLogKey = logInfo.getCurrentLogKey();

            while (true) {

                synchronized (lock) {
                    // Cleared at the start of each pass, so only a notify arriving during this
                    // pass can keep waitLogSender from blocking.
                    wakeRequested = false;
                }
                curLogCount = repositoryImpl.getLogCount();
                storageMaxCount = repositoryImpl.getStorageLimitCount();

                NxLogcat.d("Get Log count : " + Integer.toString(curLogCount));
                if (curLogCount == 0) {
                    NxLogcat.d("Remain Log count is 0. Loop break.");
                    break;
                }

                curLogCount = remainLogsInMaxSize(repositoryImpl, curLogCount, storageMaxCount);
                testInfos.setRemainLogConunt(curLogCount);

                if (oldestLogKey == 0) {
                    oldestLogKey = repositoryImpl.getOldestLogKey();
                }
                NxLogcat.d("loaded Logkey : " + Long.toString(oldestLogKey));

                List<NxLogModel> sendLogs = repositoryImpl.getLogInfo(oldestLogKey, sendLimitCount);
                long sendLogCount = sendLogs != null ? sendLogs.size() : 0;
                testInfos.setSendTryLogCount(sendLogCount);

                // An empty batch under an older key deletes that key and reloads the oldest one.
                // Under the current key, the loop stops.
                if (sendLogCount == 0) {
                    NxLogcat.d("Loaded Log Count 0.");

                    // A stale log key was removed, so reload the oldest key and retry.
                    if (removeOtherLogKey(repositoryImpl, oldestLogKey, curLogKey)) {
                        oldestLogKey = 0;
                        continue;
                    }

                    break;
                }

                NxLogVerify verify = NxLogVerify.getInstance();
                sendLogs = verify.logVerify(sendLogs);

                sendResult = tryNetwork(sendLogs);
                setTestInfo(testInfos, sendResult);
                sendFirstlyOk = sendFirstlyStability(sendResult, sendFirstlyOk);

                // On failure the logs stay stored for the next run. Since the count is nonzero,
                // the run returns without waiting.
                if (networkFailure(sendResult)) { break; }

                // Deletes exactly the verified list that was posted.
                deletedLogCount = repositoryImpl.removeLogInfo(sendLogs, 3);
                NxLogcat.d("Log send Ok! So Transmitted Logs Delete! Deleted LogCount : " + Integer.toString(deletedLogCount));

                curLogCount = repositoryImpl.getLogCount();
                testInfos.addSendCompletedLogCount(deletedLogCount);
                testInfos.setRemainLogConunt(curLogCount);
            }

            // Waits only when storage was emptied. Other exits leave a nonzero count and simply
            // end the run.
            if (curLogCount == 0) {
                NxLogcat.d("Remain Log count is 0. wait logSender....");
                waitLogSender();
            }

        } catch(Exception ex) {
            NxLogcat.e("NxLogSendWorker.run(), Error : " + ex.toString());
        }

        NxLogcat.d("LogSenderWorker.run() completed!");
    }

    /**
     * If a notify already arrived, the method returns at once. Otherwise it marks the sender
     * inactive and blocks. An interruption marks it active again.
     */
    public void waitLogSender() {
        NxLogcat.i("Wait LogSender!");

        try {
            // Block until notifyLogSender() wakes this thread.
            synchronized (lock) {
                if (!wakeRequested) {
                    setActiveLogSender(false);
                    lock.wait();
                }
                wakeRequested = false;
            }
        } catch(InterruptedException ex) {
            NxLogcat.e("waitLogSender(), " + ex.getMessage());
            setActiveLogSender(true);
        }
    }
}
