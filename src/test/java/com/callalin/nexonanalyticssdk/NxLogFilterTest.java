/*
 * Exercises NxLogFilterManager's per-key filters on the common log header: exclude drops a field,
 * masking keeps its first three characters and stars the rest, and hashing replaces it with a hex
 * digest. The manager is a shared singleton that takes keys only while the analytics state is shut
 * down. So @Before stops any running scheduler and forces that state, and @After resets every key
 * used here to None and restores the saved state, leaving the next test with no filters.
 */
package com.callalin.nexonanalyticssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.nexonanalyticssdk.core.NxLogManager;
import com.callalin.nexonanalyticssdk.core.NxScheduler;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFieldFilterType;
import com.callalin.nexonanalyticssdk.feature.logfilter.NxLogFilterManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** The exclude, mask and hash filters on a known log header, and which keys take a filter. */
@RunWith(RobolectricTestRunner.class)
public class NxLogFilterTest {
    private final NxLogFilterManager filters = NxLogFilterManager.INSTANCE;
    private int savedState;

    @Before
    public void beforeStart() throws InterruptedException {
        // Filters are only taken before the analytics start, and the SDK may have started in this
        // process: its workers are stopped so that no log is being filtered meanwhile.
        NxScheduler scheduler = NxLogManager.getInstance().getScheduler();
        if (scheduler != null) {
            scheduler.cancelAll();
            // The pause gives workers that were already running time to finish after cancelAll,
            // before the state is changed.
            Thread.sleep(300);
        }
        savedState = NxStateManager.getInstance().getCurrentState();
        NxStateManager.getInstance().setCurrentState(NxStateManager.STATE_NXA_SHUT_DOWN);
    }

    @After
    public void clearFilters() {
        for (String key : new String[]{"ipaddress", "umk", "devicename", "npsn"}) {
            // Setting None removes a key's filter, as the second test shows, so resetting these
            // four keys undoes whatever either test added.
            filters.addFilterKey(key, NxLogFieldFilterType.NxLogFieldFilterTypeNone);
        }
        NxStateManager.getInstance().setCurrentState(savedState);
    }

    @Test
    public void excludeMaskAndHashChangeOnlyTheirFields() {
        assertTrue(filters.addFilterKey("ipaddress", NxLogFieldFilterType.NxLogFieldFilterTypeExclude));
        assertTrue(filters.addFilterKey("umk", NxLogFieldFilterType.NxLogFieldFilterTypeMasking));
        assertTrue(filters.addFilterKey("devicename", NxLogFieldFilterType.NxLogFieldFilterTypeHashing));
        assertTrue(filters.addFilterKey("npsn", NxLogFieldFilterType.NxLogFieldFilterTypeMasking));

        Map<String, Object> header = new HashMap<>();
        header.put("ipaddress", "10.0.0.7");
        header.put("umk", "abcdefg");
        header.put("devicename", "abc");
        header.put("npsn", 1234567L);
        header.put("serviceid", "1234");

        Map<String, Object> filtered = filters.filterCommonLogHeader(header);

        assertFalse(filtered.containsKey("ipaddress"));
        // Masking keeps three characters and puts one star for each of the rest: abcdefg, seven
        // characters, becomes abc plus four stars.
        assertEquals("abc****", filtered.get("umk"));
        // Hashing abc yields this 64-digit hex string, the SHA-256 digest of abc.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", filtered.get("devicename"));
        // A number is masked through its text: the long 1234567 comes back as the string 123
        // followed by four stars.
        assertEquals("123****", filtered.get("npsn"));
        // A key with no filter passes through unchanged.
        assertEquals("1234", filtered.get("serviceid"));
    }

    @Test
    public void fixedAndUnknownKeysTakeNoFilterAndNoneClearsOne() {
        // createdate and score are refused, and so is NPSN, while the lower-case npsn is accepted
        // below, so key names are matched with their case.
        assertFalse(filters.addFilterKey("createdate", NxLogFieldFilterType.NxLogFieldFilterTypeExclude));
        assertFalse(filters.addFilterKey("score", NxLogFieldFilterType.NxLogFieldFilterTypeExclude));
        assertFalse(filters.addFilterKey("NPSN", NxLogFieldFilterType.NxLogFieldFilterTypeExclude));

        assertTrue(filters.addFilterKey("npsn", NxLogFieldFilterType.NxLogFieldFilterTypeExclude));
        // None on a filtered key is accepted and clears the filter, so the long 7 comes back as it
        // went in.
        assertTrue(filters.addFilterKey("npsn", NxLogFieldFilterType.NxLogFieldFilterTypeNone));
        Map<String, Object> header = new HashMap<>();
        header.put("npsn", 7L);
        assertEquals(7L, filters.filterCommonLogHeader(header).get("npsn"));

        // Once the state is getting ready, the same key that was accepted just before is refused.
        NxStateManager.getInstance().setCurrentState(NxStateManager.STATE_GETTING_READY);
        assertFalse("filters are refused once the analytics started",
                filters.addFilterKey("npsn", NxLogFieldFilterType.NxLogFieldFilterTypeExclude));
    }
}
