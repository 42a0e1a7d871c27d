/*
 * Shows a sign-up web page in a dialog and turns the page's navigation to three custom schemes
 * into calls on a callback supplied by the caller. showSimpleSignUpPage stores the callback and
 * builds the page address from the configured server, service id, country and locale. It registers
 * one action per scheme and shows the dialog once session cookies are removed. The success and
 * failure actions report through the dispatch methods, then dismiss the dialog, and the dialog's
 * close listener reports onClose. Every dispatch method takes the stored callback and clears it
 * before calling it.
 */
package kr.co.callalin.npaccount.insign;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;
import kr.co.callalin.toy.android.ui.util.NXPCookieUtil;

public class NXPInSign {

    /**
     * Receives the outcome of one sign-up page: onSuccess gets the id and pw query values,
     * onFailure gets an error code and message, and onClose comes from the dialog's close
     * listener.
     */
    public interface SimpleSignUpCallback  {
        void onSuccess(@NonNull String encodedId, @NonNull String encodedPassword);
        void onFailure(int resultCode, String errorMessage);
        void onClose();
    }

    private static final String SIGN_UP_COMPLETION_SCHEME = "insign://signin/success";
    private static final String SIGN_UP_FAILURE_SCHEME  = "insign://signin/fail";
    private static final String CLOSE_SCHEME = "insign://close";

    private NXPWebDialog simpleSignUpDialog;
    private SimpleSignUpCallback callback;

    /**
     * Appends the path segment sso to the configured server address and adds game_token and
     * redirect_uri query parameters, which Uri.Builder percent-encodes; it reads no instance
     * state.
     */
    @NonNull
    public static String createInSignSSOUrlString(@NonNull String npToken, @NonNull String redirectUrlString) {
        Uri inSignSSOUrl = Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign))
                .buildUpon()
                .appendPath("sso")
                .appendQueryParameter("game_token", npToken)
                .appendQueryParameter("redirect_uri", redirectUrlString)
                .build();

        return inSignSSOUrl.toString();
    }

    /**
     * Service id, country and locale are read again on every call, and the country is lowercased
     * before it is sent.
     */
    private Uri createSimpleSignUpUri(Context context) {
        String countryCode = NXToyCommonPreferenceController.getInstance().getCountry().toLowerCase();
        String developLocaleCode = NXToyLocaleManager.getInstance(context).getLocale().getLocaleCode();
        String serviceID = NXPApplicationConfigManager.getInstance().getServiceId();

        return Uri.parse(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.InSign))
                .buildUpon()
                .appendPath("signup")
                .appendQueryParameter("type", "ingame-mobile")
                .appendQueryParameter("gid", serviceID)
                .appendQueryParameter("country", countryCode)
                .appendQueryParameter("locale", developLocaleCode)
                .build();
    }

    private void dismissDialog() {
        if ( simpleSignUpDialog != null ) {
            simpleSignUpDialog.dismiss();
        }
    }

    /**
     * Also clears the dialog field, the only place that does so, so dismissDialog becomes a no-op
     * afterwards.
     */
    private void dispatchCloseCallback() {
        this.simpleSignUpDialog = null;

        SimpleSignUpCallback callbackForDispatch = this.callback;
        this.callback = null;

        if (callbackForDispatch != null) {
            callbackForDispatch.onClose();
        }
    }

    private void dispatchFailureCallback(int resultCode, @NonNull String errorMessage) {
        ToyLog.e("SimpleSignUp failure. errorCode:" + resultCode + ", message:" + errorMessage);

        // Moving the callback into a local and nulling the field first means a repeated failure or
        // a later close finds no callback and notifies nobody, though the error is still logged.
        SimpleSignUpCallback callbackForDispatch = this.callback;
        this.callback = null;

        if (callbackForDispatch != null) {
            callbackForDispatch.onFailure(resultCode, errorMessage);
        }
    }

    private void dispatchSignUpCallback(@NonNull String encodedID, @NonNull String encodedPassword) {
        SimpleSignUpCallback callbackForDispatch = this.callback;
        this.callback = null;

        if (callbackForDispatch != null) {
            callbackForDispatch.onSuccess(encodedID, encodedPassword);
        }
    }

    /**
     * While an earlier callback is still pending, this returns at once and the new callback is
     * never called.
     */
    public void showSimpleSignUpPage (@NonNull Activity activity, @NonNull SimpleSignUpCallback callback) {
        if (this.callback != null) {
            return;
        }

        this.callback = callback;

        final Uri simpleSignUpUri = createSimpleSignUpUri(activity.getApplicationContext());
        final NXPWebInfo webInfo = new NXPWebInfo(simpleSignUpUri.toString());
        webInfo.setTitleBar(false);

        // Success requires both id and pw in the query; if either is missing or empty the caller
        // gets onFailure with InvalidSignUpCredentials instead, and the dialog is dismissed in
        // both cases.
        webInfo.addSchemeAction(SIGN_UP_COMPLETION_SCHEME, (scheme, query) -> {
            final Map<String, String> queryMap = NXStringUtil.parseQueryString(query);

            final String id = queryMap.get("id");
            final String password = queryMap.get("pw");

            if( NXStringUtil.isNullOrEmpty( id ) == false
                    && NXStringUtil.isNullOrEmpty( password ) == false   ) {
                dispatchSignUpCallback(id, password);
            } else {
                dispatchFailureCallback(AuthErrorCode.InvalidSignUpCredentials.value, "invalid ID or password. encodedID:" + id);
            }

            dismissDialog();
        });

        webInfo.addSchemeAction(SIGN_UP_FAILURE_SCHEME, (scheme, query) ->
        {
            final Map<String, String> queryMap = NXStringUtil.parseQueryString(query);

            final String errorCodeString = queryMap.get("code");
            final String errorMessage = queryMap.get("message");

            // A missing or empty code becomes InvalidQueryParameter, so code=3 gives 3 while a
            // query without code gives that constant; the message goes through getOrEmpty to meet
            // the @NonNull parameter.
            final int errorCode = NXStringUtil.isNullOrEmpty(errorCodeString) ? AuthErrorCode.InvalidQueryParameter.value : Integer.parseInt(errorCodeString);

            dispatchFailureCallback(errorCode, NXStringUtil.getOrEmpty(errorMessage));

            dismissDialog();
        });

        // The close scheme dispatches nothing itself; any onClose comes from the close listener
        // set below.
        webInfo.addSchemeAction(CLOSE_SCHEME,  (scheme, query) -> dismissDialog());

        simpleSignUpDialog = NXPWebDialog.newInstance(activity, webInfo);
        simpleSignUpDialog.hideBackButton();

        simpleSignUpDialog.setCloseListener(result -> dispatchCloseCallback() );

        // The dialog is shown from the completion callback of the session-cookie removal, so the
        // page is not loaded before that step finishes.
        NXPCookieUtil.removeSessionCookies(() -> simpleSignUpDialog.showDialog(activity, "NXPWebDialog"));
    }
}
