/*
 * Shows an indeterminate spinner in a dialog that neither the back key nor a touch outside can
 * dismiss; the constructor sets the owner activity and these rules, and onCreate builds the
 * content in code, with a transparent window background so that only the spinner shows.
 */
package kr.co.callalin.mdev.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * A spinner the user can't cancel, shown over the activity while a request runs.
 */
public class NXProgressDialog extends Dialog {

    public NXProgressDialog(Activity activity) {
        super(activity);
        setOwnerActivity(activity);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setIndeterminate(true);
        setContentView(progressBar);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
