/*
 * Runs the email login flow for the auth plugin and tracks whether an email account is connected.
 * login reads the last used email id from the "nxpEmailUserInfo" preferences and opens the email
 * check dialog with it prefilled. When the check succeeds, checkEmailId opens either the sign-in
 * or the sign-up dialog, depending on whether the server reports the email as registered. A back
 * step from either dialog reopens the check dialog. Only a successful sign-in or sign-up stores
 * the email, both as the last used id and under the plugin's connected key, before the caller's
 * listener gets the result.
 */
package kr.co.callalin.android.sns.email;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginCheckDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailLoginDialog;
import kr.co.callalin.android.sns.email.ui.NPEmailSignUpDialog;
import kr.co.callalin.npaccount.auth.request.NXToyGetEmailUserInfoRequest;
import kr.co.callalin.npaccount.auth.result.NXToyEmailUserInfoResult;

public class NPEmail extends NPAuthPlugin
{
    /**
     * Key in the plugin's own preferences. A non-empty value marks the plugin as connected;
     * sign-in or sign-up writes it and logout blanks it.
     */
    private static final String NPSNS_PREF_EMAIL = "email";

    public static String SERVICE_NAME = "email";
    /**
     * Result code from the sign-in and sign-up dialogs that makes the flow return to the email
     * check dialog instead of reaching the caller.
     */
    public static final int CODE_BACK_CLICK = 90204;

    /**
     * NPEmail 생성자
     * @param applicationContext application
     */
    public NPEmail(Context applicationContext)
    {
        super(applicationContext);
    }

    @Override
    public int getProviderCode()
    {
        return NXToyLoginType.LoginTypeEmail.getValue();
    }

    @Override
    public boolean isConnected()
    {
        // An empty stored value, which is also the default after logout, makes this false.
        return NXStringUtil.isNotNull(getPref().getString(NPSNS_PREF_EMAIL, ""));
    }

    /**
     * Shows the check dialog and routes its outcome: success goes on to signIn or signUp with a
     * wrapped listener, and any other code goes straight to the caller. The same method is called
     * again from the back-step handling, so the flow can loop until it succeeds or is cancelled.
     */
    private void checkEmailId(final Activity activity, final String emailId, final String session, final NPAuthListener listener)
    {
        final NPEmailLoginCheckDialog emailIdDialog = NPEmailLoginCheckDialog.newInstance(activity, session);
        emailIdDialog.setResultListener(new NPEmailLoginCheckDialog.NXPEmailLoginCheckListener()
        {
            @Override
            public void onComplete(int errorCode, String errorText, final boolean isEmailRegistered, final String emailId)
            {
                // The bundle is filled only on the failure path below.
                Bundle bundle = new Bundle();

                if (errorCode == NXToyErrorCode.SUCCESS.getCode())
                {
                    // Wraps the caller's listener so that persistence happens only on success,
                    // while every result is still passed on unchanged.
                    final NPAuthListener emailLoginCompleteListener = new NPAuthListener()
                    {
                        @Override
                        public void onResult(int errorCode, String errorDetail, Bundle bundle)
                        {
                            if (errorCode == NXToyErrorCode.SUCCESS.getCode())
                            {
                                // Here emailId is the callback parameter, the address the user
                                // typed in the check dialog, not the prefilled value passed to
                                // checkEmailId.
                                saveLastEmailId(activity, emailId);
                                getEditor().putString(NPSNS_PREF_EMAIL, emailId).commit();
                            }

                            listener.onResult(errorCode, errorDetail, bundle);
                        }
                    };

                    // The next dialog is opened on the UI thread because this callback comes from
                    // the dialog's network request handling.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (isEmailRegistered)
                            {
                                signIn(activity, emailId, session, emailLoginCompleteListener);
                            }
                            else
                            {
                                signUp(activity, emailId, session, emailLoginCompleteListener);
                            }
                        }
                    });
                }
                else
                {
                    // This branch covers server failures and also the 90201 cancel from the check
                    // dialog's back press. The result is serialised as JSON under "toyresult" for
                    // the caller.
                    bundle.putString("toyresult", NXJsonUtil.toJsonString(new NXToyResult(errorCode, errorText, errorText, NXToyLoginType.LoginTypeEmail.getValue())));
                    listener.onResult(errorCode, errorText, bundle);
                }

            }
        });

        // With an empty last id, as on first login, the dialog opens with no text and its continue
        // button disabled.
        if (NXStringUtil.isNotNull(emailId))
        {
            emailIdDialog.setEmailId(emailId);
        }

        emailIdDialog.showDialog(activity, NPEmailLoginCheckDialog.TAG);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener)
    {
        // The session handed to the dialogs is the inherited extraData value.
        checkEmailId(activity, getLastEmailId(activity), extraData, listener);
    }

    @Override
    public void logout(Context applicationContext, NPAuthListener listener)
    {
        // Only the connected flag is cleared. The last email id stays stored, so the next login
        // still prefills it.
        getEditor().putString(NPSNS_PREF_EMAIL, "").commit();

        if (listener != null)
        {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public void isConnect(Context applicationContext, NPAuthListener listener)
    {
        // Reports 90200 when no email is stored and 0 when one is, matching isConnected.
        if (NXStringUtil.isNull(getPref().getString(NPSNS_PREF_EMAIL, "")))
        {
            listener.onResult(90200, null, null);
        }
        else
        {
            listener.onResult(0, null, null);
        }
    }

    @Override
    public void getAccessToken(Context applicationContext, NPAuthListener listener)
    {
        // Email login has no tokens, so success is reported with both token keys set to empty
        // strings.
        Bundle bundle = new Bundle();
        bundle.putString("KEY_ACCESSTOKEN", "");
        bundle.putString("KEY_SECRETTOKEN", "");
        listener.onResult(0, null, bundle);
    }

    @Override
    public void getFriends(Context applicationContext, boolean nextPage, NPAuthFriendsListener listener)
    {
        // Friends are not available for email accounts, so this always reports 90200 with no more
        // pages and no list.
        listener.onResult(90200, null, false, null);
    }

    @Override
    public void getUserInfo(Context applicationContext, final NPAuthListener listener)
    {
        // The request is authorised with the npToken of the current session, so a session must
        // already exist.
        String nptoken = NXToySessionManager.getInstance().getSession().getNptoken();
        NXToyGetEmailUserInfoRequest request = new NXToyGetEmailUserInfoRequest(nptoken);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener()
        {
            @Override
            public void onComplete(NXToyResult result)
            {
                Bundle bundle = new Bundle();

                // On failure the bundle stays empty, but the error code and text still reach the
                // listener.
                if (result.errorCode == NXToyErrorCode.SUCCESS.getCode())
                {

                    NXToyEmailUserInfoResult emailUserInfoResult = (NXToyEmailUserInfoResult) result;


                    bundle.putString("KEY_ID", emailUserInfoResult.extend.id);
                    bundle.putString("KEY_EMAIL", emailUserInfoResult.email);
                }

                listener.onResult(result.errorCode, result.errorText, bundle);
            }
        });
    }

    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    private void saveLastEmailId(Activity activity, String emailId)
    {
        // This store is separate from getPref(), which is why logout does not touch the remembered
        // id.
        SharedPreferences preferences = activity.getSharedPreferences("nxpEmailUserInfo", Context.MODE_PRIVATE);
        preferences.edit().putString("lastLoginedEmailId", emailId).commit();
    }

    private String getLastEmailId(Activity activity)
    {
        SharedPreferences preferences = activity.getSharedPreferences("nxpEmailUserInfo", Context.MODE_PRIVATE);
        // Returns "" if nothing was saved, which checkEmailId treats as no prefill.
        return preferences.getString("lastLoginedEmailId", "");
    }

    private void signIn(final Activity activity, final String emailId, final String session, final NPAuthListener listener)
    {
        NPEmailLoginDialog emailLoginDialog = NPEmailLoginDialog.newInstance(activity, emailId, session);
        emailLoginDialog.setResultListener(new NPEmailListener()
        {
            @Override
            public void onComplete(int errorCode, String errorText, Bundle data)
            {
                // The back step restarts at the check dialog with the same email and session, and
                // the caller is not notified.
                if (errorCode == CODE_BACK_CLICK)
                {
                    checkEmailId(activity, emailId, session, listener);
                    return;
                }

                if (listener != null)
                {
                    listener.onResult(errorCode, errorText, data);
                }
            }
        });
        emailLoginDialog.showDialog(activity, "NPEmailLoginDialog");
    }

    private void signUp(final Activity activity, final String emailId, final String session, final NPAuthListener listener)
    {
        NPEmailSignUpDialog signUpDialog = NPEmailSignUpDialog.newInstance(activity, emailId, session);
        signUpDialog.setResultListener(new NPEmailListener()
        {

            @Override
            public void onComplete(int errorCode, String errorText, Bundle data)
            {
                if (errorCode == CODE_BACK_CLICK)
                {
                    checkEmailId(activity, emailId, session, listener);
                    return;
                }

                if (listener != null)
                {
                    listener.onResult(errorCode, errorText, data);
                }
            }
        });
        // This dialog is shown under the same fragment tag as the sign-in dialog.
        signUpDialog.showDialog(activity, "NPEmailLoginDialog");
    }
}
