/*
 * Dialog that asks for an email address, checks its format locally, then asks the server whether
 * the address is already registered. The continue button and the keyboard's done action both lead
 * to onContinue. On success, onContinue passes the registered flag and the typed address to the
 * result listener, then closes the dialog. The back and close buttons instead report a 90201
 * cancel. setEmailId and setResultListener are set before the dialog is shown; createView reads
 * emailId to prefill the field.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.email.ui.view.NXPEmailLoginCheckView;
import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.mdev.android.view.NXInputEditView;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.auth.request.NXToyIsRegisteredNPAARequest;
import kr.co.callalin.npaccount.auth.result.NXToyCheckEmailAccountRegisteredResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPEmailLoginCheckDialog extends NPDialogBase implements TextView.OnEditorActionListener
{
    public static final String TAG = "NPEmailLoginCheckDialog";
    /**
     * Argument key for the session JSON string, which createView parses.
     */
    public static final String KEY_SESSION = "session";

    private NXPEmailLoginCheckListener resultListener;
    private NPLocalizedStringWrapper stringWrapper;
    private NXPEmailLoginCheckView emailLoginCheckView;
    private String emailId;
    private NXToySession session;

    /**
     * Stores the activity's default theme and the session string as fragment arguments, so they
     * are available when the view is built.
     */
    public static NPEmailLoginCheckDialog newInstance(Activity activity, String session)
    {
        NPEmailLoginCheckDialog loginCheckDialog = new NPEmailLoginCheckDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        bundle.putString(KEY_SESSION, session);
        loginCheckDialog.setArguments(bundle);
        return loginCheckDialog;
    }

    private void onContinue()
    {
        // The typed address is read through getPasswordText.
        final String emailId = emailLoginCheckView.getPasswordText();
        boolean isValid = true;

        // An address over 50 characters is rejected even if its format is valid; for example, a
        // 51-character address shows the format warning.
        if (emailId.length() > 50)
            isValid = false;

        if (!NXStringUtil.isValidEmail(emailId))
            isValid = false;

        if (!isValid)
        {
            emailLoginCheckView.setErrorMessage(stringWrapper.getString(R.string.np_email_login_check_email_format_warning_msg));
            return;
        }

        // The progress dialog is shown before the request and dismissed first in the callback,
        // whatever the result.
        progressDialog.show();
        final NXToyIsRegisteredNPAARequest request = new NXToyIsRegisteredNPAARequest(emailId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(final NXToyResult result)
            {
                progressDialog.dismiss();

                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode())
                {
                    NXToyCheckEmailAccountRegisteredResult isRegisteredResult = (NXToyCheckEmailAccountRegisteredResult) result;

                    // Only a value of exactly 1 counts as registered; any other value sends
                    // NPEmail to sign-up.
                    boolean isExistedEmail = isRegisteredResult.result.isRegistered == 1;

                    // The listener is called before dismiss, so NPEmail can open the next dialog
                    // while this one closes.
                    resultListener.onComplete(isRegisteredResult.errorCode, isRegisteredResult.errorText, isExistedEmail, emailId);
                    dismiss();
                }
                else
                {
                    // On failure the listener is not called and the dialog stays open, so the user
                    // can edit the address and retry.
                    showToastMessage(result.errorText);
                }
            }
        });
    }

    private void setSession(String session)
    {
        if (NXStringUtil.isNotNull(session))
        {
            // A non-empty argument is parsed from JSON; otherwise an empty session object is used.
            this.session = NXJsonUtil.fromObject(session, NXToySession.class);
        }
        else
        {
            this.session = new NXToySession();
        }
    }

    private void showToastMessage(final String text)
    {
        // The toast is posted to the UI thread because it is raised from the request callback.
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                NXToastUtil.show(applicationContext, text, Toast.LENGTH_LONG);
            }
        });
    }

    @Override
    public View createView()
    {

        emailLoginCheckView = (NXPEmailLoginCheckView) View.inflate(applicationContext, R.layout.nxp_email_login_check_view, null);
        // The session is restored from the arguments each time the view is created.
        setSession(getArguments().getString(KEY_SESSION));

        stringWrapper = new NPLocalizedStringWrapper(applicationContext);
        emailLoginCheckView.setBackButtonInvisible();
        emailLoginCheckView.setTitle(stringWrapper.getString(R.string.nplogin_type_email_btn));

        // Text enables continue. Clearing the field also clears any earlier format warning and
        // disables the button.
        emailLoginCheckView.setEditListener(new NXInputEditView.NPTextChangedListener()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                if (s.length() > 0)
                {
                    emailLoginCheckView.setContinueButtonEnabled(true);
                }
                else
                {
                    emailLoginCheckView.setErrorMessage("");
                    emailLoginCheckView.setContinueButtonEnabled(false);
                }
            }
        });

        emailLoginCheckView.setEditorActionListener(this);
        emailLoginCheckView.setEditHint(stringWrapper.getString(R.string.np_email_login_email_input_hint));
        emailLoginCheckView.setContinueButtonEnabled(false);

        // Prefill works only if setEmailId ran before the view was created, as NPEmail does before
        // showDialog.
        if (NXStringUtil.isNotNull(emailId))
        {
            emailLoginCheckView.setIdText(emailId);
            emailLoginCheckView.setContinueButtonEnabled(true);
        }

        emailLoginCheckView.setContinueButton(stringWrapper.getString(R.string.np_btn_continue), new NXClickListener()
        {
            @Override
            public void onSwallowClick(View v)
            {
                onContinue();
            }
        });

        // The close button behaves exactly like back: the listener gets the cancel result.
        emailLoginCheckView.setOnCloseButtonClickListener(new NXClickListener()
        {
            @Override
            protected void onSwallowClick(View v)
            {
                onCloseBtnClick(v);
            }
        });

        return emailLoginCheckView;
    }

    @Override
    public void onBackPressed()
    {
        if (resultListener != null)
        {
            Bundle bundle = new Bundle();
            bundle.putString("toyresult", NXJsonUtil.toJsonString(new NXToyResult(90201, "user canceled", "")));

            // The cancel is reported with code 90201 and an empty address. NPEmail's failure
            // branch then forwards it to the caller.
            resultListener.onComplete(90201, "user cancel", false, "");
        }

        super.onBackPressed();
    }

    public void onCloseBtnClick(View view)
    {
        onBackPressed();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        // The keyboard's done action submits the same way as the continue button and consumes the
        // event; other actions fall through.
        if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            onContinue();
            return true;
        }

        return false;
    }

    /**
     * Must be called before the dialog's view is created, or the field is not prefilled.
     */
    public void setEmailId(String id)
    {
        this.emailId = id;
    }

    public void setResultListener(NXPEmailLoginCheckListener listener)
    {
        this.resultListener = listener;
    }

    /**
     * Result callback. isEmailRegistered and emailId are meaningful only when errorCode is
     * success.
     */
    public interface NXPEmailLoginCheckListener
    {
        void onComplete(int errorCode, String errorText, boolean isEmailRegistered, String emailId);
    }
}
