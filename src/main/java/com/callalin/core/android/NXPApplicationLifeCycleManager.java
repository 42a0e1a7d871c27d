/*
 * Keeps a list of application-creation callbacks and calls each one, in the order added, when
 * onCreateApplication runs. The list is a plain ArrayList with no locking of its own.
 */
package com.callalin.core.android;

import android.app.Application;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Application LifeCycle 관리
 */
public class NXPApplicationLifeCycleManager {
    private List<ApplicationLifecycleCallbacks> callbacks = new ArrayList<>();

    private NXPApplicationLifeCycleManager() {}

    private static class Singleton {
        private final static NXPApplicationLifeCycleManager instance = new NXPApplicationLifeCycleManager();
    }

    public static NXPApplicationLifeCycleManager getInstance() {
        return Singleton.instance;
    }

    public interface ApplicationLifecycleCallbacks {
        void onCreate(Application application);
    }

    /**
     * Application LifeCycleCallback 리스너 추가.
     */
    public void addApplicationLifecycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        //중복을 방지한다.
        if (callbacks.contains(callback)) {
            // Equality is by equals, so the same callback added twice is called only once.
            return;
        }

        callbacks.add(callback);
    }

    /**
     * Application LifeCycleCallback 리스너 해제.
     */
    public void removeApplicationLifeCycleCallbacks(@NonNull ApplicationLifecycleCallbacks callback) {
        callbacks.remove(callback);
    }

    /**
     * Package-private, so only code in this package can trigger the dispatch.
     */
    void onCreateApplication(Application application) {
        //콜백 객체를 임시 복제하고 OnCreate를 호출후 제거한다.
        List<ApplicationLifecycleCallbacks> oldList = new ArrayList<>(callbacks);
        // Iterates a copy, so a callback that adds or removes callbacks during onCreate does not
        // break the loop; the real list keeps its entries afterwards.
        for (ApplicationLifecycleCallbacks callback : oldList) {
            ToyLog.dd("onCreateApplication(). Callback class name : " + callback.getClass().getName());
            callback.onCreate(application);
        }
        oldList.clear();
    }
}
