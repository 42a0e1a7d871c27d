package com.callalin.core.android;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXPToyApplicationPreferences;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the Application and base context only through weak references, so this process-wide
 * singleton never keeps them alive; every getter may return null before onCreate or after
 * collection.
 */
public class NXPApplicationManager implements NXPContextInterface {

    private WeakReference<Application> weakApplication = null;
    private WeakReference<Context> weakBaseContext = null;

    /**
     * 싱글톤 패턴
     * Static Inner Class 방식
     *
     * @return the instance
     */
    public static NXPApplicationManager getInstance() {
        return Singleton.instance;
    }

    private NXPApplicationManager() { }

    /**
     * 초기화
     *
     * @param application 앱 시작시 호출되는
     */
    private void initialize(Application application) {

        // Uses the application context rather than the Application itself so the preference and
        // session managers never hold an Activity-scoped context.
        Context baseContext = application.getApplicationContext();

        // 기기 환경정보 Provider.
        NXPToyApplicationPreferences.getInstance().initialize(baseContext);

        // Application 환경정보.
        NXPApplicationConfigManager.getInstance().initialize(this);

        // Common Preference.
        NXToyCommonPreferenceController.getInstance().initialize(baseContext);

        // Session Manager.
        NXToySessionManager.getInstance().initialize(baseContext);
    }

    /**
     * 지정된 클래스들을 Class.forName(className)으로 명시적으로 로드한다.
     * 로드에 실패한 클래스는 로그만 남기고 건너뛴다.
     */
    private void loadClasses() {
        // Loading these classes runs their static initializers;
        // NXPProcessLifecycleCallbackManager, for example, registers its onCreate callback in a
        // static block, so it must load here, before onCreate fires the lifecycle manager.
        List<String> loadClasses = Arrays.asList(
                "com.callalin.platform.test_support.NXPTestHelper",
                "kr.co.callalin.npaccount.stats.NXLog",
                "kr.co.callalin.npaccount.eventkeys.NXPEventKeys",
                "kr.co.callalin.npaccount.mailbox.NXPMailbox",
                NXPActivityLifecycleCallbackManager.class.getName(),
                NXPProcessLifecycleCallbackManager.class.getName(),
                "com.callalin.platform.nxads.NXAdsWrapper",
                "kr.co.callalin.npaccount.security.NXPNgsm",
                "com.callalin.platform.store.billing.OutOfAppPurchasesProcessor"
        );

        for (String className : loadClasses) {
            try {
                Class.forName(className);
            } catch (Exception e) {
                // A class absent from this build throws ClassNotFoundException; it is logged and
                // skipped so optional modules never stop startup.
                ToyLog.d("failed loadClasses. className:" +className+", exceptionMessage:"+e.getMessage());
            }
        }
    }

    // 자신 클래스를 초기화하려면 static 메소드가 호출되어야 한다.
    private static class Singleton {
        /**
         * Created lazily by the JVM the first time getInstance touches this holder class, which
         * makes creation thread-safe without explicit locking.
         */
        private static final NXPApplicationManager instance = new NXPApplicationManager();
    }

    /**
     * Application 객체를 반환한다.
     *
     * @return Application, 초기화 되지 않았다면 null을 반환할 수 있다.
     */
    @Nullable
    public Application getApplication() {
        if (weakApplication == null) {
            ToyLog.dd("weakApplication is null in getApplication()");
            return null;
        }
        return weakApplication.get();
    }

    /**
     * The method returns the context of the single, global Application object of the current process.
     *
     * @return the application context or null
     * @see android.content.Context#getApplicationContext()
     * @see android.app.Application
     */
    @Nullable
    @Override
    public Context getApplicationContext() {

        Application application = getApplication();

        if (application == null) {
            ToyLog.dd("application is null in getApplicationContext()");
            return null;
        }

        Context applicationContext = application.getApplicationContext();

        if (applicationContext == null) {
            ToyLog.dd("applicationContext is null in getApplicationContext()");
        }
        return applicationContext;
    }

    /**
     * ContextWrapper Base Context.
     *
     * @return Base Context.
     */
    @Override
    @Nullable
    public Context getBaseContext() {

        ToyLog.dd("getBaseContext()");

        if (weakBaseContext == null) {
            ToyLog.dd("baseContext is null in getBaseContext()");
            return null;
        }

        Context context = weakBaseContext.get();
        if (context == null) {
            ToyLog.dd("baseContext is null in getBaseContext()");
        }
        return context;
    }

    /**
     * onAttachBaseContext 처리.
     *
     * @param application NXToyApplication 인스턴스
     */
    public void onAttachBaseContext(@NonNull Application application) {
        onAttachBaseContext(application,null);
    }

    /**
     * onAttachBaseContext 처리.
     *
     * @param application NXToyApplication 인스턴스
     * @param baseContext ContextWrapper.getBaseContext() 결과값. null일 수 있다.
     */
    public void onAttachBaseContext(@NonNull Application application, @Nullable Context baseContext) {
        ToyLog.d("onAttachBaseContext(). baseContext: "+baseContext);

        // A null base context leaves any earlier reference in place instead of clearing it.
        if (baseContext != null) {
            this.weakBaseContext = new WeakReference<>(baseContext);
        }

        // Logcat 로거 설정.
        ToyLog.setupLogcatLogger(application.getPackageManager());

        // loadClasses 호출.
        loadClasses();
    }

    /***** Android Lifecycle Start *****/

    /**
     * onCreate(override) 처리.
     * initialize 처리.
     * NXPApplicationLifeCycleManager 콜백 처리.
     *
     * @param application NXToyApplication 인스턴스
     */
    public void onCreate(@NonNull Application application) {

        ToyLog.d("application onCreate()");

        // A second onCreate with the same Application keeps the existing reference; a different
        // instance replaces it.
        if (this.weakApplication == null) {
            // 최초 호출
            this.weakApplication = new WeakReference<>(application);
        } else if (this.weakApplication.get() != application) {
            // 다른 application
            this.weakApplication.clear();
            this.weakApplication = new WeakReference<>(application);
        }

        // initialize must run before the lifecycle callbacks so listeners registered by loaded
        // classes see configured preferences and session state.
        initialize(application);

        NXPApplicationLifeCycleManager.getInstance().onCreateApplication(application);
    }
    /***** Android Lifecycle End *****/
}
