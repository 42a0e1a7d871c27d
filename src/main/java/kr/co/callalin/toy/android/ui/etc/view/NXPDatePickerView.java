/*
 * Builds a year-and-month picker panel from two NumberPicker wheels and reports the chosen values
 * through NXPDatePcikerListener. initView reads today's date from the calendar, bounds and presets
 * both wheels, and paints their text black. It sends clicks on the OK and close buttons to one
 * shared click listener, and hides the back button. A confirm click reads both wheels at that
 * moment, so the listener receives whatever the user last scrolled to.
 */
package kr.co.callalin.toy.android.ui.etc.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPDatePickerView extends NXPLinearLayout {

    /**
     * Both wheels are null until initView finds them, and stay null if the layout lacks their ids.
     */
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NXPDatePcikerListener datePickerListener;

    public NXPDatePickerView(Context context) {
        super(context);
    }

    public NXPDatePickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPDatePickerView(Context context, @Nullable AttributeSet attrs, int layoutResID) {
        super(context, attrs, layoutResID);
    }

    /**
     * Sets the colour of the wheel's scrolling numbers and of its text field. The numbers are
     * drawn with a private Paint that has no public setter, so the method reaches it by
     * reflection. It acts only on EditText children. Any exception is caught and ignored, so that
     * picker keeps whatever colours it already had.
     */
    private void setTextColor(NumberPicker numberPicker, int color) {
        final int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            View child = numberPicker.getChildAt(i);

            if (child instanceof EditText) {
                try {
                    Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");

                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(numberPicker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // Redraws the wheel so the new paint colour takes effect at once instead of on
                    // the next scroll.
                    numberPicker.invalidate();
                } catch (Exception e) {

                }
            }
        }
    }

    @Override
    protected void initView() {
        Calendar calendar = GregorianCalendar.getInstance();
        // Calendar.MONTH is zero-based, with January as 0, which is why the month wheel adds 1
        // below.
        int yearData = calendar.get(Calendar.YEAR);
        int monthData = calendar.get(Calendar.MONTH);

        yearPicker = (NumberPicker) findViewById(R.id.number_pciker_year);

        if (yearPicker != null) {
            // For a current year Y, the wheel offers Y-150 through Y-1, which excludes the current
            // year, and starts on Y-21.
            yearPicker.setMaxValue(yearData - 1);
            yearPicker.setMinValue(yearData - 150);
            yearPicker.setValue(yearData - 21);
            // Without this, scrolling past the newest year would wrap round to the oldest.
            yearPicker.setWrapSelectorWheel(false);

            setTextColor(yearPicker, Color.BLACK);
        }

        monthPicker = (NumberPicker) findViewById(R.id.number_pciker_month);

        if (monthPicker != null) {
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // A zero-based month of 0 becomes 1, and 11 becomes 12.
            monthPicker.setValue(monthData + 1);
            monthPicker.setWrapSelectorWheel(false);

            setTextColor(monthPicker, Color.BLACK);
        }

        View okView = findViewById(R.id.number_picker_ok_btn);

        if (okView != null) {
            okView.setOnClickListener(onSwallowClickListener);
        }

        // okView is reused for each lookup in turn, and only the first two views get the shared
        // listener.
        okView = findViewById(R.id.closeBtn);

        if (okView != null) {
            okView.setOnClickListener(onSwallowClickListener);
        }

        okView = findViewById(R.id.backBtn);

        if (okView != null) {
            // INVISIBLE, unlike GONE, keeps the button's space, so the header layout does not
            // shift.
            okView.setVisibility(INVISIBLE);
        }
    }

    private NXClickListener onSwallowClickListener = new NXClickListener() {
        @Override
        protected void onSwallowClick(View view) {
            // The listener is read at click time, so it can be set before or after initView. Until
            // it is set, clicks are only logged.
            if (datePickerListener == null) {
                ToyLog.d("datePickerListener is null.");
                return;
            }

            int id = view.getId();

            if (id == R.id.number_picker_ok_btn) {
                // The month is passed as 1 to 12, as shown on the wheel, not zero-based like
                // Calendar.
                datePickerListener.onConfirm(yearPicker.getValue(), monthPicker.getValue());
            } else if (id == R.id.closeBtn) {
                datePickerListener.onCancel();
            }
        }
    };

    public void setOnDatePickerListener(NXPDatePcikerListener listener) {
        datePickerListener = listener;
    }

    public interface NXPDatePcikerListener {
        void onConfirm(int year, int month);

        void onCancel();
    }
}
