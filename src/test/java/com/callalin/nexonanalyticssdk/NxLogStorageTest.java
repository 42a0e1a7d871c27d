/*
 * Drives NxLogRepositoryImpl over the SDK's database. A log key is created, a built NxLog is
 * inserted under it, and the key is given a country and a time sync; the rows are then read back
 * with those values in their contents. Removing the rows counts them as sent, and NxSummaryLog
 * then reports per-type and total counts, once only. @Before binds the SDK's context only if none
 * is set and initialises the repository singleton with that context's database, so both tests
 * share one store and each works under its own new key.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.nexonanalyticssdk.core.NxContextManager;
import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxTimeManager;
import com.callalin.nexonanalyticssdk.log.NxLog;
import com.callalin.nexonanalyticssdk.log.NxSummaryLog;
import com.callalin.nexonanalyticssdk.storage.NxDatabase;
import com.callalin.nexonanalyticssdk.storage.NxLogModel;
import com.callalin.nexonanalyticssdk.storage.NxLogRepositoryImpl;
import com.callalin.nexonanalyticssdk.util.NxUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A log stored under a log key, read back with its key's country and time sync, sent and summed up. */
@RunWith(RobolectricTestRunner.class)
public class NxLogStorageTest {
    private NxLogRepositoryImpl repository;

    @Before
    public void openStorage() {
        Context context = RuntimeEnvironment.getApplication();
        if (NxContextManager.getInstance().getContext() == null) {
            // the SDK keeps its files and database where it first started in this process
            NxContextManager.getInstance().setContext(context);
        }
        NxLogRepositoryImpl.initialize(NxDatabase.getInstance(context));
        repository = NxLogRepositoryImpl.getInstance();
    }

    @Test
    public void aStoredLogComesBackWithItsKeysCountryAndTimeThenCountsAsSent() {
        long logKey = repository.createLogKey();
        // A new key is a positive number.
        assertTrue(logKey > 0);

        Map<String, Object> body = new HashMap<>();
        body.put("stage", "boss");
        // The body holds one field, so createLog succeeds; the second test shows an empty body
        // failing.
        NxLog log = new NxLog(true, "F_StorageRoundTrip", 2, body);
        assertTrue(log.createLog(NxLogInfo.getInstance()));
        // Read before the insert, this timestamp is the lower bound that the stored created time
        // is measured against.
        long before = NxTimeManager.getInstance().getCurrentTimestamp();
        assertTrue(repository.insertLog(logKey, log));

        // Both updates come after the insert and still show up in the read-back contents.
        repository.updateCountryName("JP", logKey);
        // as the time sync passes them: time diff first, the key last
        repository.updateTimeDiffAndTimeSync(60_000L, true, logKey);

        List<NxLogModel> stored = repository.getLogInfo(logKey, 10);
        assertEquals(1, stored.size());
        Map<String, Object> contents = stored.get(0).getLogContents();
        assertEquals("F_StorageRoundTrip", contents.get("type"));
        assertEquals("boss", ((Map<?, ?>) contents.get("F_StorageRoundTrip")).get("stage"));
        assertEquals("JP", contents.get("countryname"));
        // A true time sync reads back as the integer 1.
        assertEquals(1, contents.get("timesync"));
        // createdate is ISO text, so dropping the T and the Z gives the form that
        // convertToUnixTime reads.
        long created = NxUtils.convertToUnixTime(((String) contents.get("createdate")).replace('T', ' ').replace("Z", ""));
        // With a 60 000 ms diff, the created time lands about a minute after before; the window
        // allows 1 s early and 10 s late.
        assertTrue("the key's time diff moves the log's time", created - before >= 59_000 && created - before < 70_000);

        // Taken before the removal, so the summary checked below holds only this test's sent log.
        repository.popSummaryInfo();
        // removeLogInfo answers 1 for the one row, and afterwards the key has no rows, so the read
        // gives null rather than an empty list.
        assertEquals(1, repository.removeLogInfo(stored, 3));
        assertNull(repository.getLogInfo(logKey, 10));
        NxSummaryLog summaryLog = new NxSummaryLog();
        assertTrue(summaryLog.createLogBody());
        Map<?, ?> summary = summaryLog.getNxLogBody();
        assertEquals(java.util.Arrays.asList("F_StorageRoundTrip:1", "total:1"), counts(summary.get("sent_messages")));
        assertNotNull(summary.get("end_datetime"));
        // A second summary log finds nothing left, so the counts are reported only once.
        assertTrue("the summary is taken once", !new NxSummaryLog().createLogBody());
    }

    @Test
    public void anEmptyBodyIsNeitherBuiltNorStored() {
        long logKey = repository.createLogKey();
        NxLog log = new NxLog(true, "F_Empty", 2, new HashMap<>());
        // An empty body makes createLog fail, insertLog refuses that log, and nothing is stored
        // under the key.
        assertTrue(!log.createLog(NxLogInfo.getInstance()));
        assertTrue(!repository.insertLog(logKey, log));
        assertNull(repository.getLogInfo(logKey, 10));
    }

    private static List<String> counts(Object summaryList) {
        List<String> counts = new java.util.ArrayList<>();
        for (Object entry : (List<?>) summaryList) {
            Map<?, ?> map = (Map<?, ?>) entry;
            counts.add(map.get("typename") + ":" + map.get("count"));
        }
        // The typename:count strings are sorted so that the order of the summary list doesn't
        // affect the comparison.
        java.util.Collections.sort(counts);
        return counts;
    }
}
