/*
 * Inflates the login history row binding and builds the store quantity view in a Robolectric
 * activity, then sets variables or texts on them. It idles the main looper so pending bindings
 * run, and reads the bound views back. The second history test reuses one row to check that a
 * newly set history replaces the old login type views instead of adding to them.
 */
package com.callalin.npaccount.databinding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableInt;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import kr.co.callalin.npaccount.auth.result.model.NXPToyLoginHistory;
import kr.co.callalin.toy.android.ui.store.view.NXPStoreMultiQuantitySelectionView;

/**
 * The login history and store views show what is set on them: a variable set on a binding, and
 * an observable changed later, reach the bound views once the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {

    @Test
    public void loginHistoryRowShowsTheHistoryAndFollowsItsObservables() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Inflating with a null parent and attach set to false gives a detached row, as a list
        // adapter would create it.
        NxpLoginHistoryDataRowBinding row = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.nxp_login_history_data_row, null, false);
        NXPToyLoginHistory history = new NXPToyLoginHistory();
        history.lastAccessDate = "2026.12.01 10:00";
        history.email = "player@example.com";
        history.memTypes = Collections.emptyList();
        // Starts false so the email view is hidden; the same object is flipped later to check that
        // the binding listens to it.
        ObservableBoolean emailShown = new ObservableBoolean(false);
        row.setLoginHistory(history);
        row.setIsEmailShown(emailShown);
        // Bindings run when the main looper is idled, not inside the setters, so the views are
        // read only after idle().
        row.setOrientation(new ObservableInt(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("2026.12.01 10:00", row.tvDate.getText().toString());
        // The false flag hides the email, and an empty memTypes list hides the login type grid.
        assertEquals(View.GONE, row.tvEmail.getVisibility());
        assertEquals(View.GONE, row.glMemTypes.getVisibility());

        // Changing the observable, without setting it on the binding again, is enough to show the
        // email after the next idle.
        emailShown.set(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row.tvEmail.getVisibility());
        assertEquals("player@example.com", row.tvEmail.getText().toString());
    }

    @Test
    public void loginHistoryRowShowsTheLoginTypesOfTheHistorySetLast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NxpLoginHistoryDataRowBinding row = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.nxp_login_history_data_row, null, false);
        row.setIsEmailShown(new ObservableBoolean(false));
        row.setOrientation(new ObservableInt(1));
        NXPToyLoginHistory guest = new NXPToyLoginHistory();
        // One login type gives one child view in the grid.
        guest.memTypes = Collections.singletonList(9999);
        row.setLoginHistory(guest);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, row.glMemTypes.getChildCount());

        // the same row shows another history (as a list row does when it is reused)
        NXPToyLoginHistory kakaoAndGuest = new NXPToyLoginHistory();
        kakaoAndGuest.memTypes = java.util.Arrays.asList(9001, 9999);
        row.setLoginHistory(kakaoAndGuest);
        shadowOf(Looper.getMainLooper()).idle();
        // The grid has two children, not three: it is rebuilt from the latest list rather than
        // appended to.
        assertEquals(2, row.glMemTypes.getChildCount());
    }

    @Test
    public void storeQuantitySelectionShowsTheTextsSetOnItsViewModel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The view creates its own binding, and its setters reach that binding's text views only
        // after the looper is idled.
        NXPStoreMultiQuantitySelectionView view = new NXPStoreMultiQuantitySelectionView(activity);
        view.setHeaderDescription("How many gems?");
        view.setQuantityLabel("Quantity");
        shadowOf(Looper.getMainLooper()).idle();

        NxpStoreMultiQuantitySelectionViewBinding binding = view.getBinding();
        assertEquals("How many gems?", binding.mqSelectionHeaderDescription.getText().toString());
        assertEquals("Quantity", binding.mqSelectionQuantityLabel.getText().toString());

        // Setting the header a second time after the first bind updates the same binding's text
        // view.
        view.setHeaderDescription("How many coins?");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("How many coins?", binding.mqSelectionHeaderDescription.getText().toString());
    }
}
