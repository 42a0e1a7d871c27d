/*
 * Presents the password step of email login. The address is shown read-only in emailIDTextView,
 * the password is typed into passwordInputEditText, and the login and forgot-password controls
 * hand clicks to caller listeners. initView binds every child and configures the password field.
 * Each setter then checks its own field and does nothing when it is null. The password can be read
 * as a String through getPasswordText or as an Editable through getPasswordTextEditable, and it
 * can be preset through setPasswordText.
 */
package kr.co.callalin.android.sns.email.ui.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPRelativeLayout;

public class NXPEmailLoginView extends NXPRelativeLayout {

    private TextView titleTextView;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TextView emailIDTextView;
    private NXInputEditView passwordInputEditText;
    private Button loginButton;
    private TextView forgotButton;

    public NXPEmailLoginView(Context context) {
        super(context);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPEmailLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView() {
        titleTextView = (TextView) findViewById(R.id.login_title);
        closeButton = (ImageButton) findViewById(R.id.closeBtn);
        backButton = (ImageButton) findViewById(R.id.backBtn);
        emailIDTextView = (TextView) findViewById(R.id.tvEmail);
        passwordInputEditText = (NXInputEditView) findViewById(R.id.etPasswordInput);
        // The three EditorInfo constants are combined with bitwise OR: an ASCII keyboard, no
        // landscape extract UI, and a Done action that reaches the listener passed to
        // setEditorActionListener.
        passwordInputEditText.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        // Marks the field's content to the keyboard as a password.
        passwordInputEditText.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
        passwordInputEditText.setTransformationMethod();
        passwordInputEditText.setFocus();
        loginButton = (Button) findViewById(R.id.btLogin);
        forgotButton = (TextView) findViewById(R.id.forgot_btn);
    }

    public void setTitle(String title) {
        if (titleTextView == null) return;

        titleTextView.setText(title);
    }

    public void setOnCloseButtonClickListener(OnClickListener listener) {
        if (closeButton == null) return;

        closeButton.setOnClickListener(listener);
    }

    public void setOnBackButtonClickListener(OnClickListener listener) {
        if (backButton == null) return;

        backButton.setOnClickListener(listener);
    }

    /**
     * The address goes into a plain TextView, so on this screen it is display-only, unlike the
     * password field.
     */
    public void setIdText(String text) {
        if (emailIDTextView == null) return;

        emailIDTextView.setText(text);
    }

    public void setPasswordTextChangeListener(NXInputEditView.NPTextChangedListener listener) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setListener(listener);
    }

    public void setEditHint(String hint) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setHint(hint);
    }

    public void setErrorMessage(String errorMessage) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setErrorMessage(errorMessage);
    }

    public void setLoginButton(String text, OnClickListener listener) {
        if (loginButton == null) return;

        loginButton.setText(text);
        loginButton.setOnClickListener(listener);
    }

    /**
     * A disabled Button delivers no clicks to the listener set through setLoginButton, so this
     * gates the login action.
     */
    public void setLoginButtonEnabled(boolean enable) {
        if (loginButton == null) return;

        loginButton.setEnabled(enable);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setEditorActionListener(listener);
    }

    /**
     * Returns "" when the field is unbound. getPasswordTextEditable returns null in the same case.
     */
    public String getPasswordText() {
        if (passwordInputEditText == null) return "";

        return passwordInputEditText.getText();
    }

    /**
     * Returns null, not an empty value, when the field is unbound, so callers must check the
     * result before using it.
     */
    public Editable getPasswordTextEditable() {
        if (passwordInputEditText == null) return null;

        return passwordInputEditText.getTextEditable();
    }

    public void setPasswordText(String text) {
        if (passwordInputEditText == null) return;

        passwordInputEditText.setText(text);
    }

    /**
     * The forgot control is a TextView, not a Button. Attaching a listener through
     * setOnClickListener also makes it clickable.
     */
    public void setForgotButton(String text, OnClickListener listener) {
        if (forgotButton == null) return;

        forgotButton.setText(text);
        forgotButton.setOnClickListener(listener);
    }
}
