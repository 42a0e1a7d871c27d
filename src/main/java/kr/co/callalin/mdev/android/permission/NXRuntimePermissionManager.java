package kr.co.callalin.mdev.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks for runtime permissions and hands each outcome, routed back through
 * onRequestPermissionsResult, to the listener registered for its request code.
 */
public class NXRuntimePermissionManager {
    private static volatile NXRuntimePermissionManager instance = null;

    /**
     * Keyed by request code. A new request with the same code replaces the listener that is still
     * waiting.
     */
    private final ConcurrentHashMap<Integer, NXRuntimePermissionListener> listeners = new ConcurrentHashMap<>();
    /**
     * Same keying as listeners; an entry lives only until its result arrives.
     */
    private final ConcurrentHashMap<Integer, NXPRequestPermissionInfo> requestInfos = new ConcurrentHashMap<>();

    /**
     * Drops the singleton when the finalizer runs, so the next getInstance starts with empty maps.
     */
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            instance = null;
        }
    };

    private NXRuntimePermissionManager() {
    }

    public static NXRuntimePermissionManager getInstance() {
        // The volatile field makes this double-checked creation hand out only a fully built
        // instance.
        if (instance == null) {
            synchronized (NXRuntimePermissionManager.class) {
                if (instance == null) {
                    instance = new NXRuntimePermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only when there is at least one result and every result is granted.
     */
    public static boolean isGrantsAllPermission(@Nullable int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean checkGrantedPermission(@NonNull Context context, @NonNull String permission) {
        // Context.checkSelfPermission needs API 23 or later.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the app's manifest declares the permission.
     */
    public boolean isPermissionFromManifest(@NonNull Context context, @NonNull String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the manifest declares no permissions.
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as not declaring the permission.
            ToyLog.e("package not found. error:" + e.getMessage());
        }
        return false;
    }

    /**
     * True when the system would explain at least one of the permissions before asking again.
     */
    public boolean shouldShowRequestPermissionRationale(@NonNull Activity activity, @Nullable String[] permissions) {
        if (permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the permissions at once, with no explanation first. Permissions already granted are
     * reported granted without asking.
     */
    public void requestPermissionsWithoutExplanation(@NonNull Activity activity, @NonNull String[] permissions, int requestCode, @Nullable NXRuntimePermissionListener listener) {
        List<String> notGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkGrantedPermission(activity, permission)) {
                notGranted.add(permission);
            }
        }

        if (listener != null) {
            // Registered before the early return, so the already-granted path below still reaches
            // the listener.
            listeners.put(requestCode, listener);
        }

        if (notGranted.isEmpty()) {
            // new int[n] is all zeros, and 0 is PERMISSION_GRANTED, so every permission is
            // reported granted. This runs synchronously, before this method returns.
            onRequestPermissionsResult(requestCode, permissions, new int[permissions.length]);
            return;
        }

        NXToyCommonPreferenceController.getInstance().saveRequestedPermissions(permissions);
        // The answer returns through the Activity's onRequestPermissionsResult, which must call
        // this manager's method; otherwise the listener never fires and both entries stay stored.
        activity.requestPermissions(permissions, requestCode);
    }

    /**
     * Asks for the permissions that the info lists; the results are stored on it as they come.
     */
    public void requestPermissionsInternal(@NonNull Activity activity, @NonNull NXPRequestPermissionInfo permissionInfo, int requestCode, @Nullable NXRuntimePermissionListener listener) {
        // Stored first, so that even the synchronous already-granted result can fill in the info.
        requestInfos.put(requestCode, permissionInfo);
        requestPermissionsWithoutExplanation(activity, permissionInfo.toArrayRequestPermissions(), requestCode, listener);
    }

    /**
     * Hands the system's answer to the listener registered for the request code, once.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // remove makes each request code answer once; a second result for the same code finds
        // nothing.
        NXPRequestPermissionInfo info = requestInfos.remove(requestCode);
        if (info != null) {
            LinkedHashMap<String, NXPPermission> map = info.getRequestPermissionsHashMap();
            // The loop stops at the shorter array, so an empty grantResults leaves the stored
            // results unchanged. Permissions not in the map are skipped.
            for (int i = 0; map != null && i < permissions.length && i < grantResults.length; i++) {
                NXPPermission permission = map.get(permissions[i]);
                if (permission != null) {
                    permission.setGrantResult(grantResults[i]);
                }
            }
        }

        NXRuntimePermissionListener listener = listeners.remove(requestCode);
        ToyLog.d("onRequestPermissionsResult(). requestCode:" + requestCode + ", listener:" + listener);
        if (listener != null) {
            listener.onResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Shows the message with one button; the button closes the alert, then runs the click listener.
     */
    public void showPermissionAlert(@NonNull Activity activity, @Nullable String message, @Nullable final View.OnClickListener onClickListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    d.dismiss();
                    if (onClickListener != null) {
                        // No view was clicked, so the listener receives null.
                        onClickListener.onClick(null);
                    }
                })
                .create();
        dialog.show();
    }
}
