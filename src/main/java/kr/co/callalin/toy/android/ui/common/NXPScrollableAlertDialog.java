/*
 * Shows an alert dialog whose content is an alert view inflated from a scrollable-alert layout.
 * Each text and layout setter is forwarded to that view, and button clicks run the stored listener
 * and then dismiss the dialog. Builder collects settings in DialogParams, and create() applies
 * only the ones that were set to a new dialog. Click and cancel listeners are kept in fields and
 * read at event time, so they can be changed before or after the dialog is shown.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.common.view.NXPScrollableAlertView;

public class NXPScrollableAlertDialog extends AlertDialog {
    /**
     * Built in the constructor rather than in onCreate, so setters called before show() already
     * reach the view; only a subclass's createAlertView returning null leaves it null.
     */
    protected NXPAlertViewBase alertView;
    protected View.OnClickListener positiveBtnClickListener;
    protected View.OnClickListener negativeBtnClickListener;
    protected DialogInterface.OnCancelListener cancelListener;

    protected NXPScrollableAlertDialog(Context context) {
        super(context, R.style.ToyDialogTheme);

        alertView = createAlertView(context);
    }

    protected NXPScrollableAlertDialog(Context context, int themeStyle) {
        super(context, themeStyle);

        // getContext() returns the dialog's own context, which carries the theme passed to super,
        // so the view here is inflated with that theme rather than with the raw context.
        alertView = createAlertView(getContext());
    }

    /**
     * Subclasses may override this to supply another view; the button wiring below then has to be
     * repeated there or clicks will not dismiss the dialog.
     */
    protected NXPAlertViewBase createAlertView(Context context) {
        // The layout's root must be an NXPScrollableAlertView, otherwise this cast throws
        // ClassCastException.
        NXPScrollableAlertView view = (NXPScrollableAlertView) View.inflate(context, R.layout.nxp_scrollable_alert_dialog_view, null);

        view.setPositiveButtonClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                if (positiveBtnClickListener != null) {
                    positiveBtnClickListener.onClick(v);
                }
                // Dismisses after the callback whether or not a listener was set, so a button with
                // no listener simply closes the dialog.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set here, after super.onCreate, using the view prepared in the constructor.
        setContentView(alertView);

        // The override of setOnCancelListener only stores the listener, so this wrapper is the one
        // AlertDialog actually holds; it reads cancelListener on each cancel, so a later
        // replacement still takes effect.
        super.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(cancelListener!=null){
                    cancelListener.onCancel(dialog);
                }
            }
        });
    }

    public void setFooter(String text){
        if(alertView!=null) {
            alertView.setFooter(text);
        }
    }

    public void setHeader(String text){
        if(alertView!=null) {
            alertView.setHeader(text);
        }
    }

    public void setMaxHeight(int height) {
        if(alertView!=null) {
            alertView.setMessageMaxHeight(height);
        }
    }

    public void setMessage(String message) {
        if(alertView!=null) {
            alertView.setMessage(message);
        }
    }

    public void setNegativeButtonClickListener(View.OnClickListener listener) {
        this.negativeBtnClickListener = listener;
    }

    public void setNegativeButtonText(String text) {
        if(alertView!=null) {
            alertView.setNegativeButtonText(text);
        }
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener){
        cancelListener = listener;
    }

    public void setPositiveButtonClickListener(View.OnClickListener listener) {
        this.positiveBtnClickListener = listener;
    }

    public void setPositiveButtonText(String text) {
        if(alertView!=null) {
            alertView.setPositiveButtonText(text);
        }
    }

    public void setScrollable(boolean scrollable) {
        if(alertView!=null) {
            alertView.setScrollable(scrollable);
        }
    }

    public void setTitle(String title) {
        if(alertView!=null) {
            alertView.setTitle(title);
        }
    }


    public static class Builder {
        protected Context context;
        protected DialogParams p;

        public Builder(Context context){
            this.context = context;

            p = new DialogParams();
        }

        /**
         * Boxed and null-checked params are applied only when set, so an unset title, cancelable,
         * scrollable or max height leaves the dialog's defaults alone.
         */
        public NXPScrollableAlertDialog create() {
            NXPScrollableAlertDialog dialog = createDialog();

            if(p.title!=null){
                dialog.setTitle(p.title);
            }

            if(p.cancelable!=null){
                dialog.setCancelable(p.cancelable);
            }

            if(p.scrollable!=null){
                dialog.setScrollable(p.scrollable);
            }

            //positive 버튼이 텍스트가 없으면 기본 적용
            if(NXStringUtil.isNotNull(p.positiveButtonText)){
                dialog.setPositiveButtonText(p.positiveButtonText);
            }else {
                // With no accepted positive text, the button label falls back to the locale
                // manager's confirm string, so the positive button always gets a label.
                dialog.setPositiveButtonText(NXToyLocaleManager.getInstance(context).getString(R.string.confirm));
            }

            if(NXStringUtil.isNotNull(p.negativeButtonText)){
                dialog.setNegativeButtonText(p.negativeButtonText);
            }

            if(NXStringUtil.isNotNull(p.header)){
                dialog.setHeader(p.header);
            }

            if(NXStringUtil.isNotNull(p.footer)){
                dialog.setFooter(p.footer);
            }

            // The message is applied unconditionally, including null when setMessage was never
            // called.
            dialog.setMessage(p.message);

            if(p.maxHeight!=null){
                dialog.setMaxHeight(p.maxHeight);
            }

            // Listeners are passed even when null, which leaves the dialog's click handlers
            // running only dismiss().
            dialog.setPositiveButtonClickListener(p.positiveBtnClickListener);
            dialog.setNegativeButtonClickListener(p.negativeBtnClickListener);

            dialog.setOnCancelListener(p.cancelListener);

            // Outside touches never cancel, whatever setCancelable chose; cancelable then only
            // governs cancel from the back key.
            dialog.setCanceledOnTouchOutside(false);

            Window w = dialog.getWindow();
            if(w!=null) {
                w.setGravity(Gravity.CENTER);
            }

            return dialog;
        }

        /**
         * Hook for builder subclasses to create a different dialog subclass that create() then
         * configures in the same way.
         */
        protected NXPScrollableAlertDialog createDialog(){
            return new NXPScrollableAlertDialog(context);
        }

        /**
         * Each builder setter overwrites the previous value and returns this for chaining.
         */
        public Builder setCancelable(boolean cancelable){
            p.cancelable = cancelable;

            return this;
        }

        public Builder setFooter(String footer) {
            p.footer = footer;

            return this;
        }

        public Builder setHeader(String header) {
            p.header = header;

            return this;
        }

        public Builder setMaxHeight(int maxHeigth) {
            p.maxHeight = maxHeigth;

            return this;
        }

        public Builder setMessage(String message) {
            p.message = message;

            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, View.OnClickListener onClickListener) {
            p.negativeButtonText = negativeButtonText;
            p.negativeBtnClickListener = onClickListener;

            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener){
            p.cancelListener = listener;

            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, View.OnClickListener onClickListener) {
            p.positiveButtonText = positiveButtonText;
            p.positiveBtnClickListener = onClickListener;

            return this;
        }

        public Builder setScrollable(boolean scrollable) {
            p.scrollable = scrollable;

            return this;
        }

        public Builder setTitle(String title) {
            p.title = title;

            return this;
        }

        /**
         * Builds with create() and shows at once; the returned dialog is already visible.
         */
        public NXPScrollableAlertDialog show() {
            NXPScrollableAlertDialog dialog = create();
            dialog.show();

            return dialog;
        }
    }

    /**
     * Boolean and Integer are boxed so that null can mean "not set", as checked in create();
     * strings and listeners likewise stay null until their setter runs.
     */
    protected static class DialogParams {
        String title;
        Boolean cancelable;
        Boolean scrollable;
        String positiveButtonText;
        String negativeButtonText;
        String header;
        String footer;
        String message;
        Integer maxHeight;
        View.OnClickListener positiveBtnClickListener;
        View.OnClickListener negativeBtnClickListener;
        OnCancelListener cancelListener;
    }
}
