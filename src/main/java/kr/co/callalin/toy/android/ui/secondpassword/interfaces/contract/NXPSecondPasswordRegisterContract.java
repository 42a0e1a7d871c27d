/*
 * Pairs the register screen's view and presenter. The presenter sets hints, error messages, button
 * text and the terms area on the view. It then takes the entered e-mail, password and confirmation
 * in onRegisterSecondPassword. getStatus tells either side which state the screen serves, since
 * one screen handles both a new and a changed second password.
 */
package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The register screen: a new second password (and the e-mail it is tied to), or a changed one.
 */
public interface NXPSecondPasswordRegisterContract {
    interface View extends NXPBaseView {
        void setConfirmButtonText(String text);

        void setConfirmPasswordInputEditTextHint(String hint);

        void setEmailId(String emailId);

        void setEmailInputEditTextHint(String hint);

        void setEmailInvalidErrorMessage(String message);

        void setEmailTextEditable(boolean editable);

        void setPasswordInputEditTextHint(String hint);

        void setPasswordInvalidErrorMessage(String message);

        void setTermsAgreementStatus(boolean status);

        /**
         * Takes an int visibility of the kind android.view.View's setVisibility accepts.
         */
        void setTermsLayoutVisibility(int visibility);

        void setTermsTitle(String title);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends NXPBasePresenter<View> {
        String getEmailId();

        NXPSecondPasswordState getStatus();

        /**
         * Both password entries are passed, so comparing them is left to the presenter.
         */
        void onRegisterSecondPassword(String emailId, String password, String confirmPassword);

        void showTerms();
    }
}
