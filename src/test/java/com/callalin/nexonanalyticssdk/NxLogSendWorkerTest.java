/*
 * Tests NxLogSendWorker against a local collector server. Setup stops any running sender, points
 * the process-wide analytics SDK at the server, and gives it a fresh log key and a service id. The
 * test stores five logs and makes the server refuse one post, then runs the sender once and
 * afterwards on a thread until all five arrive. It then checks that no batch exceeded the chunk
 * count. Teardown puts back every static value setup changed.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxLogSendWorker;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayManager;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.network.NxNetwork;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.server.RoutesAnalytics;
import standin.server.StandInServer;

/** The log sender sends the stored logs in batches of its chunk count and keeps a refused batch for the next run. */
@RunWith(RobolectricTestRunner.class)
public class NxLogSendWorkerTest {
    private StandInServer server;
    private NxLogRepositoryImpl repository;
    /**
     * The saved fields hold the SDK's singleton and static values from before the test, because
     * they are shared by the whole process and restore must write them back.
     */
    private int savedState;
    private long savedLogKey;
    private String savedProtocol;
    private String savedHost;
    private java.util.Map<String, Object> savedClientInfo;

    @Before
    public void collector() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The context is set only if none exists, so the SDK keeps using the first context it was
        // given.
        if (NxContextManager.getInstance().getContext() == null) {
            // the SDK keeps its files and database where it first started in this process
            NxContextManager.getInstance().setContext(context);
        }
        NxLogRepositoryImpl.initialize(NxDatabase.getInstance(context));
        NxNetwork.getInstance().initialize();
        repository = NxLogRepositoryImpl.getInstance();
        savedState = NxStateManager.getInstance().getCurrentState();
        savedLogKey = NxLogInfo.getInstance().getCurrentLogKey();
        savedProtocol = NxLogSendWorker.logProtocol;
        savedHost = NxLogSendWorker.logSendHostUri;
        // the analytics SDK is one per process: a sender that an earlier test started would race this one
        NxDisplayManager.getInstance().leaveGameScreen();
        NxLogManager.getInstance().stopScheduler(NxStateManager.STATE_STOP);
        // A short pause lets a sender that was just stopped finish before the new server starts.
        Thread.sleep(200);
        server = StandInServer.start();
        NxLogSendWorker.setDomain(server.url(), NxLogSendWorker.PRIORITY_HIGH_LEVEL);
        // A fresh log key keeps this test's logs apart in the shared database; mine counts only
        // rows stored under it.
        NxLogInfo.getInstance().setCurrentLogKey(repository.createLogKey());
        // a log without its service id is dropped before sending, as before the SDK's start
        savedClientInfo = NxLogInfo.getInstance().getGameClientInfo();
        NxLogInfo.getInstance().setGameClientInfo(Collections.singletonMap("serviceid", (Object) "1234"));
    }

    @After
    public void restore() {
        server.stop();
        NxStateManager.getInstance().setCurrentState(savedState);
        NxLogInfo.getInstance().setCurrentLogKey(savedLogKey);
        NxLogSendWorker.logProtocol = savedProtocol;
        NxLogSendWorker.logSendHostUri = savedHost;
        NxLogInfo.getInstance().setGameClientInfo(savedClientInfo);
    }

    @Test
    public void aRefusedBatchStaysStoredAndTheNextRunSendsAllInChunks() throws Exception {
        long logKey = NxLogInfo.getInstance().getCurrentLogKey();
        for (int i = 0; i < 5; i++) {
            // Five logs of type F_Batch carry n = 0 to 4; received counts only this type.
            NxLog log = new NxLog(true, "F_Batch", 2, Collections.singletonMap("n", (Object) i));
            assertTrue(log.createLog(NxLogInfo.getInstance()));
            assertTrue(repository.insertLog(logKey, log));
        }
        NxLogSendWorker sender = new NxLogSendWorker();
        // With a chunk count of 2, five logs go out in batches of at most two, for example 2, 2,
        // 1; the short retry delay keeps the threaded run quick.
        sender.setSendLimitCount(2);
        sender.setRetryDelayTime(10);
        ((AtomicInteger) server.state.get(RoutesAnalytics.REFUSE_POSTS)).set(1);

        // run is called directly here, so this is one pass on the test thread.
        sender.run();
        assertEquals("a refused batch is kept", 5, mine(logKey));
        assertEquals(0, received().size());

        Thread run = new Thread(sender);
        // Daemon, so a sender that never ends cannot keep the JVM alive.
        run.setDaemon(true);
        run.start();
        // A single 20-second deadline covers both waits below.
        long end = System.currentTimeMillis() + 20_000;
        while (received().size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // once all is sent the sender waits to be woken for new logs
        while (run.isAlive() && System.currentTimeMillis() < end) {
            // The notify is repeated, because one call could land before the sender starts
            // waiting; join(50) gives it time to exit between calls.
            sender.notifyLogSender();
            run.join(50);
        }

        assertEquals(5, received().size());
        assertEquals(0, mine(logKey));
        @SuppressWarnings("unchecked")
        List<Integer> batches = (List<Integer>) server.state.get(RoutesAnalytics.BATCHES);
        // Each entry is the line count of one post; all must be at most 2, the chunk count set
        // above.
        assertTrue("batches of at most the chunk count: " + batches, batches.stream().allMatch(lines -> lines <= 2));
    }

    private int mine(long logKey) {
        // At most 100 rows are read, which is plenty for five logs; a null result counts as none
        // stored.
        List<?> logs = repository.getLogInfo(logKey, 100);
        return logs == null ? 0 : logs.size();
    }

    private List<JsonObject> received() {
        @SuppressWarnings("unchecked")
        List<JsonObject> logs = (List<JsonObject>) server.state.get(RoutesAnalytics.LOGS);
        // Only F_Batch logs are counted, so other logs posted to the same server do not affect the
        // totals.
        return logs.stream().filter(log -> "F_Batch".equals(log.get("type").getAsString())).collect(java.util.stream.Collectors.toList());
    }
}
