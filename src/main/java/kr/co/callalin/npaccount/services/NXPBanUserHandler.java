/*
 * Post-processes an authentication result before passing it on, adding popups for two error codes.
 * A banned-user result shows a one-button popup, but only when the common preference enables the
 * ban dialog. An identity-verification result shows a popup whose confirm button opens the
 * verification page in a browser and then waits for the app to resume. Every path ends in
 * dispatchResult, which delivers the result and then drops the activity and both callbacks, so one
 * instance serves a single result.
 */
package kr.co.callalin.npaccount.services;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.AuthErrorCode;
import kr.co.callalin.npaccount.auth.result.internal.EnterToyResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyLoginResult;
import kr.co.callalin.npaccount.auth.result.internal.ToyUserInfoResult;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

public class NXPBanUserHandler implements NPListener {
    /**
     * Hooks that showConfirmPopup calls for the positive button, a dialog cancel and the optional
     * negative button.
     */
    interface ConfirmCallback {
        void onConfirm();
    }

    interface CancelCallback {
        void onCancel();
    }

    interface NegativeCallback {
        void onNegativeClick();
    }

    public interface NXPBanUserCallback {
        /**
         * The flag is true when the result went through either popup and false when it was
         * forwarded with no UI.
         */
        void onHandled(boolean isBanUserCaseOrIdentityVerification, NXToyResult toyResult);
    }

    /**
     * Takes one %s, which is filled with the URL-encoded release token.
     */
    private static final String IDENTITY_VERIFICATION_URL_FORMAT = "https://account-security.example/security/gamerestrict/toy?token=%s";

    @Nullable
    private NPListener npListener;
    @Nullable
    private NXPBanUserCallback banUserCallback;
    @Nullable
    private Activity activity;

    /**
     * Each constructor fills one callback field and nulls the other; dispatchResult null-checks
     * both.
     */
    public NXPBanUserHandler(@NonNull final Activity activity, @Nullable final NXPBanUserCallback banUserCallback) {
        this.activity = activity;
        this.npListener = null;
        this.banUserCallback = banUserCallback;
    }

    public NXPBanUserHandler(@NonNull final Activity activity, @Nullable final NPListener npListener) {
        this.activity = activity;
        this.npListener = npListener;
        this.banUserCallback = null;
    }

    /**
     * Each callback is copied to a local and its field cleared before the call, so a later popup
     * event or a re-entrant call finds nothing and the result reaches each callback at most once.
     */
    private void dispatchResult(final boolean isBanUserCaseOrIdentityVerification, final NXToyResult toyResult) {
        activity = null;

        final NXPBanUserCallback banUserCallback = this.banUserCallback;
        this.banUserCallback = null;
        if (banUserCallback != null) {
            banUserCallback.onHandled(isBanUserCaseOrIdentityVerification, toyResult);
        }

        final NPListener npListener = this.npListener;
        this.npListener = null;
        if (npListener != null) {
            npListener.onResult(toyResult);
        }
    }

    /**
     * Reads the release token from the penalty info of a login, user-info or enter result. Any
     * other type, or an EnterToyResult with a null result, yields an empty string, which
     * startIdentityVerificationWindow treats as nothing to open.
     */
    @NonNull
    private String getReleaseTokenInResult(final NXToyResult toyResult) {
        if (toyResult instanceof ToyLoginResult) {
            return ((ToyLoginResult) toyResult).result.nsrrsPenaltyInfo.releaseToken;
        } else if (toyResult instanceof ToyUserInfoResult) {
            return ((ToyUserInfoResult) toyResult).result.nsrrsPenaltyInfo.releaseToken;
        } else if (toyResult instanceof EnterToyResult && ((EnterToyResult) toyResult).result != null) {
            return ((EnterToyResult) toyResult).result.nsrrsPenaltyInfo.releaseToken;
        } else {
            return "";
        }
    }

    /**
     * Builds the dialog on the UI thread. If the activity is no longer running, cancel is reported
     * at once so the result is still dispatched.
     */
    private void showConfirmPopup(@NonNull final Activity activity, @NonNull final String message, @NonNull final String confirmButtonText, @NonNull final ConfirmCallback confirmCallback, @NonNull final CancelCallback cancelCallback, @Nullable final NegativeCallback negativeCallback) {
        activity.runOnUiThread(() -> {
            if (NXActivityUtil.isNotRunningActivity(activity)) {
                cancelCallback.onCancel();
                return;
            }

            final NXPAlertDialog.Builder builder = new NXPAlertDialog.Builder(activity).setMessage(message).setPositiveButton(confirmButtonText, v -> confirmCallback.onConfirm()).setOnCancelListener(dialog -> cancelCallback.onCancel());
            // A negative button is added only when a handler for it is given, and its label uses
            // the Korean-locale cancel string.
            if (negativeCallback != null) {
                final String negativeButtonText = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_cancel, NXLocale.LOCALE.KO_KR.getLocaleCode());
                builder.setNegativeButton(negativeButtonText, v -> negativeCallback.onNegativeClick());
            }
            builder.show();
        });
    }

    /**
     * Opens the verification page in an external viewer through ACTION_VIEW. It does nothing if
     * the activity is null, the token is blank or UTF-8 encoding fails.
     */
    private void startIdentityVerificationWindow(final Activity activity, final String releaseToken) {
        if (activity == null || NXStringUtil.isNullOrBlank(releaseToken)) {
            return;
        }

        String urlEncodedToken;
        try {
            // Encoding keeps the token intact as a query value; for example, "a b+c" becomes
            // "a+b%2Bc".
            urlEncodedToken = URLEncoder.encode(releaseToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        final String identityVerificationUrl = String.format(IDENTITY_VERIFICATION_URL_FORMAT, urlEncodedToken);
        ToyLog.d("identityVerificationUrl : " + identityVerificationUrl);

        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(identityVerificationUrl));
        activity.startActivity(intent);
    }

    @Override
    public void onResult(NXToyResult result) {
        final boolean isBanUserCase = result.errorCode == AuthErrorCode.AuthBannedUser.value;
        final boolean useBanDialog = NXToyCommonPreferenceController.getInstance().useBanDialog();
        final boolean isIdentityVerificationNeededCase = result.errorCode == AuthErrorCode.NsrrsBlockIdentityVerification.value;

        // A banned user with the dialog disabled skips this branch, does not match the
        // verification code either, and is forwarded with flag false.
        if (isBanUserCase && useBanDialog) {
            // For errorText "Blocked" and code 42, the popup reads "Blocked(42)".
            final String message = result.errorText + "(" + result.errorCode + ")";
            final String confirmText = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.confirm);
            // Confirm and cancel both dispatch with flag true, and no negative button is offered.
            showConfirmPopup(activity,
                    message,
                    confirmText,
                    () -> dispatchResult(true, result),
                    () -> dispatchResult(true, result),
                    null
            );
        } else if (isIdentityVerificationNeededCase) {
            final String message = result.errorText;
            final String confirmText = NXToyLocaleManager.getInstance(activity.getApplicationContext()).getString(R.string.npres_identity_verification);
            // Confirm holds dispatch until the app resumes, while cancel and the negative button
            // dispatch at once with flag true.
            showConfirmPopup(activity,
                    message,
                    confirmText,
                    () -> {
                        // Read before the listener is registered, while the result is at hand.
                        final String releaseToken = getReleaseTokenInResult(result);

                        // the result is delivered once the user returns from the browser
                        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
                            @Override
                            public void onActivityResumed(Activity activity) {
                                // The listener removes itself first, so only the first resume
                                // delivers the result.
                                NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this);
                                dispatchResult(true, result);
                            }
                        });

                        startIdentityVerificationWindow(activity, releaseToken);
                    },
                    () -> dispatchResult(true, result),
                    () -> dispatchResult(true, result)
            );
        } else {
            // Every other code, including success, is forwarded untouched with flag false.
            dispatchResult(false, result);
        }
    }
}
