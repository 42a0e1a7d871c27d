/*
 * A full-screen variant of NXPAlertDialog, made through FullBuilder. The full-screen theme goes
 * through the base theme constructor, which calls the overridden createAlertView. That method
 * inflates a view whose close button reports a cancel to the stored cancel listener and then
 * dismisses. After the base content and proxy listeners are set up, onCreate stretches the window
 * to fill the screen.
 */
package kr.co.callalin.toy.android.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.common.view.NXPFullAlertView;

public class NXPFullAlertDialog extends NXPAlertDialog {

    protected NXPFullAlertDialog(Context context) {
        // Using the theme constructor is what makes the createAlertView override below run. The
        // other base constructors call the private overload instead.
        super(context, R.style.ToyDialogThemeFullScreen);
    }

    @Override
    protected NXPAlertViewBase createAlertView(Context context) {
        NXPFullAlertView view = (NXPFullAlertView) View.inflate(context, R.layout.nxp_full_alert_dialog_view, null);

        view.setPositiveButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(v);
                }
                dismiss();
            }
        });
        view.setNegativeButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (negativeBtnClickListener != null) {
                    negativeBtnClickListener.onClick(v);
                }
                dismiss();
            }
        });

        // The close button calls the stored cancel listener directly with this dialog, not through
        // cancel(), and then dismisses.
        view.setOnCloseButtonClickListener(new NXClickListener() {

            @Override
            protected void onSwallowClick(View view) {
                if (cancelListener != null) {
                    cancelListener.onCancel(NXPFullAlertDialog.this);
                }
                dismiss();
            }
        });

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Runs after super.onCreate, so the content view is already attached when the window
            // is stretched to MATCH_PARENT in both directions.
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static class FullBuilder extends Builder {

        public FullBuilder(Context context) {
            super(context);
        }

        @Override
        public NXPAlertDialog createDialog() {
            return new NXPFullAlertDialog(context);
        }

        /**
         * Unlike Builder.create, this applies no default confirm text. It also skips
         * hideSoftNavigation, the dismiss listener, the touch-outside setting and gravity.
         */
        @Override
        public NXPAlertDialog create() {
            NXPAlertDialog dialog = createDialog();
            if (p.title != null) {
                dialog.setTitle(p.title);
            }

            if (p.cancelable != null) {
                dialog.setCancelable(p.cancelable);
            }

            // With no positive text given, the button keeps the text from the full-screen layout.
            if (NXStringUtil.isNotNull(p.positiveButtonText)) {
                dialog.setPositiveButtonText(p.positiveButtonText);
            }

            if (NXStringUtil.isNotNull(p.negativeButtonText)) {
                dialog.setNegativeButtonText(p.negativeButtonText);
            }

            dialog.setMessage(p.message);
            dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
            dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
            dialog.setOnCancelListener(p.cancelListener);

            return dialog;
        }
    }
}
