/*
 * Builds the change-password screen: three input fields for the current, new and confirmation
 * passwords, a submit button, a cancel text, and back and close buttons. initView finds each child
 * by resource id, sets localized texts for the stored locale, and attaches a text listener to each
 * field. Until initView has run, every field is null, and most public methods check for null and
 * do nothing. Each keystroke in any field clears that field's error message and recomputes whether
 * the submit button is enabled. Callers read the entered text through the Editable getters, report
 * errors through the set...ErrorMessage methods, and supply click handlers through the
 * set...Listener methods.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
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

public class NXPArenaChangePasswordView extends NXPRelativeLayout {

  /**
   * The view fields stay null until initView finds them in the layout, and a layout without a
   * given id leaves that field null.
   */
  private NXInputEditView currentPasswordInputEditView;
  private NXInputEditView passwordInputEditView;
  private NXInputEditView confirmPasswordInputEditView;
  private Button resetButton;
  private TextView orCancelTextView;

  public NXPArenaChangePasswordView(Context context) {
    super(context);
  }

  public NXPArenaChangePasswordView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NXPArenaChangePasswordView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Enables the submit button only when all three fields hold at least one character, and disables
   * it when any field is missing or empty. For example, lengths 3, 0 and 1 leave it disabled,
   * while 3, 8 and 8 enable it. Each field's text listener calls this, so the button state follows
   * every edit; if the button itself was not found, nothing happens.
   */
  private void disableButtonIfCharSequenceIsZero() {
    if (resetButton == null) {
      return;
    }

    if (currentPasswordInputEditView == null || passwordInputEditView == null || confirmPasswordInputEditView == null) {
      resetButton.setEnabled(false);
      return;
    }

    if (currentPasswordInputEditView.getTextLength() > 0
        && passwordInputEditView.getTextLength() > 0
        && confirmPasswordInputEditView.getTextLength() > 0) {
      resetButton.setEnabled(true);
    } else {
      resetButton.setEnabled(false);
    }
  }

  /**
   * Empties the confirmation field, and does nothing if the field was not found; the two clear
   * methods below follow the same pattern.
   */
  public void clearConfirmPasswordText() {
    if (confirmPasswordInputEditView == null) {
      return;
    }

    confirmPasswordInputEditView.setText("");
  }

  public void clearCurrentPasswordText() {
    if (currentPasswordInputEditView == null) {
      return;
    }

    currentPasswordInputEditView.setText("");
  }

  public void clearPasswordText() {
    if (passwordInputEditView == null) {
      return;
    }

    passwordInputEditView.setText("");
  }

  /**
   * There is no null guard here, unlike the Editable getters, so this needs initView to have found
   * the field first; otherwise it throws NullPointerException.
   */
  public int getConfirmPasswordLength() {
    return confirmPasswordInputEditView.getTextLength();
  }

  /**
   * Returns the field's Editable rather than a String, or null when the field was not found, so
   * callers must check before reading it.
   */
  public Editable getConfirmPasswordTextViewTextEditable() {
    if (confirmPasswordInputEditView == null) {
      return null;
    }

    return confirmPasswordInputEditView.getTextEditable();
  }

  public int getCurrentPasswordLength() {
    return currentPasswordInputEditView.getTextLength();
  }

  public Editable getCurrentPasswordTextEditable() {
    if (currentPasswordInputEditView == null) {
      return null;
    }

    return currentPasswordInputEditView.getTextEditable();
  }

  public int getPasswordLength() {
    return passwordInputEditView.getTextLength();
  }

  public Editable getPasswordTextEditable() {
    if (passwordInputEditView == null) {
      return null;
    }

    return passwordInputEditView.getTextEditable();
  }

  /**
   * Each lookup is guarded, so a layout missing any id still sets up the rest; the fields assigned
   * here are the state every other method reads.
   */
  @Override
  protected void initView() {

    // The locale string comes from the shared preference singleton, and every label and hint below
    // is resolved for it through NXLocalizedString.
    String language = NXToyCommonPreferenceController.getInstance().getLocale();

    TextView titleTextView = (TextView) findViewById(R.id.nexon_arena_change_password_title);
    if (titleTextView != null) {
      titleTextView.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_change_password_title));
    }

    currentPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_change_password_current_password_edit_text);
    if (currentPasswordInputEditView != null) {
      // Forces an ASCII keyboard, keeps the input method from switching to its full-screen extract
      // editor, and shows a Done action.
      currentPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

      currentPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      currentPasswordInputEditView.setTransformationMethod();
      currentPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_current_password_hint));

      // Clearing the error first removes a stale message as soon as the user edits the field, and
      // the button check then reflects the new length.
      currentPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          currentPasswordInputEditView.setErrorMessage("");
          disableButtonIfCharSequenceIsZero();
        }
      });
    }

    passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_change_password_password_edit_text);
    if (passwordInputEditView != null) {
      passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

      passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      passwordInputEditView.setTransformationMethod();
      passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_new_password_hint));

      passwordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          passwordInputEditView.setErrorMessage("");
          disableButtonIfCharSequenceIsZero();
        }
      });
    }

    confirmPasswordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_change_password_confirm_password_edit_text);
    if (confirmPasswordInputEditView != null) {
      confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_new_password_hint));

      confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
      confirmPasswordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      confirmPasswordInputEditView.setTransformationMethod();
      confirmPasswordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify_new_password_confirm_hint));

      confirmPasswordInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          confirmPasswordInputEditView.setErrorMessage("");
          disableButtonIfCharSequenceIsZero();
        }
      });
    }

    // The button's starting enabled state comes from the layout; after that, only the text
    // listeners or setResetPasswordButtonEnabled change it.
    resetButton = (Button) findViewById(R.id.nexon_arena_change_password_reset);
    if (resetButton != null) {
      resetButton.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_verify));
    }

    orCancelTextView = (TextView) findViewById(R.id.nexon_arena_change_password_cancel);
    if (orCancelTextView != null) {
      orCancelTextView.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_cancel));
    }
  }

  /**
   * Looks up the back button on each call instead of keeping a field, and does nothing if the
   * layout lacks it.
   */
  public void setBackButtonListener(NXClickListener backButtonListener) {
    ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
    if (backButton == null) {
      return;
    }

    backButton.setOnClickListener(backButtonListener);
  }

  public void setCancelButtonListener(NXClickListener cancelButtonListener) {
    if (orCancelTextView == null) {
      return;
    }

    orCancelTextView.setOnClickListener(cancelButtonListener);
  }

  public void setCloseButtonListener(NXClickListener closeButtonListener) {
    ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
    if (closeButton == null) {
      return;
    }

    closeButton.setOnClickListener(closeButtonListener);
  }

  /**
   * An empty string clears the message, which is what each text listener passes on every edit.
   */
  public void setConfirmPasswordErrorMessage(String errorMessage) {
    if (confirmPasswordInputEditView == null) {
      return;
    }

    confirmPasswordInputEditView.setErrorMessage(errorMessage);
  }

  public void setCurrentPasswordErrorMessage(String errorMessage) {
    if (currentPasswordInputEditView == null) {
      return;
    }

    currentPasswordInputEditView.setErrorMessage(errorMessage);
  }

  public void setPasswordErrorMessage(String errorMessage) {
    if (passwordInputEditView == null) {
      return;
    }

    passwordInputEditView.setErrorMessage(errorMessage);
  }

  /**
   * Overrides the state computed from the field lengths until the next edit in any field
   * recomputes it.
   */
  public void setResetPasswordButtonEnabled(boolean enable) {
    if (resetButton == null) {
      return;
    }

    resetButton.setEnabled(enable);
  }

  public void setResetPasswordButtonListener(NXClickListener resetPasswordButtonListener) {
    if (resetButton == null) {
      return;
    }

    resetButton.setOnClickListener(resetPasswordButtonListener);
  }
}
