/*
 * Pairs the verify screen's view and presenter. The view sends the typed password to
 * onVerifySecondPassword, and the presenter answers through the view. It can show an error text,
 * clear the input, or show or hide the soft keyboard.
 */
package kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract;

import kr.co.callalin.npaccount.secondpassword.constants.NXPSecondPasswordState;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.presenter.NXPBasePresenter;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.view.NXPBaseView;

/**
 * The verify screen: the user enters the second password.
 */
public interface NXPSecondPasswordVerifyContract {
    interface View extends NXPBaseView {
        void hideSoftKeyboard();

        void resetInputPassword();

        void setChangePasswordButtonText(String text);

        /**
         * Lays the screen out from an orientation and a view type, both passed as ints.
         */
        void setDefaultDisplayUI(int orientation, int viewType);

        void setErrorText(String errorText);

        void setSubDescriptionText(String text);

        void showSoftKeyboard();

        void setPresenter(Presenter presenter);
    }

    interface Presenter extends NXPBasePresenter<View> {
        NXPSecondPasswordState getStatus();

        String getEmailId();

        void onVerifySecondPassword(String password);

        void showChangePasswordView();
    }
}
