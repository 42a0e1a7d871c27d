/*
 * Shows the screen where the user enters a verification code of up to six characters. It has a
 * verify button, a resend action inside the code field and a cancel link. initView localizes the
 * labels and wires the code field's change listener. Each edit clears the shared error line and
 * enables verify only at six characters. Once the sixth character is entered, the listener also
 * hides the soft keyboard. Errors appear in a separate message TextView rather than on the input
 * itself. Controllers attach handlers, clear or read the code, and may override the verify button
 * state.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaVerificationCodeView extends NXPRelativeLayout {

    private NXRightClickableEditTextView codeInputTextView;
    private TextView orCancelTextView;
    /**
     * Used both as the length filter and in the enable threshold; the keyboard-hiding check in the
     * listener uses a separate literal 5 that must stay in step with it.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;
    private Button verifyButton;
    /**
     * The separate message area that setCodeErrorMessage writes to, instead of the code field's
     * own error slot.
     */
    private TextView errorMessageTextView;


    public NXPArenaVerificationCodeView(Context context) {
        super(context);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaVerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        String sLang = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = (TextView) findViewById(R.id.nexon_arena_verify_code_title);
        if (titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_email_verify_title));
        }

        TextView mainMsgTextView = (TextView) findViewById(R.id.nexon_arena_verify_code_main_message);
        if (mainMsgTextView != null) {
            mainMsgTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_reset_password_verify_description));
        }


        codeInputTextView = (NXRightClickableEditTextView) findViewById(R.id.nexon_arena_verify_code_code_edit_text);
        if (codeInputTextView != null) {
            // Truncates input past six characters, so the field never holds more than the enable
            // threshold expects.
            InputFilter filter0 = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);
            InputFilter[] arrFilters = {filter0};

            codeInputTextView.setHint(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_verify_code_hint));
            codeInputTextView.setFocus();
            codeInputTextView.setInputType(InputType.TYPE_CLASS_TEXT);
            codeInputTextView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            codeInputTextView.setFilter(arrFilters);

            codeInputTextView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears the message area on every edit, so a rejection from an earlier
                    // attempt does not linger.
                    setCodeErrorMessage("");
                    disableButtonIfCharSequenceIsZero(s);

                    // The check is length > 5, which given the filter means the full six-character
                    // code. At that point the keyboard is hidden so the verify button is visible.
                    if (s.length() > 5) {
                        Context context = getContext();
                        // If the context or the input method service is unavailable, the keyboard
                        // is simply left open; the button state was already updated above.
                        if (context == null) {
                            return;
                        }

                        Object obj = context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (obj == null || !(obj instanceof InputMethodManager)) {
                            return;
                        }

                        InputMethodManager imm = (InputMethodManager) obj;
                        // The window token of this layout identifies the window whose keyboard
                        // should close. Passing 0 as flags requests no special hide behavior.
                        View view = NXPArenaVerificationCodeView.this;

                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                }
            });

            // Labels the right-hand button of the code field; setResendButtonListener attaches its
            // click handler.
            codeInputTextView.setRightButtonText(NXLocalizedString.getText(getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_resend));

        }

        // Not null-checked here; setCodeErrorMessage guards against a missing message area
        // instead.
        errorMessageTextView = (TextView) findViewById(R.id.tvMessageArea);

        verifyButton = (Button) findViewById(R.id.nexon_arena_verify_code_verify);
        if (verifyButton != null) {
            verifyButton.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_email_verify));
        }

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_verify_code_cancel);
        if (orCancelTextView != null) {
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_cancel));
        }


    }

    /**
     * Enables verify only at six characters: "12345" gives disabled and "123456" gives enabled.
     * Like the reset screen, it runs only on text change, so the initial state comes from the
     * layout.
     */
    private void disableButtonIfCharSequenceIsZero(CharSequence s) {
        if (verifyButton == null) {
            return;
        }

        if (s.length() > (INPUT_FILTER_MAX_LENGTH_CODE - 1)) {
            verifyButton.setEnabled(true);
        } else {
            verifyButton.setEnabled(false);
        }

    }


    /**
     * Writes to the message area below the field; passing "" clears it.
     */
    public void setCodeErrorMessage(String msg) {
        if (errorMessageTextView == null) {
            return;
        }

        errorMessageTextView.setText(msg);
    }

    public void clearCode() {
        if (codeInputTextView == null) {
            return;
        }

        codeInputTextView.setText("");
    }

    /**
     * Returns "" when the field is missing, so callers can check the length without a null check.
     */
    public String getVerificationCodeText() {
        if (codeInputTextView == null) {
            return "";
        }

        return codeInputTextView.getText();
    }


    public void setBackButtonListener(NXClickListener listener) {
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        if (backButton == null) {
            return;
        }

        backButton.setOnClickListener(listener);
    }

    public void setCloseButtonListener(NXClickListener listener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if (closeButton == null) {
            return;
        }

        closeButton.setOnClickListener(listener);
    }

    /**
     * The resend action lives on the code field's right button, so its handler is attached there.
     */
    public void setResendButtonListener(NXClickListener listener) {
        if (codeInputTextView == null) {
            return;
        }

        codeInputTextView.setRightButtonListener(listener);
    }

    public void setCancelButtonListener(NXClickListener listener) {
        if (orCancelTextView == null) {
            return;
        }

        orCancelTextView.setOnClickListener(listener);
    }

    public void setVerifyCodeButtonListener(NXClickListener listener) {
        if (verifyButton == null) {
            return;
        }

        verifyButton.setOnClickListener(listener);
    }

    /**
     * Overrides the automatic state; the next edit to the code recomputes it from the text length.
     */
    public void setVerifyButtonEnabled(boolean enabled) {
        if (verifyButton != null) {
            verifyButton.setEnabled(enabled);
        }
    }

}
