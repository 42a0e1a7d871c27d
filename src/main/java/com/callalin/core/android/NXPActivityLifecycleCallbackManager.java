/*
 * Fans out Android activity lifecycle events to any number of observer callbacks through one
 * forwarding callback registered with the Application. A static initializer hooks
 * onApplicationCreated into NXPApplicationLifeCycleManager, which later leads to
 * registerToApplication on the singleton. From then on each activity event is logged and replayed
 * to every observer in the list. Observers may be added or removed before or after registration,
 * since each event reads the list at that moment.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity LifeCycleCallback 관리
 */


public class NXPActivityLifecycleCallbackManager {
    /**
     * Copy-on-write, so an observer that adds or removes observers while an event is being
     * dispatched does not break the loop; the running loop keeps its starting snapshot, so such a
     * change takes effect from the next event.
     */
    private final List<Application.ActivityLifecycleCallbacks> activityLifecycleObserverList = new CopyOnWriteArrayList<>();

    /**
     * The single forwarding callback; null until registerToApplication first runs, and once set it
     * is what stops a second registration.
     */
    private Application.ActivityLifecycleCallbacks lifeCycleCallbacks;

    private static NXPActivityLifecycleCallbackManager instance;

    static {
        //Application LifeCycle Callbacks에 콜백함수를 추가한다.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(application -> {
            // This hook is only added when the class is first initialized, so if nothing touches
            // this class before NXPApplicationLifeCycleManager dispatches onCreateApplication,
            // registerToApplication has to be called directly.
            NXPActivityLifecycleCallbackManager.onApplicationCreated(application);

        });
    }

    private NXPActivityLifecycleCallbackManager() {
    }

    /**
     * 싱글톤 인스턴스 가져오기.
     */
    public static NXPActivityLifecycleCallbackManager getInstance() {
        // Lazily creates the instance on first call; the null check is repeated inside the class
        // lock so two threads racing here construct only one manager.
        if (instance == null) {
            synchronized (NXPActivityLifecycleCallbackManager.class) {
                if (instance == null) {
                    instance = new NXPActivityLifecycleCallbackManager();
                }
            }
        }

        return instance;
    }

    /**
     * Application Created callback
     */
    private static void onApplicationCreated(Application application) {
        ToyLog.dd("NXPActivityLifecycleCallbackManager.onApplicationCreated, application:" + application);
        NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(application);
    }

    /**
     * Activity LifeCycleCallback 리스너 추가.
     * 수신이 필요한 모듈은 해당 메소드를 호출해서 생명주기를 수신 할 수 있다.
     */
    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // contains compares with equals, so registering the same callback twice is ignored and it
        // receives each event only once.
        if (activityLifecycleObserverList.contains(callback)) {
            ToyLog.dd("Already exist. callback:" + callback);
            return;
        }
        activityLifecycleObserverList.add(callback);
    }

    /**
     * Application LifeCycleCallback 리스너 등록.
     */
    public void registerToApplication(@NonNull Application application) {
        // Guard for callers that pass null despite the annotation; nothing is registered, and a
        // later call with a real application can still succeed.
        if (application == null) {
            ToyLog.d("In registerToApplication, application param is null.");
            return;
        }

        // Only the first application passed in gets the forwarder; any later call, even with a
        // different Application, only logs.
        if (lifeCycleCallbacks == null) {
            lifeCycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ToyLog.dd("onActivityCreated(). activity:" + activity);
                    // Observers are called in the order they were added.
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivityCreated(activity, savedInstanceState);
                    }
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ToyLog.dd("onActivityDestroyed(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivityDestroyed(activity);
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    ToyLog.dd("onActivityPaused(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivityPaused(activity);
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    ToyLog.dd("onActivityResumed(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivityResumed(activity);
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    ToyLog.dd("onActivitySaveInstanceState(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivitySaveInstanceState(activity, outState);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    ToyLog.dd("onActivityStarted(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivityStarted(activity);
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    ToyLog.dd("onActivityStopped(). activity:" + activity);
                    for (Application.ActivityLifecycleCallbacks observer : activityLifecycleObserverList) {
                        observer.onActivityStopped(activity);
                    }
                }
            };

            ToyLog.dd("Register ActivityLifeCycle to application.");
            application.registerActivityLifecycleCallbacks(lifeCycleCallbacks);
        } else {
            ToyLog.dd("lifecycleCallback is already added.");
        }
    }

    /**
     * Activity LifeCycleCallback 리스너 제거. 더이상 생명주기를 수신하지 않도록 한다.
     */
    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Removing a callback that was never added leaves the list unchanged.
        activityLifecycleObserverList.remove(callback);
    }

}
