// Stand-in for the TNK ad SDK's session (com.tnkfactory.ad.TnkSession), which no registry serves
// here: the app start, purchases and actions the game reports (through com.callalin.mpub.ads.TnkAdapter)
// are kept in this process's memory, in order; nothing is sent. Reports before the app start are
// dropped, as there is no session to report them in.
package com.tnkfactory.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TnkSession {
    private static volatile String startedPackage;
    private static final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    private TnkSession() {
    }

    public static void applicationStarted(Context context) {
        startedPackage = context.getPackageName();
        reports.add("applicationStarted " + startedPackage);
    }

    /** A purchase of the item. */
    public static void buyCompleted(Context context, String itemId) {
        report("buyCompleted " + itemId);
    }

    /** An action of the app's own (the id the TNK console gives it). */
    public static void actionCompleted(Context context, String actionId) {
        report("actionCompleted " + actionId);
    }

    private static void report(String what) {
        if (startedPackage != null) {
            reports.add(what);
        }
    }

    /** What the session took, in order. */
    public static List<String> getReports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
