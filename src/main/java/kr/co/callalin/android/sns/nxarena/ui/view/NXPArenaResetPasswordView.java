/*
 * Builds a password-reset form that takes a code of up to six characters and a new password
 * entered twice. initView finds each child view by id, fills its localized text from the saved
 * locale, and attaches change listeners to the three inputs. Each edit clears that input's error
 * and re-runs disableButtonIfCharSequenceIsZero, which enables the reset button only when the code
 * is full and both password fields are non-empty. The public methods let a controller attach click
 * handlers, show per-field errors, clear inputs and read the entered values. Most of them do
 * nothing when the view they target was not found in the layout.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.util.NXLocalizedString;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;
import kr.co.callalin.mdev.android.view.NXRightClickableEditTextView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaResetPasswordView extends NXPRelativeLayout {

    /**
     * Kept as a field because initView leaves its text alone; the title arrives later through
     * setTitle.
     */
    private TextView titleTextView;
    private TextView orCancelTextView;

    private NXRightClickableEditTextView codeInputEditView;
    /**
     * Serves as both the input limit for the code and the threshold in
     * disableButtonIfCharSequenceIsZero, so changing it moves both together.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_CODE = 6;

    private NXInputEditView passwordInputEditView;
    private NXInputEditView confirmPasswordInputEditView;

    private Button resetButton;


    public NXPArenaResetPasswordView(Context context) {
        super(context);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaResetPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        // Read once and reused for each localized string below, except the resend label, which
        // reads the locale again.
        String sLang = NXToyCommonPreferenceController.getInstance().getLocale();

        titleTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_title);

        TextView mainMsgTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_main_message);
        // Each lookup is null-checked so a layout without that id skips the step instead of
        // throwing.
        if (mainMsgTextView != null) {
            mainMsgTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_reset_password_verify_description));
        }

        codeInputEditView = (NXRightClickableEditTextView) findViewById(R.id.nexon_arena_reset_password_code_edit_text);
        if (codeInputEditView != null) {

            // The length filter truncates input past six characters, so pasting "1234567" leaves
            // "123456" and the code length never exceeds the threshold used by the reset button.
            InputFilter filter0 = new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_CODE);
            InputFilter[] arrFilters = {filter0};

            codeInputEditView.setHint(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_verify_code_hint));
            // The code field gets focus first, since it is the first of the three inputs.
            codeInputEditView.setFocus();
            codeInputEditView.setInputType(InputType.TYPE_CLASS_TEXT);
            codeInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            codeInputEditView.setFilter(arrFilters);
            codeInputEditView.setListener(new NXRightClickableEditTextView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears the error shown under the code, so a rejection from an
                    // earlier attempt disappears as soon as the user changes the text.
                    codeInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });

            // Labels the button on the right of the code field; its click handler is attached
            // later through setResendButtonListener.
            codeInputEditView.setRightButtonText(NXLocalizedString.getText(getContext(), NXToyCommonPreferenceController.getInstance().getLocale(), R.string.npres_auth_arena_reset_password_resend));
        }

        passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_reset_password_password_edit_text);
        if (passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();

            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_verify_new_password_hint));

            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Clears only this field's error, then rechecks all three inputs, because the
                    // reset button depends on every field.
                    passwordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });

        }

        confirmPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_reset_password_confirm_edit_text);
        if (confirmPasswordInputEditView != null) {

            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_verify_new_password_hint));

            confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            confirmPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            confirmPasswordInputEditView.setTransformationMethod();

            confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_verify_new_password_confirm_hint));

            confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Same pattern as the other inputs: an edit drops this field's error and
                    // recomputes the reset button state.
                    confirmPasswordInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });

        }

        resetButton = (Button) findViewById(R.id.nexon_arena_reset_password_reset);
        if (resetButton != null) {
            resetButton.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_verify));
        }

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_reset_password_cancel);
        if (orCancelTextView != null) {
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_cancel));
        }

    }

    /**
     * Enables the reset button only when the code holds at least six characters and both password
     * fields hold at least one. It runs only from text-change listeners, so before the first edit
     * the button keeps whatever state the layout gave it.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if (resetButton == null) {
            return;
        }

        // If any input is missing from the layout, the form can never be complete, so the button
        // stays disabled.
        if (codeInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
            resetButton.setEnabled(false);
            return;
        }

        // The code check is length > 5. With the filter, this means exactly six: "12345" with both
        // passwords typed gives disabled, and "123456" gives enabled.
        if (codeInputEditView.getTextLength() > (INPUT_FILTER_MAX_LENGTH_CODE - 1)
                && passwordInputEditView.getTextLength() > 0
                && confirmPasswordInputEditView.getTextLength() > 0) {

            resetButton.setEnabled(true);
        } else {
            resetButton.setEnabled(false);
        }

    }


    /**
     * The title comes from the caller as-is; no localization is applied here.
     */
    public void setTitle(String title) {
        if (titleTextView == null) {
            return;
        }
        titleTextView.setText(title);
    }

    /**
     * Shows a message on the code field; passing "" clears it, which is what the change listener
     * does.
     */
    public void setVerificationCodeErrorMessage(String msg) {
        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setErrorMessage(msg);
    }

    public void setPasswordErrorMessage(String msg) {
        if (passwordInputEditView == null) {
            return;
        }
        passwordInputEditView.setErrorMessage(msg);
    }

    public void setConfirmPasswordErrorMessage(String msg) {
        if (confirmPasswordInputEditView == null) {
            return;
        }
        confirmPasswordInputEditView.setErrorMessage(msg);
    }


    /**
     * Empties the code field, for example so a new code can be typed after a resend.
     */
    public void clearCode() {
        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setText("");
    }

    public void clearPasswordText() {
        if (passwordInputEditView == null) {
            return;
        }

        passwordInputEditView.setText("");
    }

    public void clearConfirmPasswordText() {
        if (confirmPasswordInputEditView == null) {
            return;
        }

        confirmPasswordInputEditView.setText("");
    }

    /**
     * The back button is looked up on each call rather than cached; without a backBtn view in the
     * layout, the listener is silently dropped.
     */
    public void setBackButtonListener(NXClickListener listener) {
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        if (backButton == null) {
            return;
        }

        backButton.setOnClickListener(listener);
    }

    /**
     * Looked up on each call like the back button; a layout without closeBtn ignores the listener.
     */
    public void setCloseButtonListener(NXClickListener listener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if (closeButton == null) {
            return;
        }

        closeButton.setOnClickListener(listener);
    }

    /**
     * The resend action is the right-hand button built into the code field, so its handler is
     * attached there rather than to a separate view.
     */
    public void setResendButtonListener(NXClickListener listener) {
        if (codeInputEditView == null) {
            return;
        }

        codeInputEditView.setRightButtonListener(listener);
    }

    public void setCancelButtonListener(NXClickListener listener) {
        if (orCancelTextView == null) {
            return;
        }

        orCancelTextView.setOnClickListener(listener);
    }

    public void setResetPasswordButtonListener(NXClickListener listener) {
        if (resetButton == null) {
            return;
        }

        resetButton.setOnClickListener(listener);
    }

    /**
     * Overrides the automatic state; the next edit in any input recomputes it from the field
     * lengths.
     */
    public void setResetPasswordButtonEnabled(boolean enabled) {
        if (resetButton == null) {
            return;
        }

        resetButton.setEnabled(enabled);
    }

    /**
     * Returns "" rather than null when the field is missing, so callers can read the length
     * without a null check.
     */
    public String getCodeText() {
        if (codeInputEditView == null) {
            return "";
        }

        return codeInputEditView.getText();
    }

    /**
     * Returns null when the field is missing, unlike getCodeText, so callers must check before
     * reading it.
     */
    public Editable getPasswordTextEditable() {
        if (passwordInputEditView == null) {
            return null;
        }

        return passwordInputEditView.getTextEditable();
    }

    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    /**
     * Like getPasswordTextEditable, this returns null when the confirm field was not found.
     */
    public Editable getConfirmPasswordTextEditable() {
        if (confirmPasswordInputEditView == null) {
            return null;
        }

        return confirmPasswordInputEditView.getTextEditable();
    }

    public int getConfirmPasswordLength() {
        return confirmPasswordInputEditView.getTextLength();
    }
}
