/*
 * Wraps NXPDatePickerView in a themed dialog and forwards its confirm and cancel events to the
 * listener given through setDatePickerListener, closing after either event. Pressing back counts
 * as cancel.
 */
package kr.co.callalin.toy.android.ui.etc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.callalin.npaccount.R;

import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.etc.view.NXPDatePickerView;

public class NXPDatePickerDialog extends NPDialogBase {
    public static final String TAG = "NXPDatePickerDialog";
    private NXPDatePickerView.NXPDatePcikerListener datePickerListener;

    public static NXPDatePickerDialog newInstance(Activity activity) {
        NXPDatePickerDialog dialog = new NXPDatePickerDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));

        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public View createView() {
        NXPDatePickerView view = (NXPDatePickerView) View.inflate(applicationContext, R.layout.nxp_date_picker_view, null);
        // Each path notifies the listener first, if one is set, and then dismisses, so the dialog
        // closes even when no listener was given.
        view.setOnDatePickerListener(new NXPDatePickerView.NXPDatePcikerListener() {
            @Override
            public void onCancel() {
                if (datePickerListener != null) {
                    datePickerListener.onCancel();
                }

                dismiss();
            }

            @Override
            public void onConfirm(int year, int month) {
                // Year and month are passed on unchanged from the picker view.
                if (datePickerListener != null) {
                    datePickerListener.onConfirm(year, month);
                }

                dismiss();
            }
        });

        return view;
    }

    /**
     * Treats the back key like the view's cancel button, reporting onCancel before dismissing.
     */
    @Override
    public void onBackPressed() {
        if (datePickerListener != null) {
            datePickerListener.onCancel();
        }

        dismiss();
    }

    public void setDatePickerListener(NXPDatePickerView.NXPDatePcikerListener listener) {
        datePickerListener = listener;
    }
}
