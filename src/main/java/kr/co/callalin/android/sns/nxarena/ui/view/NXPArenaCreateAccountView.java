/*
 * Account-creation screen: initView finds the title, message, ID and password inputs, create
 * button and agreement text by resource ID, fills them with strings localized for the stored
 * locale, and sets keyboard and input types. The view fields stay null until initView runs, so
 * most public methods check for null and then do nothing or return null. Each edit in either input
 * clears that input's error and runs disableButtonIfCharSequenceIsZero again. Callers attach click
 * listeners, error messages and the agreement text through the public methods.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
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

public class NXPArenaCreateAccountView extends NXPRelativeLayout {

    /**
     * Both inputs are assigned in initView, and disableButtonIfCharSequenceIsZero reads them after
     * every edit.
     */
    private NXInputEditView idInputEditView;
    private NXInputEditView passwordInputEditView;
    private Button createAccountButton;
    private TextView agreementMessageTextView;

    public NXPArenaCreateAccountView(Context context) {
        super(context);
    }

    public NXPArenaCreateAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPArenaCreateAccountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Enables the create button only when both inputs have length above zero. For example, a
     * 5-character ID with an empty password leaves it disabled. A missing input also disables it,
     * and a missing button makes the call a no-op. A later call to setCreateAccountButtonEnabled
     * overrides this result until the next edit.
     */
    private void disableButtonIfCharSequenceIsZero() {
        if (createAccountButton == null) return;
        if (idInputEditView == null || passwordInputEditView == null) {
            createAccountButton.setEnabled(false);
            return;
        }

        if (idInputEditView.getTextLength() > 0 && passwordInputEditView.getTextLength() > 0) {
            createAccountButton.setEnabled(true);
        } else {
            createAccountButton.setEnabled(false);
        }
    }

    public int getPasswordLength() {
        return passwordInputEditView.getTextLength();
    }

    public void clearPasswordText() {
        if (passwordInputEditView == null) return;
        passwordInputEditView.clearText();
    }

    public void setBackButtonListener(NXClickListener listener) {
        // The back and close buttons are looked up on each call, not cached in fields, so a layout
        // without them ignores the listener.
        ImageButton backButton = findViewById(R.id.backBtn);
        if (backButton == null) return;

        backButton.setOnClickListener(listener);
    }

    public void setCloseButtonListener(NXClickListener listener) {
        ImageButton closeButton = findViewById(R.id.closeBtn);
        if (closeButton == null) return;
        closeButton.setOnClickListener(listener);
    }

    /**
     * LinkMovementMethod makes clickable spans in the agreement text respond to taps. Without it
     * the links are drawn but do nothing.
     */
    public void setAgreementMessageSpannable(Spannable spannable) {
        if (agreementMessageTextView == null) return;
        agreementMessageTextView.setText(spannable);
        agreementMessageTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setCreateAccountButtonEnabled(boolean enabled) {
        if (createAccountButton == null) return;
        createAccountButton.setEnabled(enabled);
    }

    public void setCreateButtonListener(NXClickListener listener) {
        if (createAccountButton == null) return;
        createAccountButton.setOnClickListener(listener);
    }

    public void setIdErrorMessage(String message) {
        if (idInputEditView == null) return;
        idInputEditView.setErrorMessage(message);
    }

    public void setPasswordInputErrorMessage(String message) {
        if (passwordInputEditView == null) return;
        passwordInputEditView.setErrorMessage(message);
    }

    public String getIdText() {
        if (idInputEditView == null) return null;
        return idInputEditView.getText();
    }

    public void setIdText(String id) {
        if (idInputEditView == null) return;
        idInputEditView.setText(id);
    }

    /**
     * Unlike getIdText, this returns the password input's Editable, not a String. It returns null
     * when the input was not found.
     */
    public Editable getPasswordTextEditable() {
        if (passwordInputEditView == null) return null;
        return passwordInputEditView.getTextEditable();
    }

    @Override
    protected void initView() {
        // The locale is read once and used for every localized string below.
        String locale = NXToyCommonPreferenceController.getInstance().getLocale();
        TextView titleTextView = findViewById(R.id.nexon_arena_create_account_title);
        if (titleTextView != null) {
            titleTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account));
        }

        TextView mainMessageTextView = findViewById(R.id.nexon_arena_create_account_main_message);
        if (mainMessageTextView != null) {
            mainMessageTextView.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create_account_description));
        }

        idInputEditView = findViewById(R.id.nexon_arena_create_account_id_input_edit_view);
        if (idInputEditView != null) {
            // Combined EditorInfo flags ask for an ASCII keyboard, no fullscreen extract UI and a
            // Done action key.
            idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            // The ID field takes the initial focus.
            idInputEditView.setFocus();
            idInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_email_hint));
            idInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any edit clears a shown ID error, so an old message does not stay next to
                    // new input, and then rechecks the button.
                    idInputEditView.setErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        passwordInputEditView = findViewById(R.id.nexon_arena_create_account_password_input_edit_view);
        if (passwordInputEditView != null) {
            passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            passwordInputEditView.setTransformationMethod();
            passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_password_hint));
            passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This goes through setPasswordInputErrorMessage, which has its own null
                    // check, while the ID listener calls its input directly.
                    setPasswordInputErrorMessage("");
                    disableButtonIfCharSequenceIsZero();
                }
            });
        }

        // Until this assignment, disableButtonIfCharSequenceIsZero returns early. The button's
        // enabled state therefore comes from the layout until the first edit.
        createAccountButton = findViewById(R.id.nexon_arena_create_account_create);
        if (createAccountButton != null) {
            createAccountButton.setText(NXLocalizedString.getText(getContext(), locale, R.string.npres_auth_arena_create));
        }

        // This text is not filled here; setAgreementMessageSpannable supplies its content.
        agreementMessageTextView = findViewById(R.id.nexon_arena_create_account_agreement_message);
    }
}
