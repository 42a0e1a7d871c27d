/*
 * Clears WebView cookies through the shared CookieManager, either all of them or only session
 * cookies, and then runs an optional callback. On API 21 and later the callback fires from the
 * manager's completion callback, so it may run after the method returns.
 */
package kr.co.callalin.toy.android.ui.util;

import android.os.Build;
import android.webkit.CookieManager;

import androidx.annotation.Nullable;

public class NXPCookieUtil {

    public static void removeAllCookies(@Nullable final Runnable job) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeAllCookies(value -> {
                if (job != null) {
                    job.run();
                }
            });
        } else {
            // Older versions use the synchronous call, so the callback runs right away on the
            // calling thread.
            cookieManager.removeAllCookie();
            if (job != null) {
                job.run();
            }
        }
    }

    public static void removeSessionCookies(@Nullable final Runnable job) {
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(value -> {
                if (job != null) {
                    job.run();
                }
            });
        } else {
            cookieManager.removeSessionCookie();
            if (job != null) {
                job.run();
            }
        }
    }
}
