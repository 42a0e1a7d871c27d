// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android), which Maven does not serve here.
// It keeps the config, the resumed state, the opened deep links and the tracked events of this
// process in memory; nothing is sent. Events tracked before onCreate are dropped, as the SDK does.
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Adjust {
    private static volatile AdjustConfig config;
    private static volatile boolean resumed;
    private static volatile String pushToken;
    private static final List<AdjustEvent> events = Collections.synchronizedList(new ArrayList<>());
    private static final List<Uri> openedUrls = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {
    }

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        openedUrls.add(url);
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null || event == null) {
            return;
        }
        events.add(event);
    }

    public static String getPushToken() {
        return pushToken;
    }

    public static AdjustConfig getConfig() {
        return config;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static List<Uri> getOpenedUrls() {
        synchronized (openedUrls) {
            return new ArrayList<>(openedUrls);
        }
    }
}
