/*
 * Sets NPOptions through NPAccount and reads them back with getOptions, while an NPOptionManager
 * listener records every change event. The first test shows that unknown login types are filtered
 * out. The second shows that unset values keep the earlier ones, that the listener hears only real
 * changes, that a list of nothing but invalid types changes nothing, and that the lone type 0
 * empties the list.
 */
package kr.co.callalin.npaccount.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;

@RunWith(RobolectricTestRunner.class)
public class NPOptionsJobTest {

    @Test
    public void optionsJobKeepsOnlyValidLoginTypes() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // 77 is dropped while 4 and 9999 stay; the lists are compared as sets because order is
            // not checked.
            account.setOptions(new NPOptions(Arrays.asList(4, 9999, 77)));
            assertEquals(new HashSet<>(Arrays.asList(4, 9999)), new HashSet<>(account.getOptions().getLoginTypeList()));
        }
    }

    @Test
    public void unsetValuesKeepEarlierOnesAndListenersHearOnlyChanges() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            List<NPOptions> updates = new ArrayList<>();
            NPOptionManager.getInstance().addOptionChangeListener(updates::add);

            NPOptions ngsmOn = new NPOptions(Arrays.asList(4));
            ngsmOn.setNgsmEnabled(true);
            account.setOptions(ngsmOn);
            // This first call changes both the login types and NGSM, and fires exactly one event.
            assertEquals(1, updates.size());

            // Nothing set: no change, no event, earlier values stay.
            account.setOptions(new NPOptions());
            assertEquals(1, updates.size());
            assertTrue(account.getOptions().isNgsmEnabled());
            assertEquals(Arrays.asList(4), account.getOptions().getLoginTypeList());

            // Only invalid types: the list stays; the default type alone resets it.
            account.setOptions(new NPOptions(Arrays.asList(77)));
            assertEquals(Arrays.asList(4), account.getOptions().getLoginTypeList());
            account.setOptions(new NPOptions(Arrays.asList(0)));
            assertTrue(account.getOptions().getLoginTypeList().isEmpty());
            // Two events so far: the first call and the reset to type 0. The call with only 77
            // changed nothing and fired none.
            assertEquals(2, updates.size());

            // NPOptions(null) leaves the login types unset, so only the explicit NGSM false
            // applies, and it turns NGSM off.
            NPOptions ngsmOff = new NPOptions(null);
            ngsmOff.setNgsmEnabled(false);
            account.setOptions(ngsmOff);
            assertFalse(account.getOptions().isNgsmEnabled());
        }
    }
}
