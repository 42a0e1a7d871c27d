/*
 * Fills the shared pending screen with the locked-account texts and reports a user cancel as a
 * locked cancellation. Resending mail, the help center, and failure and success handling are
 * inherited from the base pending presenter, whose resend path calls resetSecondPassword.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

public class NXPSecondPasswordLockPendingPresenter extends NXPSecondPasswordPendingPresenter {

    public NXPSecondPasswordLockPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View view) {
        // The base setView must run first, because it assigns pendingView, which every following
        // call dereferences.
        super.setView(view);
        pendingView.setTitle(localeManager.getString(R.string.npres_second_password_pending_view_title_text_locked));
        pendingView.setTopDescription(localeManager.getString(R.string.npres_second_password_pending_view_top_description_locked));
        // Unlike on the register screen, the email shown here is masked.
        pendingView.setEmailId(NXStringUtil.getMaskedEmail(getEmailId()));

        String resendString = localeManager.getString(R.string.npres_second_password_pending_view_resend_link_text);
        String resendTimeString = localeManager.getString(R.string.npres_second_password_pending_view_email_valid_time_day_text);
        // The description template is filled with the day valid-time text; this locked screen does
        // not choose between day and hour text the way the register screen does.
        String resendRegisteredEmailDescription = String.format(localeManager.getString(R.string.npres_second_password_pending_view_resend_description), resendTimeString);

        pendingView.setResendRegisteredEmailDescription(resendRegisteredEmailDescription, resendString);

        pendingView.setResendText(localeManager.getString(R.string.npres_second_password_pending_view_resend_link_text));


    }

    @Override
    public void onCancel() {
        // 사용자가 취소 버튼을 눌렀을 경우
        NXToySecondPasswordResult cancelResult = new NXToySecondPasswordResult(
                NXToyErrorCode.SECOND_PASSWORD_VERIFY_LOCKED_CANCELLED.getCode(),
                localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel),
                localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel)
        );
        // The result carries authStatus Locked alongside the locked-cancel error code.
        cancelResult.result.authStatus = NXPSecondPasswordState.Locked.getValue();

        // The listener is notified before the view is dismissed. Through the view handler, this
        // cancel ends the flow.
        finishListener.onCancel(cancelResult);
        pendingView.onDismiss();
    }
}
