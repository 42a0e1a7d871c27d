/*
 * Holds one process-wide registry of login-provider plugins keyed by provider code. initialize
 * stores the application context and then, on the UI thread, creates a plugin for each optional
 * SDK whose marker class can be loaded. It then adds five built-in providers without any check.
 * getProvider looks plugins up by code, and a few getters return specific ones.
 * getDecoratedAuthPlugin wraps a plugin with an OTP provider chosen by the authentication
 * environment. The static finalizer logs out each connected registered plugin and empties the map.
 */
package kr.co.callalin.npaccount.auth;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.android.sns.apple.NXPAppleSignIn;
import kr.co.callalin.android.sns.email.NPEmail;
import kr.co.callalin.android.sns.facebook.NPFacebook;
import kr.co.callalin.android.sns.google.NPGoogleGame;
import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.android.sns.naver.NXPNaver;
import kr.co.callalin.android.sns.naver.NXPNaverChannel;
import kr.co.callalin.android.sns.nxarena.NXPArena;
import kr.co.callalin.android.sns.nxcom.NPNexonCom;
import kr.co.callalin.android.sns.nxnj.NXPNexonJapan;
import kr.co.callalin.android.sns.twitter.NPTwitter;
import kr.co.callalin.npaccount.services.NXPService;
import kr.co.callalin.toy.android.ui.auth.otp.NXPGoogleAuthenticatorOtpProvider;
import kr.co.callalin.toy.android.ui.auth.otp.NXPNexonPlayOtpProvider;

public class NXPProviderManager {
    /**
     * Holder-class idiom: the instance is created when getInstance first touches Singleton, and
     * class initialisation makes that happen only once.
     */
    private static class Singleton {
        private static final NXPProviderManager instance = new NXPProviderManager();
    }

    /**
     * Written by InitializationTask on the UI thread; if a provider code is put twice, the plugin
     * put last is kept.
     */
    private SparseArray<NPAuthPlugin> providerMap = new SparseArray<>();
    private NPTwitter twitterProvider;
    private NPFacebook facebookProvider;
    private NPGoogleGame googleGameProvider;
    private NXPAmazon amazonProvider;
    private NXPKakao kakaoProvider;
    /**
     * Set synchronously in initialize, before any plugin exists; getDecoratedAuthPlugin and the
     * finalizer's logout use it, and it is null until initialize runs.
     */
    private Context applicationContext;

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Logs out with a null listener, so no result is reported; plugins that report not
            // connected are skipped, and the map is cleared afterwards.
            NXPProviderManager pm = NXPProviderManager.getInstance();
            SparseArray array = pm.providerMap;
            for(int i = 0 ; i < array.size(); i++){
                NPAuthPlugin plugin = (NPAuthPlugin) array.valueAt(i);
                if(plugin != null){
                    if(plugin.isConnected()) {
                        plugin.logout(pm.applicationContext, null);
                    }
                }
            }
            array.clear();
        }
    };

    public static NXPProviderManager getInstance() {
        return Singleton.instance;
    }

    @NonNull
    public List<NPAuthPlugin> getAllSNSList() {
        // Lists at most three providers in a fixed order, and only those whose SDK was found
        // during initialization; googleGameProvider, kakaoProvider and the providers held only in
        // the map are not included.
        List<NPAuthPlugin> list = new ArrayList<>();

        if(facebookProvider != null) list.add(facebookProvider);
        if(twitterProvider != null) list.add(twitterProvider);
        if(amazonProvider != null) list.add(amazonProvider);

        return list;
    }

    @Nullable
    public NXPAmazon getAmazonProvider() {
        return amazonProvider;
    }

    @NonNull
    public NPAuthPlugin getDecoratedAuthPlugin(@NonNull NPAuthPlugin decoratedOrNotAuthPlugin) {
        // For example, in TPA or KRPC the plugin is wrapped with NXPNexonPlayOtpProvider, in JPPC
        // with NXPGoogleAuthenticatorOtpProvider, and in any other environment the argument is
        // returned unwrapped. A new wrapper is built on each call.
        NXPAuthenticationEnvironment env = NXPService.getInstance().getAuthenticationEnvironment();

        switch (env) {
            case TPA:
            case KRPC:
                return new NXPDecoratedAuthPlugin(applicationContext, decoratedOrNotAuthPlugin, new NXPNexonPlayOtpProvider());

            case JPPC:
                return new NXPDecoratedAuthPlugin(applicationContext, decoratedOrNotAuthPlugin, new NXPGoogleAuthenticatorOtpProvider());

            default:
                return decoratedOrNotAuthPlugin;
        }
    }

    /**
     * The application context stored by initialize; null before it.
     */
    @Nullable
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Nullable
    public NPFacebook getFacebookProvider() {
        return facebookProvider;
    }

    @Nullable
    public NPGoogleGame getGoogleGameProvider() {
        return googleGameProvider;
    }

    @Nullable
    public NXPKakao getKakaoProvider() {
        return kakaoProvider;
    }

    @Nullable
    public NPAuthPlugin getProvider(int providerCode) {
        return providerMap.get(providerCode);
    }

    @Nullable
    public NPTwitter getTwitterProvider() {
        return twitterProvider;
    }

    public void initialize(@NonNull Activity activity) {
        applicationContext = activity.getApplicationContext();

        // runOnUiThread runs the task at once on the UI thread and posts it otherwise, so when
        // initialize is called from another thread, the getters can still return null right after
        // it returns.
        activity.runOnUiThread(new InitializationTask(activity));
    }

    private class InitializationTask implements Runnable {
        private Activity activity;

        public InitializationTask(@NonNull Activity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // Class.forName with initialize set to false only checks that a marker class of each
            // optional SDK can be loaded. If that or the plugin construction throws an Exception,
            // only that provider is skipped and logged, and the later blocks still run.
            ClassLoader classLoader = activity.getApplicationContext().getClassLoader();
            try {
                Class.forName("com.facebook.FacebookSdk", false, classLoader);
                facebookProvider = new NPFacebook(activity);
                providerMap.put(facebookProvider.getProviderCode(), facebookProvider);
            } catch (Exception e) {
                ToyLog.d("Facebook sdk not found :" + e);
            }

            try {
                Class.forName("twitter4j.Twitter", false, classLoader);
                twitterProvider = new NPTwitter(activity);
                providerMap.put(twitterProvider.getProviderCode(), twitterProvider);
            } catch (Exception e) {
                ToyLog.d("Twitter sdk not found :" + e);
            }

            try {
                Class.forName("com.google.android.gms.games.PlayGamesSdk", false, classLoader);
                googleGameProvider = new NPGoogleGame(activity);
                providerMap.put(googleGameProvider.getProviderCode(), googleGameProvider);
            } catch (Exception e) {
                ToyLog.d("PlayGamesSdk not found :" + e);
            }

            try {
                Class.forName("com.google.android.gms.common.api.GoogleApiClient", false, classLoader);
                NPGoogleSignIn googleSignInProvider = new NPGoogleSignIn(activity);
                providerMap.put(googleSignInProvider.getProviderCode(), googleSignInProvider);
            } catch (Exception e) {
                ToyLog.d("GoogleApiClient not found :" + e);
            }

            try {
                Class.forName("com.nhn.android.naverlogin.OAuthLogin", false, classLoader);
                NXPNaver naverProvider = new NXPNaver(activity);
                // The channel provider is built on top of the plain provider, and both are
                // registered under their own codes.
                NXPNaverChannel naverChannelProvider = new NXPNaverChannel(activity, naverProvider);
                providerMap.put(naverProvider.getProviderCode(), naverProvider);
                providerMap.put(naverChannelProvider.getProviderCode(), naverChannelProvider);
            } catch (Exception e) {
                ToyLog.d("Naver sdk not found :" + e);
            }

            try {
                Class.forName("com.linecorp.linesdk.api.LineApiClient", false, classLoader);
                // This provider class is loaded by name and built through its Context constructor
                // by reflection, so no compile-time reference to it is needed; any reflection
                // failure lands in the same catch.
                Class clazzLine = Class.forName("com.callalin.platform.auth.line.NXPLine");
                Constructor constructor = clazzLine.getDeclaredConstructor(Context.class);
                NPAuthPlugin lineProvider = (NPAuthPlugin) constructor.newInstance(activity);
                providerMap.put(lineProvider.getProviderCode(), lineProvider);
            } catch (Exception e) {
                ToyLog.d("Line sdk not found :" + e);
            }

            try {
                Class.forName("com.amazon.identity.auth.device.api.authorization.AuthorizationManager", false, classLoader);
                amazonProvider = new NXPAmazon(activity);
                providerMap.put(amazonProvider.getProviderCode(), amazonProvider);
            } catch (Exception e) {
                ToyLog.d("Amazon sdk not found :" + e);
            }

            try {
                Class.forName("com.kakaogame.KGSession", false, classLoader);
                kakaoProvider = new NXPKakao(activity);
                providerMap.put(kakaoProvider.getProviderCode(), kakaoProvider);
            } catch (Exception e) {
                ToyLog.d("Kakao sdk not found :" + e);
            }

            // These five providers are registered without a presence check, after the optional
            // ones.
            NPNexonCom nexonComProvider = new NPNexonCom(activity);
            providerMap.put(nexonComProvider.getProviderCode(), nexonComProvider);

            NPEmail emailProvider = new NPEmail(activity);
            providerMap.put(emailProvider.getProviderCode(), emailProvider);

            NXPArena ArenaProvider = new NXPArena(activity);
            providerMap.put(ArenaProvider.getProviderCode(), ArenaProvider);

            NXPAppleSignIn appleProvider = new NXPAppleSignIn(activity);
            providerMap.put(appleProvider.getProviderCode(), appleProvider);

            NXPNexonJapan nexonJapanProvider = new NXPNexonJapan(activity);
            providerMap.put(nexonJapanProvider.getProviderCode(), nexonJapanProvider);

            // Drops the Activity reference once setup is done, so the task no longer holds it.
            activity = null;
        }
    }
}
