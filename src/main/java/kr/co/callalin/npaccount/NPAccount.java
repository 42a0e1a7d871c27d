package kr.co.callalin.npaccount;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.lang.ref.WeakReference;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.permission.NXPRequestPermissionInfo;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionListener;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;

/**
 * The start: the facade the game calls. It holds the game's Activity and hands each call on to
 * the manager that does the work.
 */
public class NPAccount {
    public static final int LoginTypeGuest = NXToyLoginType.LoginTypeGuest.getValue();
    public static final int LoginTypeGameCenter = NXToyLoginType.LoginTypeGameCenter.getValue();
    public static final int SnsTypeAmazon = NXToyLoginType.LoginTypeAmazon.getValue();

    private static volatile NPAccount instance = null;

    private WeakReference<Activity> activityReference = new WeakReference<>(null);

    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NPAccount() {
    }

    /**
     * Makes the instance on the first call and keeps the given Activity as the current one.
     */
    public static NPAccount getInstance(@NonNull Activity activity) {
        if (instance == null) {
            synchronized (NPAccount.class) {
                if (instance == null) {
                    instance = new NPAccount();
                }
            }
        }
        if (instance.getActivity() != activity) {
            ToyLog.d("NPAccount activity:" + activity);
            instance.activityReference = new WeakReference<>(activity);
        }
        return instance;
    }

    /**
     * Null until getInstance(Activity) has made the instance.
     */
    @Nullable
    public static NPAccount getInstance() {
        return instance;
    }

    @Nullable
    public Activity getActivity() {
        return activityReference.get();
    }

    /**
     * The game's Activity hands its onActivityResult here; each result goes to the callback
     * registered for its request code.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The game's Activity hands its onRequestPermissionsResult here; each answer goes to the
     * listener waiting for its request code.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NXRuntimePermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    // part 0
    /**
     * Asks for the permissions that the info lists; the answer, routed back through
     * onRequestPermissionsResult, goes to the listener (at once for permissions already granted).
     */
    public void requestRuntimePermissions(@NonNull Activity activity, @NonNull NXPRequestPermissionInfo permissionInfo, int requestCode, @Nullable NXRuntimePermissionListener listener) {
        NXRuntimePermissionManager.getInstance().requestPermissionsInternal(activity, permissionInfo, requestCode, listener);
    }

    // part H
    /**
     * Starts the patcher for the game's Activity: version check and patch data; the game goes on
     * with NXPatcher's resource check and download.
     */
    public void initPatcher(@NonNull com.callalin.pub.bar.NXPatcher.IPatcherInitHandler handler) {
        com.callalin.pub.bar.NXPatcher.init(getActivity(), handler);
    }

    /**
     * Starts the ad partners' tracking for the game's Activity; the game then sends its events
     * through NXAds.
     */
    public void initAds() {
        new com.callalin.ads.JavaNXAds().init(getActivity());
    }
}
