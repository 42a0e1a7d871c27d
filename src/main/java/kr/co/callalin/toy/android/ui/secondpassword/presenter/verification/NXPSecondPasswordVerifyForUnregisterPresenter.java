/*
 * Specializes the shared verification presenter for turning off the second password: the entered
 * password is verified first, and only then is the manager asked to unregister. Both the
 * unregister outcome and the cancel request go through a message box, and the finish listener is
 * told only from that box's listeners. The call chain is onVerifySecondPassword, then
 * verifySecondPassword, then unregisterSeoncdPassword, then unreigsterSecondPassword, then
 * onSuccess or onFail.
 */
package kr.co.callalin.toy.android.ui.secondpassword.presenter.verification;

import android.app.Activity;
import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.npaccount.secondpassword.result.NXToySecondPasswordResult;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordVerifyContract;
import kr.co.callalin.toy.listener.NPListener;

public class NXPSecondPasswordVerifyForUnregisterPresenter extends NXPSecondPasswordVerifyPresenter {

    public NXPSecondPasswordVerifyForUnregisterPresenter(Activity activity) {
        super(activity);
        viewType = VIEW_TYPE_UNREGISTER;
    }

    @Override
    public void setView(NXPSecondPasswordVerifyContract.View verifyView) {
        super.setView(verifyView);
        this.verifyView.setDefaultDisplayUI(activity.getResources().getConfiguration().orientation, viewType);
        this.verifyView.setTitle(localeManager.getString(R.string.npres_second_password_verify_view_title_text));
        this.verifyView.setChangePasswordButtonText(localeManager.getString(R.string.npres_second_password_verify_view_change_password_button_text));
        // Unlike the join presenter, this one also sets a sub-description text.
        this.verifyView.setSubDescriptionText(localeManager.getString(R.string.npres_second_password_unregister_input_password_description));
    }

    @Override
    public void onCancel() {
        // The result is built up front with the cancelled code and Registered status, but it is
        // sent only if the user confirms.
        final NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(NXToyErrorCode.SECOND_PASSWORD_VERIFY_CANCELLED.getCode(),
                                                                  localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel),
                                                                  localeManager.getString(R.string.npres_second_password_error_message_Verify_cancel));
        secondPasswordResult.result.authStatus = NXPSecondPasswordState.Registered.getValue();
        // Both listeners are given, so showMessageBox adds a negative button and its cancel path
        // prefers the negative listener; backing out of this box therefore only closes it and
        // leaves the verify view and the typed input in place.
        showMessageBox(localeManager.getString(R.string.npres_second_password_error_message_unregister_verify_close),
                                                   new View.OnClickListener() {// Positive Button
                                                       @Override
                                                       public void onClick(View v) {
                                                           // Confirming notifies the listener, then clears the
                                                           // input, hides the keyboard and dismisses the view,
                                                           // the same cleanup that onFail and onSuccess do in
                                                           // the base class.
                                                           finishListener.onCancel(secondPasswordResult);
                                                           verifyView.resetInputPassword();
                                                           verifyView.hideSoftKeyboard();
                                                           verifyView.onDismiss();
                                                       }
                                                   },
                                                   new View.OnClickListener() {    // Negative Button
                                                       @Override
                                                       public void onClick(View v) {
                                                           // 다이얼로그만 닫힌다.
                                                       }
                                                   });
    }

    // 2차 비밀번호 verify
    @Override
    public void onVerifySecondPassword(String password) {
        secondPasswordManager.verifySecondPassword(password, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {  // 비밀번호 verify 성공
                    // Unregistering is tried only after the server accepted the password; any
                    // verification error goes to doProcessErrorResult instead.
                    unregisterSeoncdPassword();
                } else {
                    doProcessErrorResult(nxToyResult);  // 비밀번호 verify 실패
                }
            }
        });
    }

    // 2차 비밀번호 해제
    private void unregisterSeoncdPassword() {
        // 2차 비밀번호 해제
        secondPasswordManager.unreigsterSecondPassword(new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // Copies the server's code, text and detail so the caller sees the unregister
                // outcome as returned.
                final NXToySecondPasswordResult secondPasswordResult = new NXToySecondPasswordResult(nxToyResult.errorCode, nxToyResult.errorText, nxToyResult.errorDetail);
                if (secondPasswordResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {  // 2차 비밀번호 해제 실패
                    // On failure the password counts as still registered and the server's error
                    // text is shown; onFail runs from the positive listener, which the box's
                    // cancel path also calls because there is no negative one.
                    secondPasswordResult.result.authStatus = NXPSecondPasswordState.Registered.getValue();

                    showMessageBox(secondPasswordResult.errorText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onFail(secondPasswordResult);
                        }
                    }, null);
                } else {                  // 2차 비밀번호 해체 성공
                    // 해제 성공 메시지를 띄워 주고, dialog confirm  누를 때. 결과 콜백을 주도록 한다.
                    showMessageBox(localeManager.getString(R.string.npres_second_password_unregister_success_msg), new NXClickListener() {
                        @Override
                        protected void onSwallowClick(View v) {
                            // authStatus is set only when the confirmation listener fires, so the
                            // listener receives Unregistered together with the copied success
                            // code; the box's cancel path also calls this listener's onClick.
                            secondPasswordResult.result.authStatus = NXPSecondPasswordState.Unregistered.getValue();
                            onSuccess(secondPasswordResult);
                        }
                    }, null);
                }
            }
        });
    }
}
