/*
 * Shows a dialog whose content is a data-bound layout that holds the title, message and button
 * names, or, through createProgressDialog, only a ProgressBar on a transparent window. The binding
 * is inflated in the constructor and given the dialog, and onCreate replaces the parent's content
 * with the progress view when one exists, or with the binding's root. Builder owns one instance
 * created up front, so every setter writes straight into that dialog and create() returns the same
 * object each time.
 */
package kr.co.callalin.toy.android.ui.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.callalin.npaccount.R;
import com.callalin.npaccount.databinding.NxpAlertDialogV2Binding;

import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NXPAlertDialogV2 extends NXPAlertDialog {

    protected NxpAlertDialogV2Binding binding;

    private View progressView;

    protected NXPAlertDialogV2(Context context) {
        super(context);

        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.nxp_alert_dialog_v2, null, false);
        // Passes the dialog itself into the binding so the layout's expressions can refer to it.
        binding.setDialog(this);
    }

    public static NXPAlertDialogV2 createProgressDialog(Context context) {
        NXPAlertDialogV2 dialog = new NXPAlertDialogV2(context);

        ProgressBar bar = new ProgressBar(context);
        // A non-null progressView is what makes onCreate show the spinner instead of the bound
        // layout.
        dialog.progressView = bar;
        // The progress dialog cannot be cancelled with the back key.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        // A transparent window background leaves only the spinner visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Replaces whatever content the parent set with the progress view, or else the bound layout.
        setContentView(progressView != null ? progressView : binding.getRoot());

        Window w = getWindow();
        w.setGravity(Gravity.CENTER);
    }

    public static class Builder {
        /**
         * The single instance is created with the builder, so calling create() twice yields the
         * same dialog, already configured.
         */
        private final NXPAlertDialogV2 instance;

        public Builder(@NonNull Context context) {
            instance = new NXPAlertDialogV2(context);
        }

        public NXPAlertDialogV2 create() {
            return instance;
        }

        public Builder setCancelable(boolean cancelable){
            instance.setCancelable(cancelable);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            // CharSequence values that are not Strings, such as Spanned text, are converted to
            // plain Strings.
            instance.binding.setMessage(message == null ? null : message.toString());
            return this;
        }

        public Builder setNegativeButton(CharSequence negativeButtonName, final View.OnClickListener onClickListener) {
            instance.binding.setNegativeButtonName(negativeButtonName == null ? null : negativeButtonName.toString());
            // Setting the button replaces any earlier click listener on it; the dialog is
            // dismissed after the callback even when the listener is null.
            instance.binding.btNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                    instance.dismiss();
                }
            });
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener){
            instance.setOnCancelListener(onCancelListener);
            return this;
        }

        public Builder setPositiveButton(CharSequence positiveButtonName, final View.OnClickListener onClickListener) {
            instance.binding.setPositiveButtonName(positiveButtonName == null ? null : positiveButtonName.toString());
            instance.binding.btPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onClickListener != null) {
                        onClickListener.onClick(v);
                    }
                    instance.dismiss();
                }
            });
            return this;
        }

        public Builder setTitle(CharSequence title) {
            instance.binding.setTitle(title == null ? null : title.toString());
            return this;
        }

        /**
         * Shows the builder's instance, so a later create() returns this already shown dialog.
         */
        public NXPAlertDialogV2 show() {
            instance.show();
            return instance;
        }
    }
}
