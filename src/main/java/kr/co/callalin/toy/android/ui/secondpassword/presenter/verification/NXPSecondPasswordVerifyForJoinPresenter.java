/*
 * Specializes the shared verification presenter for the join view type. It sets the view's title
 * and change-password text, asks for confirmation before cancelling, and on a correct password
 * reports success with the status captured at construction. Verification errors are left to the
 * base class's doProcessErrorResult.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.verification;

import android.app.Activity;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordVerifyForJoinPresenter extends NXPSecondPasswordVerifyPresenter {

    public NXPSecondPasswordVerifyForJoinPresenter(Activity activity) {
        super(activity);
        // Sets the type that setView passes to the view's setDefaultDisplayUI.
        viewType = VIEW_TYPE_JOIN;
    }

    @Override
    public void setView(NXPSecondPasswordVerifyContract.View verifyview) {
        // The base setup runs first, so verifyView is assigned and linked to this presenter before
        // it is configured.
        super.setView(verifyview);
        this.verifyView.setDefaultDisplayUI(activity.getResources().getConfiguration().orientation, viewType);
        this.verifyView.setTitle(localeManager.getString(R.string.npres_second_password_verify_view_title_text));
        this.verifyView.setChangePasswordButtonText(localeManager.getString(R.string.npres_second_password_verify_view_change_password_button_text));
    }

    @Override
    public void onCancel() {
        // The cancel result carries the cancelled code, the localized message as both text and
        // detail, and Registered status; it is sent only from the confirmation box's positive
        // listener.
        final NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_VERIFY_CANCELLED.getCode(),
                                                             localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel),
                                                             localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel));
        secondPasswordResult.result.authStatus = NXPSecondPasswordState.Registered.getValue();
        // No negative listener is given, so the box has one button, and dismissing it by cancel
        // also runs the positive listener and ends the flow; backing out of the confirmation still
        // cancels.
        showMessageBox(localeManager.getString(R.string.npres_second_password_verify_view_close_message), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishListener.onCancel(secondPasswordResult);
                verifyView.hideSoftKeyboard();
                verifyView.onDismiss();
            }
        }, null);
    }

    // 2차 비밀번호 verify
    @Override
    public void onVerifySecondPassword(String password) {
        secondPasswordManager.verifySecondPassword(password, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SUCCESS.getCode(), "", "");
                    // Uses getStatus(), the snapshot taken in the constructor, not a status
                    // re-read after verification.
                    secondPasswordResult.result.authStatus = getStatus().getValue();
                    onSuccess(secondPasswordResult);
                } else {
                    doProcessErrorResult(nxToyResult);
                }
            }
        });
    }
}
