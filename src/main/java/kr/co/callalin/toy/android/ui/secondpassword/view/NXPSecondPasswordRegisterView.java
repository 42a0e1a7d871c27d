/*
 * A second-password registration form with an email field, a password field, a confirmation field
 * and a terms-agreement toggle. Each text change, Done action and toggle click runs
 * checkNextButtonEnabled, which decides whether the confirm button is enabled. Confirm passes the
 * three raw strings to the presenter, which can report problems back through
 * setEmailInvalidErrorMessage and setPasswordInvalidErrorMessage. Agreement is held as a Boolean
 * tag on the agree button. initView must run first, because it seeds that tag and binds the fields
 * the listeners read.
 */
package kr.co.callalin.toy.android.ui.secondpassword.view;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.NXPLinearLayout;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.secondpassword.NXPSecondPasswordDialog;
import kr.co.callalin.toy.android.ui.secondpassword.interfaces.contract.NXPSecondPasswordRegisterContract;

public class NXPSecondPasswordRegisterView extends NXPLinearLayout implements NXPSecondPasswordRegisterContract.View {
    /**
     * This is both the input cap for the two password fields and the exact length each must reach
     * before confirm can be enabled.
     */
    private static final int INPUT_FILTER_MAX_LENGTH_PASSWORD = 6;
    private Button agreeTermsButton;
    private ImageButton backImageButton;
    private ImageButton closeImageButton;
    private Button confirmButton;
    private NXInputEditView confirmPasswordInputEditView;
    private NXInputEditView emailInputEditView;
    private NXInputEditView passwordInputEditView;
    private NXPSecondPasswordRegisterContract.Presenter registerPresenter;
    private NXPSecondPasswordDialog secondPasswordDialog;
    private Button showTermsButton;
    private LinearLayout termsLayout;
    private TextView termsTitleTextView;
    private TextView titleTextView;
    private NXClickListener onClickListener = new NXClickListener() {
        protected void onSwallowClick(View view) {
            final int id = view.getId();

            if (id == R.id.nxp_second_password_register_confirm) {
                // The strings are passed unchecked; this view only gates the button and does not
                // compare the two passwords.
                registerPresenter.onRegisterSecondPassword(emailInputEditView.getText(), passwordInputEditView.getText(), confirmPasswordInputEditView.getText());
            } else if (id == R.id.nxp_second_password_register_agree_terms) {
                // The tag must already be a Boolean, seeded false in initView or set by
                // setTermsAgreementStatus; a null tag would fail on unboxing. Each click flips it,
                // for example false to true.
                boolean tag = !(Boolean) view.getTag();
                view.setTag(tag);

                if (tag) {
                    view.setBackgroundResource(R.drawable.terms_agreement_checkbox_selector);
                } else {
                    view.setBackgroundResource(R.drawable.terms_disagreement_checkbox_selector);
                }

                // Agreement is one of the enabling conditions, so the button state is recomputed
                // after every flip.
                checkNextButtonEnabled();
            } else if (id == R.id.nxp_second_password_register_show_terms) {
                registerPresenter.showTerms();
            } else if (id == R.id.closeBtn) {
                registerPresenter.onCancel();
            }
        }
    };

    public NXPSecondPasswordRegisterView(Context context) {
        super(context);
    }

    public NXPSecondPasswordRegisterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NXPSecondPasswordRegisterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void checkNextButtonEnabled() {
        String email = emailInputEditView.getText();
        String password = passwordInputEditView.getText();
        String confirmPassword = confirmPasswordInputEditView.getText();
        // The && chain short-circuits, so when the tag is false none of the text checks run.
        Boolean isTermsAgreeted = ((Boolean) agreeTermsButton.getTag() == true && NXStringUtil.isNotNull(email) && NXStringUtil.isNotNull(password) && password.length() == INPUT_FILTER_MAX_LENGTH_PASSWORD && NXStringUtil.isNotNull(confirmPassword) && confirmPassword.length() == INPUT_FILTER_MAX_LENGTH_PASSWORD);
        if (isTermsAgreeted) {
            setConfirmButtonEnabled(true);
        } else {
            setConfirmButtonEnabled(false);
        }
    }

    public static View createView(Activity activity) {
        return View.inflate(activity, R.layout.nxp_second_password_register_view, null);
    }

    /**
     * Uses the given view's application window token, with HIDE_NOT_ALWAYS as the hide flag.
     */
    private void hideSoftKeyboard(View view) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    private void initEditText() {
        // One LengthFilter array is shared by both password fields and caps each at 6 characters.
        InputFilter[] array = {new InputFilter.LengthFilter(INPUT_FILTER_MAX_LENGTH_PASSWORD)};
        // Attached to both password fields. While either field holds 5 characters or fewer, the
        // error under the confirmation field is cleared and hidden. For example, deleting one
        // digit from "123456" leaves "12345" and removes a mismatch message.
        NXInputEditView.NPTextChangedListener listener = new NXInputEditView.NPTextChangedListener() {
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() <= 5) {
                    confirmPasswordInputEditView.setErrorMessage("");
                    confirmPasswordInputEditView.setMessageAreaTextViewVisibility(View.GONE);
                }
            }
        };
        // Shared by all three fields. Done recomputes the button state, hides the keyboard and
        // returns true so the default Done handling does not also run.
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    checkNextButtonEnabled();
                    hideSoftKeyboard(v);
                    return true;
                }
                return false;
            }
        };
        emailInputEditView = ((NXInputEditView) findViewById(R.id.nxp_second_password_register_input_email));
        emailInputEditView.setMessageAreaTextViewVisibility(View.GONE);
        emailInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        emailInputEditView.setEditorActionListener(onEditorActionListener);

        // Any email edit recomputes the button state once the text has settled.
        emailInputEditView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
                checkNextButtonEnabled();
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        });
        // Caps the email at 100 characters.
        emailInputEditView.setFilter(new InputFilter[]{new InputFilter.LengthFilter(100)});
        // Any email edit clears and hides a previously shown email error.
        emailInputEditView.setListener(new NXInputEditView.NPTextChangedListener() {
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                emailInputEditView.setErrorMessage("");
                emailInputEditView.setMessageAreaTextViewVisibility(View.GONE);
            }
        });
        passwordInputEditView = ((NXInputEditView) findViewById(R.id.nxp_second_password_register_input_password));
        passwordInputEditView.setMessageAreaTextViewVisibility(View.GONE);
        passwordInputEditView.setInputType(18);
        passwordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        passwordInputEditView.setFilter(array);
        passwordInputEditView.setEditorActionListener(onEditorActionListener);
        // Each password field gets its own watcher instance, which is bound to that field for
        // hiding the keyboard.
        passwordInputEditView.addTextChangedListener(new NXPRegisterPasswordTextWatcher(passwordInputEditView));
        passwordInputEditView.setListener(listener);
        confirmPasswordInputEditView = ((NXInputEditView) findViewById(R.id.nxp_second_password_register_input_confirm_password));
        confirmPasswordInputEditView.setMessageAreaTextViewVisibility(View.GONE);
        confirmPasswordInputEditView.setInputType(18);
        confirmPasswordInputEditView.setImeOption(EditorInfo.IME_FLAG_FORCE_ASCII | EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        confirmPasswordInputEditView.setFilter(array);
        confirmPasswordInputEditView.setEditorActionListener(onEditorActionListener);
        confirmPasswordInputEditView.addTextChangedListener(new NXPRegisterPasswordTextWatcher(confirmPasswordInputEditView));
        confirmPasswordInputEditView.setListener(listener);
    }

    protected void initView() {
        titleTextView = ((TextView) findViewById(R.id.title));
        termsTitleTextView = ((TextView) findViewById(R.id.nxp_second_password_register_terms_title));
        confirmButton = ((Button) findViewById(R.id.nxp_second_password_register_confirm));
        confirmButton.setOnClickListener(onClickListener);
        agreeTermsButton = ((Button) findViewById(R.id.nxp_second_password_register_agree_terms));
        // Seeds the tag that the click handler and checkNextButtonEnabled unbox, so it must be set
        // before any text watcher can fire.
        agreeTermsButton.setTag(Boolean.valueOf(false));
        agreeTermsButton.setOnClickListener(onClickListener);
        showTermsButton = ((Button) findViewById(R.id.nxp_second_password_register_show_terms));
        showTermsButton.setOnClickListener(onClickListener);
        backImageButton = ((ImageButton) findViewById(R.id.backBtn));
        backImageButton.setVisibility(View.INVISIBLE);
        closeImageButton = ((ImageButton) findViewById(R.id.closeBtn));
        closeImageButton.setOnClickListener(onClickListener);
        termsLayout = ((LinearLayout) findViewById(R.id.nxp_second_password_register_terms_layout));
        // Runs last because the watchers it installs call checkNextButtonEnabled, which reads
        // agreeTermsButton and confirmButton.
        initEditText();
    }

    /**
     * The hardware back key is handled exactly like the close button.
     */
    public void onBackPressed() {
        registerPresenter.onCancel();
    }

    public void onDismiss() {
        secondPasswordDialog.dismiss();
    }

    public void setConfirmButtonEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    public void setConfirmButtonText(String confirmButtonText) {
        confirmButton.setText(confirmButtonText);
    }

    public void setConfirmPasswordInputEditTextHint(String confirmPasswordInputEditTextHint) {
        confirmPasswordInputEditView.setHint(confirmPasswordInputEditTextHint);
    }

    /**
     * Ignored until a presenter is set, and also ignored when emailId fails NXStringUtil.isNull.
     * Setting the text fires the email watcher, which recomputes the button state.
     */
    public void setEmailId(String emailId) {
        if (registerPresenter != null && !NXStringUtil.isNull(emailId)) {
            emailInputEditView.setText(emailId);
        }
    }

    public void setEmailInputEditTextHint(String emailInputEditTextHint) {
        emailInputEditView.setHint(emailInputEditTextHint);
    }

    /**
     * The message area is made visible before the error text is set; the next email edit hides it
     * again.
     */
    public void setEmailInvalidErrorMessage(String emailInvalidErrorMessage) {
        emailInputEditView.setMessageAreaTextViewVisibility(View.VISIBLE);
        emailInputEditView.setErrorMessage(emailInvalidErrorMessage);
    }

    public void setEmailTextEditable(boolean editable) {
        emailInputEditView.setEditable(editable);
    }

    public void setFragment(Fragment fragment) {
        secondPasswordDialog = ((NXPSecondPasswordDialog) fragment);
    }

    public void setPasswordInputEditTextHint(String passwordInputEditTextHint) {
        passwordInputEditView.setHint(passwordInputEditTextHint);
    }

    /**
     * Password errors are shown under the confirmation field, which is the area the shared
     * password listener clears.
     */
    public void setPasswordInvalidErrorMessage(String confirmPasswordInvalidErrorMessage) {
        confirmPasswordInputEditView.setMessageAreaTextViewVisibility(View.VISIBLE);
        confirmPasswordInputEditView.setErrorMessage(confirmPasswordInvalidErrorMessage);
    }

    /**
     * Only the tag changes. The checkbox background and the confirm button are not refreshed here,
     * and the next click inverts this value.
     */
    public void setTermsAgreementStatus(boolean status) {
        agreeTermsButton.setTag(status);
    }

    /**
     * Expects a View visibility constant such as View.GONE.
     */
    public void setTermsLayoutVisibility(int visibility) {
        termsLayout.setVisibility(visibility);
    }

    public void setTermsTitle(String termsTitle) {
        termsTitleTextView.setText(termsTitle);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setPresenter(NXPSecondPasswordRegisterContract.Presenter presenter) {
        registerPresenter = presenter;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * A non-static inner class, so it can call the outer hideSoftKeyboard and
     * checkNextButtonEnabled.
     */
    public class NXPRegisterPasswordTextWatcher implements TextWatcher {
        private NXInputEditView editText;

        public NXPRegisterPasswordTextWatcher(NXInputEditView editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable editable) {
            // Reaching the 6-character cap hides the keyboard automatically. Every change,
            // including deletions, still recomputes the button state.
            if (editable.length() == INPUT_FILTER_MAX_LENGTH_PASSWORD) {
                hideSoftKeyboard(editText);
            }

            checkNextButtonEnabled();
        }

        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }
    }
}
