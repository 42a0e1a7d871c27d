/*
 * Drives the pending screen shown while a second-password reset waits on its emailed link. It
 * fills the view with reset-specific texts and a masked email address, and on cancel reports a
 * reset-cancelled result to the action listener before closing the view.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.pending;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordPendingContract;

public class NXPSecondPasswordResetPendingPresenter extends NXPSecondPasswordPendingPresenter {
    public NXPSecondPasswordResetPendingPresenter(Activity activity) {
        super(activity);
    }

    @Override
    public void onCancel() {
        // The cancel text fills both message fields of the result. The reported status is read
        // from the manager at the moment of cancelling, not from a stored value.
        NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_VERIFY_RESET_CANCELLED.getCode(), localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel), localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel));
        secondPasswordResult.result.authStatus = secondPasswordManager.getStatus().getValue();
        finishListener.onCancel(secondPasswordResult);
        pendingView.onDismiss();
    }

    @Override
    public void setView(NXPSecondPasswordPendingContract.View pendingView) {
        // The base setup runs first; the lines after it replace the texts with reset-specific
        // ones.
        super.setView(pendingView);
        this.pendingView.setTitle(localeManager.getString(R.string.npres_second_password_pending_view_title_text_reset));
        this.pendingView.setTopDescription(localeManager.getString(R.string.npres_second_password_pending_view_top_description_reset));
        // Only a masked form of the address is shown, never the full one.
        this.pendingView.setEmailId(NXStringUtil.getMaskedEmail(getEmailId()));
        String linkText = localeManager.getString(R.string.npres_second_password_pending_view_resend_link_text);
        String emailValidTime = localeManager.getString(R.string.npres_second_password_pending_view_email_valid_time_day_text);
        // The resend description is a format string that takes the email valid-time text as its
        // argument. The same link string serves both as the clickable part of the description and
        // as the resend text.
        String description = String.format(localeManager.getString(R.string.npres_second_password_pending_view_resend_description), emailValidTime);
        this.pendingView.setResendRegisteredEmailDescription(description, linkText);
        this.pendingView.setResendText(localeManager.getString(R.string.npres_second_password_pending_view_resend_link_text));
    }


}
