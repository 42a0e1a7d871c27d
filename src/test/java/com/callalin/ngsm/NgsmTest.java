/*
 * Checks the value holders over the native engine for wrapping arithmetic and for release, and
 * checks the answers of the singleton Ngsm's init and run. The init and run answers are collected
 * into one list in call order.
 */
package com.callalin.ngsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The guarded value holders over the native engine, and the result codes of init and run. */
@RunWith(RobolectricTestRunner.class)
public class NgsmTest {

    @Test
    public void eachHolderKeepsItsValueThroughSetAddAndSub() {
        // 1000 + 24 - 4 gives 1020, and each call returns true while the holder is live.
        NgsmInt i = new NgsmInt();
        assertTrue(i.setData(1000));
        assertTrue(i.addData(24));
        assertTrue(i.subData(4));
        assertEquals(1020, (int) i.getData());

        // 5,000,000,000 is beyond the int range, so this checks that the 64-bit holder keeps all
        // its bits.
        NgsmInt64 l = new NgsmInt64();
        l.setData(5_000_000_000L);
        l.addData(1L);
        assertEquals(5_000_000_001L, (long) l.getData());

        // 1.5, 0.25 and 1.75 are exact in binary floating point, so a zero tolerance is enough.
        NgsmFloat f = new NgsmFloat();
        f.setData(1.5f);
        f.addData(0.25f);
        assertEquals(1.75f, f.getData(), 0f);

        NgsmDouble d = new NgsmDouble();
        d.setData(10.5);
        d.subData(0.25);
        assertEquals(10.25, d.getData(), 0d);

        // 100 + 100 = 200 does not fit a signed byte, so the value read back is -56, which has the
        // same bits as (byte) 200.
        NgsmByte b = new NgsmByte();
        b.setData((byte) 100);
        b.addData((byte) 100);
        assertEquals((byte) 200, (byte) b.getData());   // read back narrowed to a byte

        // 32767 is the largest short, so adding 1 wraps to -32768.
        NgsmShort s = new NgsmShort();
        s.setData((short) 32767);
        s.addData((short) 1);
        assertEquals((short) -32768, (short) s.getData());
    }

    @Test
    public void aReleasedHolderRefusesValues() {
        NgsmInt i = new NgsmInt();
        i.setData(7);
        // After release, the holder refuses writes by returning false and reads as 0 instead of
        // the earlier 7.
        i.releaseData();
        assertFalse(i.setData(8));
        assertFalse(i.addData(1));
        assertEquals(0, (int) i.getData());
    }

    @Test
    public void initAndRunAnswerWithTheirResultCodes() {
        List<NgsmResult> results = new ArrayList<>();
        // getInst returns one shared instance, so the run calls below go to the same object that
        // the last init succeeded on.
        Ngsm ngsm = Ngsm.getInst();

        // The answers are read by index straight after the calls, so each callback must have
        // fired, in call order, by then. Indexes 0 and 1 are the two rejected inits, 2 is the good
        // one, and 3 and 4 are the runs.
        ngsm.ngsmInit(null, 1, results::add);
        ngsm.ngsmInit(Robolectric.buildActivity(Activity.class).setup().get(), 0, results::add);
        assertEquals(NgsmResult.INVALID_PARAMETER, results.get(0).getResponse());
        assertEquals("invalid parameters.", results.get(1).getMessage());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ngsm.ngsmInit(activity, 1234, results::add);
        assertTrue(results.get(2).isSuccess());
        assertEquals("Success", results.get(2).getMessage());
        // the window callback is wrapped, not replaced
        assertTrue(activity.getWindow().getCallback() instanceof Ngsm.NgsmWindowCallback);

        // An empty URL is rejected while a non-empty one succeeds, with the same key in both
        // calls.
        ngsm.ngsmRun("", "key", results::add);
        ngsm.ngsmRun("https://search.example", "key", results::add);
        assertEquals(NgsmResult.INVALID_PARAMETER, results.get(3).getResponse());
        assertTrue(results.get(4).isSuccess());
    }
}
