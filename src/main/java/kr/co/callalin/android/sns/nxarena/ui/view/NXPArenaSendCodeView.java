/*
 * Shows the first step of a password reset: one email-style ID field, a send-code button and a
 * cancel link. initView fills the labels from the saved locale and wires the ID field's change
 * listener. Each edit clears the field's error and enables the send button whenever the field
 * holds at least one character. A controller attaches click handlers, shows errors, reads the
 * entry with getIdText and may force the button state.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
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
import kr.co.callalin.mdev.android.view.listener.NXClickListener;

public class NXPArenaSendCodeView extends NXPRelativeLayout {

    private TextView orCancelTextView;
    private NXInputEditView idInputTextView;
    private Button sendCodeButton;


    public NXPArenaSendCodeView(Context context) {
        super(context);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaSendCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initView() {
        // Locale read once and used for every localized label in this method.
        String sLang = NXToyCommonPreferenceController.getInstance().getLocale();

        TextView titleTextView = (TextView) findViewById(R.id.nexon_arena_send_code_title);
        if (titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_reset_password_title));
        }

        TextView mainMsgTextView = (TextView) findViewById(R.id.nexon_arena_send_code_main_message);
        if (mainMsgTextView != null) {
            mainMsgTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_reset_password_description));
        }

        idInputTextView = (NXInputEditView) findViewById(R.id.nexon_arena_send_code_id_edit_text);
        if (idInputTextView != null) {

            idInputTextView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            // The email variation lets the keyboard offer an email-oriented layout for the ID.
            idInputTextView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The ID field is the only input, so it takes focus as soon as the view initializes.
            idInputTextView.setFocus();
            idInputTextView.setHint(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_email_hint));

            idInputTextView.setListener(new NXInputEditView.NPTextChangedListener() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Drops any earlier error as soon as the user edits the ID.
                    setIdErrorMessage("");
                    disableButtonIfCharSequenceIsZero(s);
                }
            });

        }

        sendCodeButton = (Button) findViewById(R.id.nexon_arena_send_code_send_code);
        if (sendCodeButton != null) {
            sendCodeButton.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_reset_password_send_code));
        }

        orCancelTextView = (TextView) findViewById(R.id.nexon_arena_send_code_cancel_message);
        if (orCancelTextView != null) {
            orCancelTextView.setText(NXLocalizedString.getText(getContext(), sLang, R.string.npres_auth_arena_cancel));
        }

    }

    /**
     * The only rule is non-emptiness: "" disables the button and "a" enables it. No format check
     * happens here, so a malformed address is left to whoever handles the click.
     */
    private void disableButtonIfCharSequenceIsZero(CharSequence s) {
        if (sendCodeButton == null) {
            return;
        }

        if (s.length() > 0) {
            sendCodeButton.setEnabled(true);
        } else {
            sendCodeButton.setEnabled(false);
        }

    }

    public void setIdErrorMessage(String msg) {
        if (idInputTextView == null) {
            return;
        }

        idInputTextView.setErrorMessage(msg);
    }

    /**
     * Returns null, not "", when the field is missing, so callers must null-check before using the
     * text.
     */
    public String getIdText() {
        if (idInputTextView == null) {
            return null;
        }

        return idInputTextView.getText();
    }

    /**
     * Looked up on each call; a layout without closeBtn ignores the listener.
     */
    public void setCloseButtonListener(NXClickListener listener) {
        ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
        if (closeButton == null) {
            return;
        }

        closeButton.setOnClickListener(listener);
    }

    /**
     * Same pattern as the close button, for backBtn.
     */
    public void setBackButtonListener(NXClickListener listener) {
        ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
        if (backButton == null) {
            return;
        }

        backButton.setOnClickListener(listener);
    }

    public void setCancelButtonListener(NXClickListener listener) {
        if (orCancelTextView == null) {
            return;
        }

        orCancelTextView.setOnClickListener(listener);
    }

    public void setSendCodeButtonListener(NXClickListener listener) {
        if (sendCodeButton == null) {
            return;
        }

        sendCodeButton.setOnClickListener(listener);
    }

    /**
     * Overrides the automatic state; the next edit to the ID recomputes it from the text length.
     */
    public void setSendVerificationCodeButtonEnabled(boolean enabled) {
        if (sendCodeButton != null) {
            sendCodeButton.setEnabled(enabled);
        }
    }

}
