/*
 * Tells registered NXPProcessLifecycleObserver instances when the app comes to the foreground
 * (onResume) or goes to the background (onPause). Loading the class registers onApplicationCreated
 * with NXPApplicationLifeCycleManager, and that callback creates the singleton. The constructor
 * looks up the Unity and Unreal main activity classes once. If either exists, pause and resume of
 * engine activities drive the observers; otherwise the process-wide ON_START and ON_STOP events
 * do.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.callalin.core.toylog.ToyLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 게임의 시작 및 종료를 포함한 처리를 하기 위한 callback을 관리하는 매니저입니다.
 * Application, Android Activity, UnityPlayerActivity가 확장한 Activity의 Lifecycle Callback을 받습니다.
 * Activity의 Callback 중 onActivityResumed, onActivityPaused의 이벤트를 게임의 Start, stop 시점으로 판단하여 처리합니다.
 */
public class NXPProcessLifecycleCallbackManager {
    /**
     * These names are resolved by reflection, so the code runs whether or not either engine is
     * present; a class that is not found leaves its field null.
     */
    private static final String UNREAL_MAIN_ACTIVITY_CLASS_NAME = "com.epicgames.ue4.GameActivity";
    private static final String UNITY_MAIN_ACTIVITY_CLASS_NAME = "com.unity3d.player.UnityPlayerActivity";
    private static final String UNITY_PLAYER_CLASS_NAME = "com.unity3d.player.UnityPlayer";

    /**
     * Observers are notified in insertion order on each resume or pause, and
     * addProcessLifecycleObserver keeps each one at most once.
     */
    private final List<NXPProcessLifecycleObserver> gameActivityLifecycleCallbackList =
            new CopyOnWriteArrayList<>();

    private static NXPProcessLifecycleCallbackManager instance = null;

    /**
     * Resolved once in the constructor. A null here means the engine's main activity class was not
     * found, and that also decides which lifecycle source addLifecycleCallback uses.
     */
    private Class<?> unityClass;
    private Class<?> unrealClass;

    // Activity 클래스 이름별 Unity Activity 판별 결과 캐시
    private Map<String, Boolean> unityActivityCheckedMap = new HashMap<>();

    // 클래스 로드 시 Application 생성 콜백 등록
    static {
        // Runs when the class is initialized, for example by Class.forName in
        // NXPApplicationManager.loadClasses during onAttachBaseContext. This puts the callback in
        // place before NXPApplicationManager.onCreate calls
        // NXPApplicationLifeCycleManager.onCreateApplication.
        NXPApplicationLifeCycleManager.getInstance().addApplicationLifecycleCallbacks(
                NXPProcessLifecycleCallbackManager::onApplicationCreated);
    }

    private NXPProcessLifecycleCallbackManager() {
        // The class lookups must come before addLifecycleCallback, which branches on whether they
        // found anything.
        unityClass = getUnityClass();
        unrealClass = getUnrealClass();
        addLifecycleCallback();
    }

    private void addLifecycleCallback() {
        // Only one lifecycle source is registered per instance. Example: an app with only
        // UnityPlayerActivity available takes the activity path, while an app with neither engine
        // takes the ProcessLifecycleOwner path.
        if (unityClass != null || unrealClass != null) {
            NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(new NXPActivityLifecycleCallbackAdapter() {
                @Override
                public void onActivityPaused(Activity activity) {
                    // Observers are told before the adapter's own onActivityPaused runs; pausing a
                    // non-engine activity notifies no one.
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onPause();
                        }
                    }
                    super.onActivityPaused(activity);
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    if (isUnityActivity(activity) || isUnrealActivity(activity)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onResume();
                        }
                    }
                    super.onActivityResumed(activity);
                }
            });
        } else {
            // ProcessLifecycleOwner reports ON_START when the first activity starts and ON_STOP
            // after the last one stops, so resume and pause follow the whole app here.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event.equals(Lifecycle.Event.ON_START)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onResume();
                        }
                    } else if (event.equals(Lifecycle.Event.ON_STOP)) {
                        for (int i = 0; i < gameActivityLifecycleCallbackList.size(); i++) {
                            gameActivityLifecycleCallbackList.get(i).onPause();
                        }
                    }
                }
            });
        }
    }

    public static NXPProcessLifecycleCallbackManager getInstance() {
        // Creation is double-checked under the class lock, so concurrent first calls construct
        // only one instance and register only one lifecycle callback.
        if (NXPProcessLifecycleCallbackManager.instance == null) {
            synchronized (NXPProcessLifecycleCallbackManager.class) {
                if (NXPProcessLifecycleCallbackManager.instance == null) {
                    NXPProcessLifecycleCallbackManager.instance = new NXPProcessLifecycleCallbackManager();
                }
            }
        }
        return NXPProcessLifecycleCallbackManager.instance;
    }

    @Nullable
    private Class<?> getUnityClass() {
        try {
            return Class.forName(UNITY_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    @Nullable
    private Class<?> getUnrealClass() {
        try {
            return Class.forName(UNREAL_MAIN_ACTIVITY_CLASS_NAME);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Searches the declared fields of selectClass, then each superclass in turn, for a field whose
     * type name equals typeName, stopping at android.app.Activity itself. Example: MainActivity
     * extends BaseActivity, and BaseActivity declares a com.unity3d.player.UnityPlayer field.
     * MainActivity's own fields do not match, so the call recurses to BaseActivity and returns
     * true.
     */
    private boolean hasMember(@Nullable Class<? extends Activity> selectClass, @NonNull String typeName) {
        if (selectClass == null) {
            return false;
        }

        String className = selectClass.getName();
        if (Activity.class.getName().equals(className)) { // finish
            return false;
        }

        try {
            Field[] fieldList = selectClass.getDeclaredFields();

            for (Field field : fieldList) {
                String fieldTypeName = field.getType().getName();
                if (typeName.equals(fieldTypeName)) {
                    return true;
                }
            }

            selectClass = (Class<? extends Activity>) selectClass.getSuperclass();
            if (hasMember(selectClass, typeName)) {
                return true;
            }
        } catch (Exception e) {
            // A reflection failure ends the search as not found.
            ToyLog.e("isUnityClass exception :" + e);
        }
        return false;
    }

    private boolean isUnityActivity(Activity activity) {
        if (unityClass == null) {
            ToyLog.dd("unityClass is null");
            return false;
        }

        // A subclass of UnityPlayerActivity is accepted directly; any other activity is checked
        // for a UnityPlayer field instead.
        if (unityClass.isAssignableFrom(activity.getClass())) {
            return true;
        } else {
            Class<? extends Activity> selectClass = activity.getClass();

            // Results are cached by class name, so the reflective scan runs once per activity
            // class; both true and false results are stored.
            Boolean checkedResult = unityActivityCheckedMap.get(selectClass.getName());
            // 캐시된 결과 확인
            if (checkedResult != null) {
                return checkedResult.booleanValue();
            }

            boolean result = hasMember(selectClass, UNITY_PLAYER_CLASS_NAME);
            unityActivityCheckedMap.put(selectClass.getName(), result);
            return result;
        }
    }

    private boolean isUnrealActivity(Activity activity) {
        if (unrealClass == null) {
            ToyLog.dd("unrealClass is null");
            return false;
        }
        // Unreal activities are recognized only by subclassing GameActivity, with no field scan or
        // cache.
        return unrealClass.isAssignableFrom(activity.getClass());
    }

    /**
     * NXPApplicationLifeCycleManager를 통해 application onCreate 시점에 호출되어
     * NXPProcessLifecycleCallbackManager 인스턴스를 생성한다.
     *
     * @param application NXToyApplication
     */
    private static void onApplicationCreated(Application application) {
        ToyLog.dd("NXPProcessLifecycleCallbackManager.onApplicationCreated, application:"+application);
        // Calling getInstance is enough here: construction registers the lifecycle callback, and
        // later calls reuse the same instance.
        getInstance();
    }

    public void addProcessLifecycleObserver(NXPProcessLifecycleObserver callback) {
        // Adding an observer that is already registered, judged by equals, changes nothing.
        if (gameActivityLifecycleCallbackList.contains(callback)) {
            return;
        }

        gameActivityLifecycleCallbackList.add(callback);
    }

    public void removeProcessLifecycleObserver(NXPProcessLifecycleObserver callback) {
        gameActivityLifecycleCallbackList.remove(callback);
    }
}
