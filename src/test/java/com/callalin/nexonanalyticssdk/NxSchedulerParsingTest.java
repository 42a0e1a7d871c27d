/*
 * Feeds a new NxScheduler the JSON answers its time-sync and configuration workers receive,
 * through parseAndSetWithTimeSyncInfo and parseAndSetWithConfigInfo. It checks what each one sets
 * in the SDK's shared singletons and static fields: the clock offset, the client address, the run
 * state, the server addresses, the periods and the storage limit. Because those values outlive a
 * test, @Before saves each one and makes a new log key current, and @After cancels the scheduler's
 * work and writes every saved value back.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxScheduler;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** How the time sync and configuration workers' answers are read into the scheduler. */
@RunWith(RobolectricTestRunner.class)
public class NxSchedulerParsingTest {
    private NxScheduler scheduler;
    /**
     * These are process-wide values that the parsers change, saved before each test and written
     * back after it.
     */
    private int savedState;
    private long savedTimeDiff;
    private long savedLogKey;
    private int savedStorageLimit;
    private String savedProtocol;
    private String savedHost;
    private int savedPriority;

    @Before
    public void save() {
        Context context = RuntimeEnvironment.getApplication();
        if (NxContextManager.getInstance().getContext() == null) {
            // the SDK keeps its files and database where it first started in this process
            NxContextManager.getInstance().setContext(context);
        }
        NxLogRepositoryImpl.initialize(NxDatabase.getInstance(context));
        savedState = NxStateManager.getInstance().getCurrentState();
        savedTimeDiff = NxTimeManager.getInstance().getTimeDiff();
        savedLogKey = NxLogInfo.getInstance().getCurrentLogKey();
        savedStorageLimit = NxLogRepositoryImpl.getInstance().getStorageLimitCount();
        savedProtocol = NxLogSendWorker.logProtocol;
        savedHost = NxLogSendWorker.logSendHostUri;
        savedPriority = NxLogSendWorker.priorityLevel;
        // A new key is made current, so anything the parsing writes under the current key touches
        // no key used by other tests.
        NxLogInfo.getInstance().setCurrentLogKey(NxLogRepositoryImpl.getInstance().createLogKey());
        scheduler = new NxScheduler();
    }

    @After
    public void restore() {
        // Cancelled first, so that no worker started by the parsing keeps running while the saved
        // values go back.
        scheduler.cancelAll();
        NxStateManager.getInstance().setCurrentState(savedState);
        NxTimeManager.getInstance().setTimeDiff(savedTimeDiff);
        NxLogInfo.getInstance().setCurrentLogKey(savedLogKey);
        NxLogRepositoryImpl.getInstance().setStorageLimitCount(savedStorageLimit);
        NxLogSendWorker.logProtocol = savedProtocol;
        NxLogSendWorker.logSendHostUri = savedHost;
        NxLogSendWorker.priorityLevel = savedPriority;
    }

    @Test
    public void theTimeSyncSetsTheClockOffsetByHalfTheRoundTripAndTheNxLogSwitch() {
        // syncedTime carries microsecond digits, which the expected value below drops down to
        // milliseconds.
        String answer = "{\"nxlogFlag\":true,\"logServer\":\"\",\"syncedTime\":\"2030-01-01 00:00:00.000999\",\"ipAddress\":\"10.1.2.3\"}";
        long now = NxTimeManager.getInstance().getCurrentTimestamp();
        assertTrue(scheduler.parseAndSetWithTimeSyncInfo(answer, 400));

        // The 400 ms round trip counts half each way: the server time plus 200 ms, minus the local
        // time read before the call, gives the expected offset, and 1 s of slack covers the gap
        // between the reads.
        long expected = NxUtils.convertToUnixTime("2030-01-01 00:00:00.000") + 200 - now;
        assertTrue(Math.abs(NxTimeManager.getInstance().getTimeDiff() - expected) < 1000);
        assertEquals("10.1.2.3", NxLogInfo.getInstance().getClientIPAddress());
        // A valid answer with nxlogFlag true puts the state to running.
        assertEquals(NxStateManager.STATE_RUNNING, NxStateManager.getInstance().getCurrentState());

        // The same answer with the flag false still parses, but shuts the analytics down.
        assertTrue(scheduler.parseAndSetWithTimeSyncInfo(answer.replace("true", "false"), 400));
        assertEquals("NXLog off shuts the analytics down",
                NxStateManager.STATE_NXA_SHUT_DOWN, NxStateManager.getInstance().getCurrentState());
    }

    @Test
    public void aTimeSyncWithoutTimeOrJsonChangesNoState() {
        NxStateManager.getInstance().setCurrentState(NxStateManager.STATE_BE_READY);
        // An answer without syncedTime and text that isn't JSON both return false, and the ready
        // state stays as it was.
        assertFalse(scheduler.parseAndSetWithTimeSyncInfo("{\"nxlogFlag\":false}", 400));
        assertFalse(scheduler.parseAndSetWithTimeSyncInfo("not json", 400));
        assertEquals(NxStateManager.STATE_BE_READY, NxStateManager.getInstance().getCurrentState());
    }

    @Test
    public void theConfigurationSetsServersPeriodsAndStorage() {
        // Priority is lowered to 0 so that this answer's log server may replace the current
        // domain, unlike in the next test.
        NxLogSendWorker.priorityLevel = 0;
        // The first config address is used with its port, and the log server gets the
        // client.all.secure path. Each period carries its unit as a suffix: 7500ms, 12m and 30s.
        String answer = "{\"configServer\":{\"protocol\":\"http\",\"addressList\":[\"10.0.0.1:8080\",\"10.0.0.2\"]},"
                + "\"logServer\":{\"protocol\":\"http\",\"addressList\":[\"10.0.0.3:8081\"]},"
                + "\"environment\":{\"storageCapacity\":50,\"chunkCount\":7,\"logPeriod\":\"7500ms\",\"reloadPeriod\":\"12m\",\"snapshotPeriod\":\"30s\"}}";
        assertTrue(scheduler.parseAndSetWithConfigInfo(answer));

        assertEquals("http://10.0.0.1:8080/config", scheduler.getConfigurationWorker().getConfigURL());
        assertEquals("http://10.0.0.3:8081/client.all.secure", NxLogSendWorker.getDomain());
        // 7500ms splits into 7500 with milliseconds, and 12m into 12 with minutes.
        assertEquals(7500, scheduler.getLogSendWorker().getSenderPeriod());
        assertEquals(TimeUnit.MILLISECONDS, scheduler.getLogSendWorker().getSendTimeType());
        assertEquals(12, scheduler.getConfigurationWorker().getConfigPeriod());
        assertEquals(TimeUnit.MINUTES, scheduler.getConfigurationWorker().getConfigTimeType());
        // storageCapacity 50 becomes the repository's storage limit.
        assertEquals(50, NxLogRepositoryImpl.getInstance().getStorageLimitCount());
        assertTrue(scheduler.isRunningLogSenderWorker());
    }

    @Test
    public void aLowerPriorityServerAndABadPeriodAreRefused() {
        // A domain set first at high priority is kept, and the answer's https log server doesn't
        // replace it.
        NxLogSendWorker.setDomain("http://127.0.0.1:9", NxLogSendWorker.PRIORITY_HIGH_LEVEL);
        String answer = "{\"logServer\":{\"protocol\":\"https\",\"addressList\":[\"10.0.0.3\"]},"
                + "\"environment\":{\"logPeriod\":\"1.5h\"}}";
        // The answer as a whole still parses, although both of its values are refused.
        assertTrue(scheduler.parseAndSetWithConfigInfo(answer));

        assertEquals("http://127.0.0.1:9/client.all.secure", NxLogSendWorker.getDomain());
        // 1.5h is not taken, so the new scheduler's period of 60000 stays.
        assertEquals(60000, scheduler.getLogSendWorker().getSenderPeriod());
        // After this answer, no send worker is running.
        assertFalse(scheduler.isRunningLogSenderWorker());
        // JSON that is cut off returns false.
        assertFalse(scheduler.parseAndSetWithConfigInfo("{\"environment\":"));
    }
}
