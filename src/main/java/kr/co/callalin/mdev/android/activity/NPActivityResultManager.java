/*
 * Routes activity results to callbacks registered by request code, held in a process-wide
 * singleton. Callers register a callback before launching, the hosting activity forwards its
 * results to onActivityResult, and each callback runs at most once. The static finalizer drops the
 * singleton, so a later getInstance starts with an empty map.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.concurrent.ConcurrentHashMap;

public class NPActivityResultManager {
    private ConcurrentHashMap<Integer, ActivityResultCallback> activityResultCallbacks = new ConcurrentHashMap<Integer, ActivityResultCallback>();
    private static volatile NPActivityResultManager instance = null;

    private NPActivityResultManager() {
    }

    public static NPActivityResultManager getInstance() {
        if (instance == null) {
            synchronized (NPActivityResultManager.class) {
                if (instance == null) {
                    instance = new NPActivityResultManager ();
                }
            }
        }
        return instance;
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Removing instead of reading makes each registration one-shot, so a repeated result with
        // the same code finds nothing.
        ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);

        ToyLog.d("onActivityResult(). requestCode :" + requestCode + ", callback :" + callback);

        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void registerActivityResultCallback(int requestCode, @Nullable ActivityResultCallback callback) {
        if (callback == null) {
            return;
        }

        // A later registration under the same code replaces the earlier one. Null callbacks never
        // reach the map, so they cannot clear an existing entry.
        activityResultCallbacks.put(requestCode, callback);
    }


    /**
     * NXPDisposalUtil.disposeToyInstance looks this field up by the name "finalizer" through
     * reflection, so renaming it breaks disposal.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };


    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }
}
