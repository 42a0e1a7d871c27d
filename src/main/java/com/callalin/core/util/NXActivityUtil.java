package com.callalin.core.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.toylog.ToyLog;

import java.util.List;

/**
 * <pre>
 * Activity 관련 util
 * <pre>
 *
 */
public class NXActivityUtil {

    /**
     * Created lazily on first use and shared by every caller; bound to the main looper, so
     * anything posted to it runs on the UI thread.
     */
    private static Handler mainHandler;

    public static String getLauncherActivityName(Context context) {
        String activityName = null;
        try {
            final String packageName = context.getPackageName();
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Throws when the package has no launcher activity, because the launch intent is then
            // null; the catch turns that into a null return.
            activityName = launchIntent.getComponent().getClassName();
        } catch (Exception e) {
            ToyLog.d("In getLauncherActivityName, exception:" + e.toString());
        }

        return  activityName;
    }

    public static Handler getMainHandler() {
        // Double-checked creation: the outer test skips the lock once the handler exists, and the
        // inner test keeps two racing threads from each creating one.
        if (mainHandler == null) {
            synchronized (NXActivityUtil.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return mainHandler;
    }

    public static String getTopActivity(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        // Throws if the running task list comes back empty; nothing here guards the get(0).
        return am.getRunningTasks(1).get(0).topActivity.getClassName();
    }

    public static String getTopActivityPackageName(Context con) {
        ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getRunningTasks(1).get(0).topActivity.getPackageName();
    }

    /**
     * True only when at least one activity matches the intent with MATCH_DEFAULT_ONLY; a null
     * result counts as none.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null) {
            return false;
        }

        return list.size() > 0;
    }

    /**
     * <pre>activity가 실행되지 않은 상태인지 확인한다.</pre>
     *
     * @param activity 확인할 activity
     * @return activity가 null이거나{@link NXActivityUtil#isRunningActivity(Activity)}에서
     * false가 반환되는 경우 true를 반환한다. 그렇지 않으면 false를 반환한다.
     */
    public static boolean isNotRunningActivity(@Nullable Activity activity) {
        return !isRunningActivity(activity);
    }

    /**
     * <pre>activity가 실행되는 상태인지 확인한다.</pre>
     *
     * @param activity 확인할 activity
     * @return activity가 null일 경우 false.<br>
     * sdk가 17 이상일때 activity가 finish상태가 아니고 destroy상태가 아닌 경우 true.<br>
     * sdk가 17미만일때 activity가 finish상태가 아닌 경우 true.<br>
     */
    public static boolean isRunningActivity(@Nullable Activity activity) {
        if (activity == null) {
            return false;
        }

        // isDestroyed exists only from API 17, so older devices can check only the finishing
        // state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return !activity.isFinishing();
        }
    }

    /**
     * UI작업을 main thread에서 동작하게 한다.
     *
     * @example NXActivityUtil.runOnUiThread(new Runnable() {
     *
     * @Override public void run() { ...작업 } });
     */
    public static void runOnUiThread(@NonNull Runnable action) {
        // Runs the action right away when already on the main thread, so it is not deferred behind
        // other queued messages; from any other thread it is posted to the shared handler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            getMainHandler().post(action);
        }
    }
}
