/*
 * Pairs the setup screen's view and presenter. The presenter writes the text of the change and
 * unregister buttons and their descriptions. The view forwards a press of either button to
 * onChangeSecondPassword or onUnregisterSecondPassword.
 */
package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The setup screen: change or unregister the second password.
 */
public interface NXPSecondPasswordSetupContract {
    interface View extends NXPBaseView {
        void setChangePasswordButtonText(String text);

        void setChangePasswordDescription(String text);

        void setUnregisterButtonText(String text);

        void setUnregisterDescription(String text);

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends NXPBasePresenter<View> {
        void onChangeSecondPassword();

        void onUnregisterSecondPassword();
    }
}
