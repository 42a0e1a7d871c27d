/*
 * Pairs the pending screens' view and presenter. The presenter fills the view through its setters
 * and answers the view's resend and CS actions. Each side is handed to the other, through
 * setPresenter on the view and setView on the presenter.
 */
package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The pending screens (registration mail sent, reset mail sent, locked).
 */
public interface NXPSecondPasswordPendingContract {
    interface View extends NXPBaseView {
        void setCSButtonText(String text);

        void setEmailId(String emailId);

        void setResendRegisteredEmailDescription(String description, String clickableString);

        void setResendText(String text);

        void setTopDescription(String text);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends NXPBasePresenter<View> {
        String getEmailId();

        void onResendEmail();

        void showCS();
    }
}
