/*
 * Wraps a native security library as a process-wide singleton, gating each call on two flags:
 * whether the native library could be reached and whether the options enable it. Loading the class
 * registers an application-created callback. That callback reads the enabled option, keeps the
 * application context, follows later option changes and forwards process resume and pause to the
 * library. Token requests, initialization and run go through the library only when both flags
 * hold. Otherwise they report a not-enabled error or just post the caller's callback to the UI
 * thread.
 */
package kr.co.callalin.npaccount.security;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationLifeCycleManager;
import com.callalin.core.android.NXPProcessLifecycleCallbackManager;
import com.callalin.core.android.NXPProcessLifecycleObserver;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.ngsm.Ngsm;
import com.callalin.npaccount.R;

import java.lang.reflect.Method;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPGetNgsmTokenListener;
import kr.co.callalin.npaccount.security.ngsm.result.NXPGetNgsmTokenResult;
import kr.co.callalin.npaccount.setting.NPOptionManager;
import kr.co.callalin.npaccount.setting.NPOptions;

public class NXPNgsm {

    /**
     * Checks enabled at each event, so an option change takes effect on the next transition
     * without unregistering the observer.
     */
    private final NXPProcessLifecycleObserver processLifecycleObserver = new NXPProcessLifecycleObserver() {
        @Override
        public void onResume() {
            if (enabled) {
                ToyLog.dd("ngsmResume");
                Ngsm.getInst().ngsmResume();
            }
        }

        @Override
        public void onPause() {
            if (enabled) {
                ToyLog.dd("ngsmPause");
                Ngsm.getInst().ngsmPause();
            }
        }
    };

    /**
     * Sentinel strings the native token call can return in place of a token; getNgsmToken compares
     * its result against these before treating it as a token.
     */
    private final String ERROR_NGSM_TOKEN_INVALID_USER = "E5000";
    private final String ERROR_NGSM_TOKEN_NOT_EXIST = "E5001";
    private final String ERROR_NGSM_TOKEN_VERIFY_NOT_COMPLETED = "E5002";

    /**
     * Set once by the constructor and never changed afterwards.
     */
    private boolean hasLibrary;
    /**
     * Seeded in onApplicationCreated and kept in step with the options by onUpdateOption; stays
     * false if the library is missing, because setup returns early.
     */
    private boolean enabled;
    private Context applicationContext;


    static {
        // Runs when the class is first loaded: getInstance forces Holder to build the singleton,
        // so the library probe happens here, and the instance then waits for the
        // application-created event to finish setup.
        NXPApplicationLifeCycleManager lifeCycleManager = NXPApplicationLifeCycleManager.getInstance();
        NXPNgsm ngsm = getInstance();
        lifeCycleManager.addApplicationLifecycleCallbacks(
                application -> ngsm.onApplicationCreated(application));
    }

    /**
     * Holder idiom: JVM class initialization creates the instance lazily and thread-safely the
     * first time getInstance touches Holder.
     */
    private static final class Holder {
        private static final NXPNgsm INSTANCE = new NXPNgsm();
    }

    public static NXPNgsm getInstance() {
        return Holder.INSTANCE;
    }

    private void onApplicationCreated(Application application) {
        // Without the native library nothing is registered, so enabled stays false and the
        // lifecycle observer never calls into the library.
        if (!hasLibrary) {
            return;
        }

        NPOptionManager optionManager = NPOptionManager.getInstance();
        NPOptions options = optionManager.getOptions();
        this.enabled = options.isNgsmEnabled();
        this.applicationContext = application.getApplicationContext();

        // The option listener and the lifecycle observer are added after enabled is seeded, so
        // their first events act on the current option value.
        optionManager.addOptionChangeListener(option -> onUpdateOption(option));
        NXPProcessLifecycleCallbackManager.getInstance().addProcessLifecycleObserver(processLifecycleObserver);
    }

    private void onUpdateOption(@NonNull NPOptions option) {
        ToyLog.dd("onUpdateOption :" + option);
        this.enabled = option.isNgsmEnabled();
    }

    private NXPNgsm() {
        // Calling a native method forces linking; an UnsatisfiedLinkError means the shared library
        // is absent, which is recorded instead of crashing.
        try {
            ToyLog.dd("ngsm native version:" + Ngsm.getInst().getNativeVersion());
            hasLibrary = true;

        } catch (UnsatisfiedLinkError e) {
            ToyLog.d("libngsm.so file not found");
            hasLibrary = false;
        }
    }

    public void getNgsmToken(@NonNull NXPGetNgsmTokenListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXPGetNgsmTokenResult result = new NXPGetNgsmTokenResult();

        if (hasLibrary && enabled) {
            try {
                NXToySession session = NXToySessionManager.getInstance().getSession();
                // A not-logged-in session gets an auth error without any native call, because that
                // call is passed the session's identifiers.
                if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue()) {
                    result.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
                    result.errorDetail = localeManager.getString(R.string.npres_get_userinfo_fail);
                    listener.onResult(result);
                    return;
                }

                // The token method is looked up by name at run time; if it cannot be found, the
                // exception falls into the catch below.
                Method method = Class.forName("com.callalin.ngsm.Ngsm").getMethod("GetNgsmToken", String.class, String.class);

                String npaCode = session.getNpaCode();
                String userId = session.getUserId();
                // A null user id is passed as an empty string.
                String ngsmToken = (String) method.invoke(Ngsm.getInst(), npaCode, NXStringUtil.getOrEmpty(userId));

                // For example, a return of E5001 becomes NGSM_TOKEN_NOT_EXIST with its localized
                // text; any other value, null included, is stored as the token.
                if (ERROR_NGSM_TOKEN_INVALID_USER.equals(ngsmToken)) {
                    result.errorCode = NXToyErrorCode.NGSM_INVALID_USER.getCode();
                    result.errorDetail = localeManager.getString(R.string.ngsm_invalid_user);
                } else if (ERROR_NGSM_TOKEN_NOT_EXIST.equals(ngsmToken)) {
                    result.errorCode = NXToyErrorCode.NGSM_TOKEN_NOT_EXIST.getCode();
                    result.errorDetail = localeManager.getString(R.string.ngsm_token_not_exist);
                } else if (ERROR_NGSM_TOKEN_VERIFY_NOT_COMPLETED.equals(ngsmToken)) {
                    result.errorCode = NXToyErrorCode.NGSM_TOKEN_VERIFY_NOT_COMPLETED.getCode();
                    result.errorDetail = localeManager.getString(R.string.ngsm_token_verify_not_completed);
                } else {
                    result.result.ngsmToken = ngsmToken;
                }
            } catch (Exception e) {
                // Any failure in the block, such as a null session, a reflection error or an
                // exception from the native method, maps to the feature-not-supported error.
                ToyLog.dd("getNgsmToken exception : " + e.toString());
                result.errorCode = NXToyErrorCode.NGSM_FEATURE_NOT_SUPPORTED.getCode();
                result.errorDetail = localeManager.getString(R.string.ngsm_feature_not_supported);
            }

            listener.onResult(result);
        } else {
            ToyLog.dd("ngsm hasLibrary:" + hasLibrary + ", enabled:" + enabled);
            result.errorCode = NXToyErrorCode.NGSM_NOT_ENABLED.getCode();
            result.errorDetail = localeManager.getString(R.string.ngsm_not_enabled);
            listener.onResult(result);
        }
    }

    public void initialize(@NonNull Activity activity, int serviceNo, @NonNull Runnable callback) {
        if (hasLibrary && enabled) {
            String inittializeMessage = "initialize ngsm. native version:" + Ngsm.getInst().getNativeVersion();
            ToyLog.it(NXToyIntegrationTestCode.UseNGSM, inittializeMessage);
            // The callback is posted to the activity's UI thread in both branches, so callers
            // always continue on the main thread whether or not the library ran.
            Ngsm.getInst().ngsmInit(activity, serviceNo, result -> {
                ToyLog.d("ngsmInit completed. response:" + result.getResponse() + ", message:" + result.getMessage());
                activity.runOnUiThread(callback);
            });
        } else {
            ToyLog.dd("ngsm hasLibrary:" + hasLibrary + ", enabled:" + enabled);
            activity.runOnUiThread(callback);
        }
    }

    public void run(@NonNull String npaCode, @NonNull String npsn, @NonNull Runnable callback) {
        if (hasLibrary && enabled) {
            ToyLog.d("ngsmRun");
            // Like initialize, both branches end by posting callback to the UI thread, here
            // through NXActivityUtil because no activity is passed in.
            Ngsm.getInst().ngsmRun(npaCode, npsn, result -> {
                ToyLog.d("ngsmRun completed. response:" + result.getResponse() + ", message:" + result.getMessage());
                NXActivityUtil.runOnUiThread(callback);
            });
        } else {
            ToyLog.dd("ngsm hasLibrary:" + hasLibrary + ", enabled:" + enabled);
            NXActivityUtil.runOnUiThread(callback);
        }
    }
}
