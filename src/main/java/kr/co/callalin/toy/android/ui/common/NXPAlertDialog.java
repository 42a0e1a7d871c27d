/*
 * An AlertDialog whose content is an inflated alert view, usually set up through a Builder that
 * gathers settings in DialogParams and applies them in create(). The dialog keeps its own button,
 * cancel and dismiss listeners in fields. The view's button handlers call the stored button
 * listener and then dismiss. onCreate installs proxy cancel and dismiss listeners on the base
 * class that read the fields at event time, so listeners may be set before or after show. The
 * alert view is built in the constructor, so text setters work before onCreate runs.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPAlertView;
import kr.co.callalin.toy.android.ui.common.view.NXPAutoSizeableButtonAlertView;

public class NXPAlertDialog extends AlertDialog {

    /**
     * These are read when a click happens, so a listener swapped after creation still takes
     * effect. A null listener means the button only dismisses.
     */
    protected View.OnClickListener positiveBtnClickListener;
    protected View.OnClickListener negativeBtnClickListener;
    protected OnCancelListener cancelListener;
    protected OnDismissListener dismissListener;
    /**
     * Built in every constructor and attached as the content view only in onCreate.
     */
    protected NXPAlertViewBase alertView;

    protected NXPAlertDialog(Context context) {
        this(context, false);
    }

    protected NXPAlertDialog(Context context, boolean enabledAutoSizeButtonText) {
        super(context, R.style.ToyDialogTheme);
        alertView = createAlertView(context, enabledAutoSizeButtonText);
    }

    /**
     * Overridable hook. Only the theme constructor calls it. The other constructors call the
     * private overload directly, so a subclass override runs only through NXPAlertDialog(Context,
     * int).
     */
    protected NXPAlertViewBase createAlertView(Context context) {
        return createAlertView(context, false);
    }

    private NXPAlertViewBase createAlertView(Context context, boolean enabledAutoSizeButtonText) {
        NXPAlertViewBase view;

        // The cast requires the inflated layout's root to be that view class; otherwise inflation
        // ends in a ClassCastException.
        if (enabledAutoSizeButtonText) {
            view = (NXPAutoSizeableButtonAlertView) View.inflate(context, R.layout.nxp_auto_sizeable_button_alert_view, null);
        } else {
            view = (NXPAlertView) View.inflate(context, R.layout.nxp_alert_dialog_view, null);
        }

        // The caller's listener runs first and dismiss follows unconditionally, so either button
        // always closes the dialog.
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
        return view;
    }

    /**
     * FLAG_NOT_FOCUSABLE is set on the dialog's window in every case except when id is negative
     * and the device lacks a back or home key. With the flag set, the window does not take input
     * focus.
     */
    public void hideSoftNavigation(NXPAlertDialog dialog, Context context) {
        int id = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHomeKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        if (id < 0 && (!hasBackKey || !hasHomeKey)) {
            // leave the window flags unchanged
        } else {
            dialog.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    protected NXPAlertDialog(Context context, int theme) {
        super(context, theme);
        // Passes getContext(), the themed context, so a subclass's createAlertView override
        // inflates with the given theme.
        alertView = createAlertView(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(alertView);
        // The super setters are used here because this class's overrides only store the listener.
        // The proxies forward to whatever is stored when the event fires.
        super.setOnCancelListener(dialog -> {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        });
        super.setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        });
    }

    public void setMessage(String text) {
        if (alertView != null) {
            alertView.setMessage(text);
        }
    }

    public void setNegativeButtonClickListener(View.OnClickListener l) {
        this.negativeBtnClickListener = l;
    }

    public void setNegativeButtonText(String text) {
        if (alertView != null) {
            alertView.setNegativeButtonText(text);
        }
    }

    /**
     * Only stores the listener. The proxy registered in onCreate delivers it.
     */
    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setPositiveButtonClickListener(View.OnClickListener l) {
        this.positiveBtnClickListener = l;
    }

    public void setPositiveButtonText(String text) {
        if (alertView != null) {
            alertView.setPositiveButtonText(text);
        }
    }

    public void setTitle(String title) {
        if (alertView != null) {
            alertView.setTitle(title);
        }
    }

    public enum DialogGravity {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Boxed Booleans keep null as "not set," so create() can leave the dialog's own defaults
     * untouched.
     */
    protected static class DialogParams {
        String title;
        String message;
        Boolean cancelable;
        Boolean hideSoftNavigation;
        boolean enabledAutoSizeButtonText = false;

        OnCancelListener cancelListener;
        OnDismissListener dismissListener;

        String positiveButtonText;
        String negativeButtonText;
        View.OnClickListener positiveBtnClickListener;
        View.OnClickListener negativeBtnClickListener;
        DialogGravity gravity;
    }

    public static class Builder {
        protected DialogParams p = new DialogParams();
        protected Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * A gravity that was never set (null) and CENTER both map to Gravity.CENTER.
         */
        private int getGravity() {
            if (p.gravity == null) {
                return Gravity.CENTER;
            }

            switch (p.gravity) {
                case TOP:
                    return Gravity.TOP;
                case BOTTOM:
                    return Gravity.BOTTOM;
                default:
                    return Gravity.CENTER;
            }
        }

        /**
         * Settings apply in a fixed order. The title and cancelable are set only if given. The
         * positive text falls back to the localized confirm string. The message and all listeners
         * are always applied, even when null. Touch-outside cancel is forced off, and the window
         * gravity is set last.
         */
        public NXPAlertDialog create() {
            NXPAlertDialog dialog = createDialog();
            if (p.title != null) {
                dialog.setTitle(p.title);
            }

            if (p.cancelable != null) {
                dialog.setCancelable(p.cancelable);
            }

            if (NXStringUtil.isNotNull(p.positiveButtonText)) {
                dialog.setPositiveButtonText(p.positiveButtonText);
            } else {
                dialog.setPositiveButtonText((NXToyLocaleManager.getInstance(context)
                        .getString(R.string.confirm)));
            }

            // With no negative text, the button keeps whatever text its layout defines.
            if (NXStringUtil.isNotNull(p.negativeButtonText)) {
                dialog.setNegativeButtonText(p.negativeButtonText);
            }

            // Only presence matters here, since the builder only ever stores true.
            if (p.hideSoftNavigation != null) {
                dialog.hideSoftNavigation(dialog, context);
            }

            dialog.setMessage(p.message);
            dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
            dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);
            dialog.setOnCancelListener(p.cancelListener);
            dialog.setOnDismissListener(p.dismissListener);
            // Tapping outside never cancels, even after setCancelable(true). Back-key cancelling
            // is still governed by cancelable.
            dialog.setCanceledOnTouchOutside(false);

            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setGravity(getGravity());
            }
            return dialog;
        }

        /**
         * Factory hook called by create(). FullBuilder overrides it to produce a full-screen
         * dialog.
         */
        protected NXPAlertDialog createDialog() {
            return new NXPAlertDialog(context, p.enabledAutoSizeButtonText);
        }

        /** 하단 시스템 NavigationBar 숨기기 */
        public Builder hideSoftNavigation() {
            p.hideSoftNavigation = true;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            p.cancelable = cancelable;
            return this;
        }

        public Builder setEnabledAutoSizeButtonText(boolean enabled) {
            p.enabledAutoSizeButtonText = enabled;
            return this;
        }

        /**
         * 다이얼로그 Gravity 설정
         */
        public Builder setGravity(DialogGravity gravity) {
            p.gravity = gravity;
            return this;
        }

        public Builder setMessage(String message) {
            p.message = message;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener clickListener) {
            p.negativeButtonText = text;
            p.negativeBtnClickListener = clickListener;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            p.cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            p.dismissListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener clickListener) {
            p.positiveButtonText = text;
            p.positiveBtnClickListener = clickListener;
            return this;
        }

        public Builder setTitle(String title) {
            p.title = title;
            return this;
        }

        /**
         * Builds through create(), so a subclass's create override is honoured.
         */
        public NXPAlertDialog show() {
            NXPAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
