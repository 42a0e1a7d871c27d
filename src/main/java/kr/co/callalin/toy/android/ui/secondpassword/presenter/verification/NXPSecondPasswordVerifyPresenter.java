/*
 * Base presenter shared by the join and unregister verification screens; it keeps the activity,
 * the manager singletons, the view and the finish listener in public fields that subclasses read
 * directly. Subclasses add their setView configuration, onCancel and onVerifySecondPassword, and
 * send failed verifications to doProcessErrorResult, which either ends the flow or shows an inline
 * error and keeps the view open. Each ending goes through onSuccess or onFail, which notify the
 * finish listener and then clear the input, hide the keyboard and dismiss the view.
 * setActionListener and setView must come before any callback, since those fields are dereferenced
 * without checks.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.verification;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.secondpassword.NXPSecondPasswordManager;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.NXPActionListener;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;
import kr.co.callalin.toy.listener.NPListener;

public abstract class NXPSecondPasswordVerifyPresenter implements NXPSecondPasswordVerifyContract.Presenter {

    /**
     * Subclasses store these values in viewType, which is passed to the view's setDefaultDisplayUI
     * together with the screen orientation.
     */
    protected static final int VIEW_TYPE_JOIN = 0;
    protected static final int VIEW_TYPE_UNREGISTER = 1;

    public Activity activity;
    public NXPSecondPasswordManager secondPasswordManager;
    public NXToyLocaleManager localeManager;
    /**
     * Captured once in the constructor and returned by getStatus; doProcessErrorResult instead
     * reads the manager's current status.
     */
    public NXPSecondPasswordState status;
    public NXPSecondPasswordVerifyContract.View verifyView;
    public NXPActionListener finishListener;
    /**
     * Stays 0, which equals VIEW_TYPE_JOIN, unless a subclass constructor assigns it.
     */
    public int viewType;

    public NXPSecondPasswordVerifyPresenter(Activity activity) {
        this.activity = activity;
        secondPasswordManager = NXPSecondPasswordManager.getInstance();
        localeManager = NXToyLocaleManager.getInstance();
        status = secondPasswordManager.getStatus();
    }

    public void setActionListener(NXPActionListener listener) {
        finishListener = listener;
    }

    @Override
    public NXPSecondPasswordState getStatus() {
        return status;
    }

    @Override
    public void onFail(NXToyResult errorInfo) {
        finishListener.onFail(errorInfo);
        // The listener is notified before the view is reset and dismissed.
        verifyView.resetInputPassword();
        verifyView.hideSoftKeyboard();
        verifyView.onDismiss();
    }

    @Override
    public void onSuccess(NXToyResult successInfo) {
        finishListener.onSuccess(successInfo);
        verifyView.resetInputPassword();
        verifyView.hideSoftKeyboard();
        verifyView.onDismiss();
    }

    @Override
    public void setView(NXPSecondPasswordVerifyContract.View verifyView) {
        this.verifyView = verifyView;
        this.verifyView.setPresenter(this);
    }

    @Override
    public void showChangePasswordView() {
        // 2차 비밀번호 재 설정 시작
        secondPasswordManager.resetSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // When starting the reset fails, the view stays open, and the message box's
                // positive listener, which its cancel path also runs, brings the soft keyboard
                // back for another attempt.
                if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    showMessageBox(localeManager.getString(R.string.npres_second_password_verify_view_change_password_fail_message), new NXClickListener() {
                        @Override
                        protected void onSwallowClick(View v) {
                            verifyView.showSoftKeyboard();
                        }
                    }, null);
                    return;
                } else {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                    // Success reports Reset with the success code and closes the view through
                    // onSuccess.
                    secondPasswordResult.result.authStatus = NXPSecondPasswordState.Reset.getValue();
                    onSuccess(secondPasswordResult);
                }
            }
        });
    }

    @Override
    public String getEmailId() {
        // Prefers the manager's email, falls back to the current session's email, and returns an
        // empty string when NXStringUtil.isNull rejects both.
        String emailId = secondPasswordManager.getEmailId();
        if (NXStringUtil.isNull(emailId)) {
            emailId = NXToySessionManager.getInstance().getSession().getEmailId();
        }
        return NXStringUtil.isNull(emailId) ? ""  : emailId;
    }

    @Override
    public void showMessageBox(String errorText, final View.OnClickListener positiveClickListener, final View.OnClickListener negativeClickListener) {
        NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity);
        builder.setMessage(errorText)
               .setPositiveButton(localeManager.getString(R.string.npres_second_password_dialog_positive_button_text), positiveClickListener);
        if (null != negativeClickListener) {
            builder.setNegativeButton(localeManager.getString(R.string.npres_second_password_dialog_negative_button_text), negativeClickListener);
        }
        // Dismissing the box without pressing a button calls the negative listener when one is
        // given, otherwise the positive one, with a null View.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeClickListener != null) {
                    negativeClickListener.onClick(null);
                } else if (positiveClickListener != null) {
                    positiveClickListener.onClick(null);
                }
            }
        });
        NXPAlertDialog secondPasswordMessageBox = builder.create();
        secondPasswordMessageBox.show();
    }

    /**
     * The checks run in priority order and each one returns, so a locked state wins over any other
     * error code.
     */
    protected void doProcessErrorResult(NXToyResult nxToyResult) {
        // Lock 상태이거나 Lock 에러인 경우 실패 처리
        if (secondPasswordManager.getStatus() == NXPSecondPasswordState.Locked
            || nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_LOCKED.getCode()) {
            // The locked case ends the flow: the server's code, text and detail are kept, and the
            // status is forced to Locked before onFail dismisses the view.
            final NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail);
            secondPasswordResult.result.authStatus = NXPSecondPasswordState.Locked.getValue();
            onFail(secondPasswordResult);
            return;
        }

        // 비밀번호 또는 이메일을 찾을 수 없는 경우 에러 메시지 표시
        if (nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_PASSWORD_NOT_FOUDN.getCode()
            || nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_EMAIL_NOT_FOUDN.getCode()){
            // Password-not-found and email-not-found share one message; the view stays open with
            // its input cleared.
            String errText = localeManager.getString(R.string.npres_second_password_error_message_password_not_found);
            verifyView.setErrorText(errText);
            verifyView.resetInputPassword();
            return;
        }

        if (nxToyResult.errorCode == NXToyErrorCode.SECOND_PASSWORD_SERVER_ERROR_INVALID_PASSWORD.getCode()) {
            // The localized format string receives the manager's remaining count; for example,
            // with 3 attempts left its placeholder is filled with 3.
            String error = String.format(localeManager.getString(R.string.npres_second_password_verify_view_error_msg_verfiy_fail), secondPasswordManager.getRemainedCount());
            verifyView.setErrorText(error);
            verifyView.resetInputPassword();
            return;
        }

        // Any other failure gets a generic message; a success code that reaches this point changes
        // nothing.
        if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            verifyView.setErrorText(localeManager.getString(R.string.npres_second_password_error_message_verify_fail_etc));
            verifyView.resetInputPassword();
        }
    }
}
