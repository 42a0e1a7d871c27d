/*
 * Inflates the date picker layout on a Robolectric activity and checks the year and month pickers'
 * ranges and start value against the current calendar year. It then registers a listener, sets
 * both pickers and presses OK to capture the year and month the view reports.
 */
package kr.co.callalin.toy.android.ui.etc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.NumberPicker;

import com.callalin.npaccount.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

/**
 * The birth month picker of the funds settlement: years from 150 years back to last year
 * (default 21 years back), months 1 to 12, and OK hands on the year and month as picked.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPDatePickerViewTest {

    @Test
    public void yearsEndLastYearAndOkHandsOnThePickedMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXPDatePickerView view = (NXPDatePickerView) View.inflate(activity, R.layout.nxp_date_picker_view, null);
        NumberPicker years = view.findViewById(R.id.number_pciker_year);
        NumberPicker months = view.findViewById(R.id.number_pciker_month);
        // The expected bounds are computed from the clock at run time rather than from a fixed
        // year, so the test holds in any year.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        assertEquals(thisYear - 1, years.getMaxValue());
        assertEquals(thisYear - 150, years.getMinValue());
        assertEquals(thisYear - 21, years.getValue());
        assertEquals(1, months.getMinValue());
        assertEquals(12, months.getMaxValue());

        int[] confirmed = new int[2];
        // The anonymous listener copies onConfirm's arguments into the array, since locals
        // captured by an inner class must be effectively final.
        view.setOnDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onConfirm(int year, int month) {
                confirmed[0] = year;
                confirmed[1] = month;
            }

            @Override
            public void onCancel() {
            }
        });
        years.setValue(thisYear + 5); // past the last year: kept at the bound
        months.setValue(12);
        view.findViewById(R.id.number_picker_ok_btn).performClick();
        // confirmed[0] holds the year and confirmed[1] the month. Expecting thisYear - 1 rather
        // than the thisYear + 5 passed in shows that OK reads the picker's current value, not the
        // requested one.
        assertArrayEquals(new int[]{thisYear - 1, 12}, confirmed);
    }
}
