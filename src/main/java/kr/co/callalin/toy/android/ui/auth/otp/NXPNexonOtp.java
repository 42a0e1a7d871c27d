/*
 * Runs one OTP authentication inside a web dialog and turns its outcome into a single OtpCallback
 * call. authenticateWithOtp stores the callback and activity, registers a process lifecycle
 * observer, and shows an NXPWebDialog whose NXPWebInfo maps scheme and page URLs to actions. The
 * success scheme, failure scheme, serial-change page and the dialog's close listener all end in
 * dispatchCompletionResult or dispatchFailureResult. Those methods clear the callback before
 * calling it, then tear down the dialog and observer through dismissDialog. While the dialog is
 * up, process resume and pause are forwarded to the page as resume() and pause() script calls.
 */
package kr.co.callalin.toy.android.ui.auth.otp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPNexonOtp
{
    public interface OtpCallback
    {
        void onComplete(@NonNull NXPNexonOtpAuthenticationResult result);
        void onFailure(int errorCode);
    }

    private static final String TAG = "NXPNexonOtp";
    private Activity activity;
    private NXPWebDialog otpWebDialog;
    /**
     * Reads otpWebDialog into a local once per event, so a dialog already nulled by dismissDialog
     * is skipped instead of being scripted.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver()
    {
        @Override
        public void onResume()
        {
            NPWebDialogBase dialog = otpWebDialog;
            if (dialog != null)
                dialog.evaluateJavascript("javascript:resume()");
        }

        @Override
        public void onPause()
        {
            NPWebDialogBase dialog = otpWebDialog;
            if (dialog != null)
                dialog.evaluateJavascript("javascript:pause()");
        }
    };
    private OtpCallback callback;

    public NXPNexonOtp()
    {

    }

    /**
     * Removing the observer first stops further resume and pause script calls. The field is nulled
     * before dismiss() runs, so anything triggered during dismissal, such as the close listener,
     * sees no dialog.
     */
    private void dismissDialog()
    {
        NXPProcessLifecycleCallbackManager.getInstance().removeProcessLifecycleObserver(processLifecycleObserver);
        NPDialogBase dialog = otpWebDialog;

        otpWebDialog = null;
        activity = null;

        if (dialog != null) dialog.dismiss();
    }

    private void dispatchFailureResult(int errorCode)
    {
        // Clearing the callback before invoking it lets at most one result reach the caller per
        // authenticateWithOtp call. A later dispatch, for example from the close listener during
        // dismissal, finds null and only repeats the teardown.
        OtpCallback cb = callback;

        callback = null;

        if (cb != null) cb.onFailure(errorCode);

        dismissDialog();
    }

    private void dispatchCompletionResult(@NonNull NXPNexonOtpAuthenticationResult result)
    {
        OtpCallback cb = callback;

        callback = null;

        if (cb != null) cb.onComplete(result);

        dismissDialog();
    }

    private NXPWebInfo createWebInfo(@NonNull String otpAuthUrlString)
    {
        NXPWebInfo webInfo = new NXPWebInfo(otpAuthUrlString);
        
        // Success needs token, reqType and callBack (with that exact case) to be non-empty in the
        // scheme query. If any of them is missing, the caller gets the scheme-parsing-failed code
        // instead.
        webInfo.addSchemeAction("nexonotp://success", (url, schemeData) -> {
           Map<String, String> params = NXStringUtil.parseQueryString(schemeData);
           String token = params.get("token");
           String reqType = params.get("reqType");
           String callbackName = params.get("callBack");

           if (NXStringUtil.isNullOrEmpty(token) == false
                   && NXStringUtil.isNullOrEmpty(reqType) == false
                   && NXStringUtil.isNullOrEmpty(callbackName) == false)
           {
               dispatchCompletionResult(new NXPNexonOtpAuthenticationResult(token, reqType, callbackName));
           }
           else
           {
               ToyLog.e("failed to Acme OTP authentication. schemeData:" + schemeData);
               dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode());
           }
        });

        // The page's code value is passed through as the error code, so code=123 yields
        // onFailure(123). A missing or non-numeric code falls back to the scheme-parsing-failed
        // code.
        webInfo.addSchemeAction("nexonotp://failure", (url, schemeData) -> {
            Map<String, String> params = NXStringUtil.parseQueryString(schemeData);
            String codeString = params.get("code");

            if (NXStringUtil.isNullOrEmpty(codeString))
            {
                ToyLog.e("failed to Acme OTP authentication. schemeData :" + schemeData);
                dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode());
            }
            else
            {
                try
                {
                    dispatchFailureResult(Integer.parseInt(codeString));
                }
                catch (NumberFormatException e)
                {
                    ToyLog.e("failed to Acme OTP authentication. NumberFormatException:" + e);
                    dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SCHEME_PARSING_FAILED.getCode());
                }
            }
        });

        /**
         * 시리얼변경은 설명 화면까지 띄워주고 OTP 인증을 종료함.
         */
        webInfo.addSchemeAction("https://security.acme.example/otp/serialcodechange.aspx", (url, schemeData) -> {
            // Opens the page URL outside the dialog; FLAG_ACTIVITY_NEW_TASK starts it in its own
            // task.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            dispatchFailureResult(NXToyErrorCode.NEXON_OTP_SERIAL_CODE_CHANGED.getCode());
        });

        return webInfo;
    }

    public void authenticateWithOtp(@NonNull Activity activity, @NonNull String otpAuthUrlString, OtpCallback callback)
    {
        ToyLog.d("otpUrlString:" + otpAuthUrlString);

        // Callback and activity are stored before the web info is built, because the scheme
        // actions read them when the page navigates.
        this.callback = callback;
        this.activity = activity;

        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);

        otpWebDialog = NXPWebDialog.newInstance(activity, createWebInfo(otpAuthUrlString));

        // Closing the dialog before any scheme result arrives is reported as a user cancel.
        otpWebDialog.setCloseListener((NXToyCloseResult nxToyCloseResult) ->
        {
            dispatchFailureResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode());
        });

        otpWebDialog.showDialog(activity, "NXPNexonOtp");
    }
}
