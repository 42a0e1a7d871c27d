/*
 * Builds the login screen: an email-style ID field, a masked password field, a login button,
 * forgot-password and create-account texts, and a close button, with the back button hidden.
 * initView finds each child by id, applies localized texts for the stored locale, and installs
 * text listeners. Each listener clears the edited field's error and recomputes whether login is
 * enabled. Before initView runs, the fields are null, and the public methods do nothing or return
 * empty values. Callers wire up the click handlers, read the ID and password, and push error
 * messages back onto the fields.
 */
package kr.co.callalin.android.sns.nxarena.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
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

public class NXPArenaLoginView extends NXPRelativeLayout {

  private NXInputEditView idInputEditView;
  private NXInputEditView passwordInputEditView;
  private TextView forgotPasswordButtonTextView;
  private TextView createAccountButtonTextView;
  private Button loginButton;

  public NXPArenaLoginView(Context context) {
    super(context);
  }

  public NXPArenaLoginView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public NXPArenaLoginView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Login is enabled only when both fields are non-empty. An ID of "a" with an empty password
   * leaves it disabled, and a missing field always disables it.
   */
  private void disableButtonIfCharSequenceIsZero() {
    if (loginButton == null) {
      return;
    }

    if (idInputEditView == null || passwordInputEditView == null) {
      loginButton.setEnabled(false);
      return;
    }

    if (idInputEditView.getTextLength() > 0
        && passwordInputEditView.getTextLength() > 0) {
      loginButton.setEnabled(true);
    } else {
      loginButton.setEnabled(false);
    }
  }

  public void clearPasswordText() {
    if (passwordInputEditView == null) {
      return;
    }

    passwordInputEditView.clearText();
  }

  /**
   * Returns an empty string, not null, when the ID field is absent, whereas
   * getPasswordTextEditable returns null in that case.
   */
  public String getIdText() {
    if (idInputEditView == null) {
      return "";
    }

    return idInputEditView.getText();
  }

  public Editable getPasswordTextEditable() {
    if (passwordInputEditView == null) {
      return null;
    }

    return passwordInputEditView.getTextEditable();
  }

  @Override
  protected void initView() {

    String language = NXToyCommonPreferenceController.getInstance().getLocale();

    // INVISIBLE rather than GONE keeps the button's layout space, and setBackButtonListener can
    // still attach a listener to it.
    View backButton = findViewById(R.id.backBtn);
    if (backButton != null) {
      backButton.setVisibility(View.INVISIBLE);
    }

    idInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_login_id_input_edit_view);
    if (idInputEditView != null) {
      idInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

      // The email-address variation asks the keyboard for an email-oriented layout.
      idInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
      idInputEditView.setFocus();
      idInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_email_hint));

      // Each edit clears the ID error and recomputes the login button state, keeping both in step
      // with the current text.
      idInputEditView.setListener((s, start, before, count) -> {
        setIdErrorMessage("");
        disableButtonIfCharSequenceIsZero();
      });
    }

    passwordInputEditView = (NXInputEditView) findViewById(R.id.nexon_arena_login_password_input_edit_view);
    if (passwordInputEditView != null) {
      passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);

      passwordInputEditView.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
      passwordInputEditView.setTransformationMethod();
      passwordInputEditView.setHint(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_password_hint));

      // Mirrors the ID listener, so an edit in either field can enable or disable login.
      passwordInputEditView.setListener((s, start, before, count) -> {
        setPasswordErrorMessage("");
        disableButtonIfCharSequenceIsZero();
      });
    }

    forgotPasswordButtonTextView = (TextView) findViewById(R.id.nexon_arena_login_reset_password_button);
    if (forgotPasswordButtonTextView != null) {
      forgotPasswordButtonTextView.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_forgot_password));
    }

    createAccountButtonTextView = (TextView) findViewById(R.id.nexon_arena_login_create_account_button);
    if (createAccountButtonTextView != null) {
      createAccountButtonTextView.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_create_account));
    }

    // The button's starting enabled state comes from the layout; after that, the text listeners or
    // setLoginButtonEnabled control it.
    loginButton = (Button) findViewById(R.id.nexon_arena_login_button);
    if (loginButton != null) {
      loginButton.setText(NXLocalizedString.getText(getContext(), language, R.string.npres_auth_arena_login));
    }
  }

  public void setBackButtonListener(NXClickListener backButtonListener) {
    ImageButton backButton = (ImageButton) findViewById(R.id.backBtn);
    if (backButton == null) {
      return;
    }

    backButton.setOnClickListener(backButtonListener);
  }

  public void setCloseButtonListener(NXClickListener closeButtonListener) {
    ImageButton closeButton = (ImageButton) findViewById(R.id.closeBtn);
    if (closeButton == null) {
      return;
    }

    closeButton.setOnClickListener(closeButtonListener);
  }

  public void setCreateAccountButtonListener(NXClickListener createAccountButtonListener) {
    if (createAccountButtonTextView == null) {
      return;
    }

    createAccountButtonTextView.setOnClickListener(createAccountButtonListener);
  }

  public void setForgotPasswordButtonListener(NXClickListener forgotPasswordButtonListener) {
    if (forgotPasswordButtonTextView == null) {
      return;
    }

    forgotPasswordButtonTextView.setOnClickListener(forgotPasswordButtonListener);
  }

  /**
   * Passing an empty string clears the message, as the ID listener does on every edit.
   */
  public void setIdErrorMessage(String errorMessage) {
    if (idInputEditView == null) {
      return;
    }

    idInputEditView.setErrorMessage(errorMessage);
  }

  public void setIdText(String idText) {
    if (idInputEditView == null) {
      return;
    }

    idInputEditView.setText(idText);
  }

  /**
   * Overrides the state computed from the field lengths until the next edit in either field
   * recomputes it.
   */
  public void setLoginButtonEnabled(boolean enable) {
    if (loginButton == null) {
      return;
    }

    loginButton.setEnabled(enable);
  }

  public void setLoginButtonListener(NXClickListener loginButtonListener) {
    if (loginButton == null) {
      return;
    }

    loginButton.setOnClickListener(loginButtonListener);
  }

  public void setPasswordErrorMessage(String errorMessage) {
    if (passwordInputEditView == null) {
      return;
    }

    passwordInputEditView.setErrorMessage(errorMessage);
  }
}
