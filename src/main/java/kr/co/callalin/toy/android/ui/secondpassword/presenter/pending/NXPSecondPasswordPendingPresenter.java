/*
 * Shared base for the pending screens. It binds itself to a pending view, sets the help-center
 * button text, and turns the view's callbacks into calls on the action listener set by the view
 * handler. Success and failure forward the result to that listener and then dismiss the view, so
 * setActionListener and setView must both have been called first. Resending mail and showing
 * messages use alert dialogs on the same activity. Subclasses override setView to add their own
 * texts and can replace the resend and cancel handling.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;
import kr.co.callalin.toy.listener.NPListener;

abstract class NXPSecondPasswordPendingPresenter implements NXPSecondPasswordPendingContract.Presenter {
    public Activity activity;
    public NXPSecondPasswordManager secondPasswordManager;
    public NXToyLocaleManager localeManager;
    public NXPSecondPasswordState status;
    public NXPActionListener finishListener;
    public NXPSecondPasswordPendingContract.View pendingView;


    public NXPSecondPasswordPendingPresenter(Activity activity) {
        this.activity = activity;

        secondPasswordManager = NXPSecondPasswordManager.getInstance();
        // status is read once from the manager when the presenter is built and is not refreshed
        // later.
        status = secondPasswordManager.getStatus();

        localeManager = NXToyLocaleManager.getInstance();
    }

    @Override
    public String getEmailId() {
        // Falls back from the manager's email to the session's email, and finally to an empty
        // string.
        String email = secondPasswordManager.getEmailId();
        if (NXStringUtil.isNull(email)) {
            email = NXToySessionManager.getInstance().getSession().getEmailId();
        }

        if (NXStringUtil.isNull(email)) {
            email = "";
        }

        return email;
    }

    /**
     * 2차 비밀번호 실패
     */
    @Override
    public void onFail(NXToyResult result) {
        // The listener is notified before the view is dismissed, and a result of any other type
        // would fail the cast.
        NXToySecondPasswordResult failResult = (NXToySecondPasswordResult) result;
        finishListener.onFail(failResult);
        pendingView.onDismiss();
    }

    /**
     * 이메일 재전송을 눌렀을 경우
     */
    @Override
    public void onResendEmail() {
        // Resending here re-runs the password reset; the register subclass replaces this with
        // sending the registration email. The callback shows a single message box: the success
        // text for SUCCESS, and the resend-failure text for any other error code.
        secondPasswordManager.resetSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult result) {

                String message = localeManager.getString(R.string.npres_second_password_pending_view_resend_success_text);

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    message = localeManager.getString(R.string.npres_second_password_error_message_register_resend_mail_fail);
                }

                showMessageBox(message, null, null);
            }
        });
    }

    @Override
    public void onSuccess(NXToyResult result) {
        NXToySecondPasswordResult successResult = (NXToySecondPasswordResult) result;
        finishListener.onSuccess(successResult);
        pendingView.onDismiss();
    }

    @Override
    public void setActionListener(NXPActionListener listener) {
        this.finishListener = listener;
    }

    @Override
    public void showCS() {
        NXBoardManager.getInstance().showHelpCenter(activity, null, null);
    }

    @Override
    public void showMessageBox(String messageBody, final View.OnClickListener onPositiveClickListener, final View.OnClickListener onNegativeClickListener) {

        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        builder.setMessage(messageBody)
                .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), onPositiveClickListener);

        // The negative button appears only when a listener is given. The message boxes from the
        // resend callbacks pass neither listener, so they show a lone positive button.
        if (onNegativeClickListener != null) {
            builder.setNegativeButton(localeManager.getString(R.string.npres_second_password_dialog_negative_button_text), onNegativeClickListener);
        }

        // Back or outside-touch cancellation is routed to the negative listener if present,
        // otherwise to the positive one, with a null View argument. With neither listener, cancel
        // triggers nothing extra.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (onNegativeClickListener != null) {
                    onNegativeClickListener.onClick(null);
                } else if (onPositiveClickListener != null) {
                    onPositiveClickListener.onClick(null);
                }
            }
        });
        builder.create().show();
    }


    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        pendingView = view;
        // Registering this presenter on the view lets the view call back into it.
        pendingView.setPresenter(this);

        pendingView.setCSButtonText(localeManager.getString(R.string.npres_second_password_pending_view_cs_button_text));

    }

}
