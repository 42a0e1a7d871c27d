package com.callalin.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;

/**
 * Part G's jobs in the example game, each as the game (or, for a received push, the host) would
 * start it: the push token, a received push and its notification, the push settings, a local push.
 */
final class JobsG {
    private JobsG() {
    }

    /** Sets push up, then gets the token, which is registered with the push server. */
    static void pushToken(ExampleGame game, NPAccount account) {
        account.initGCM(game, true, code -> game.print("push set up", code));
        account.getPushToken(token -> game.done("push token", token));
    }

    /**
     * input: title,body[,meta JSON][;extension JSON]. The host hands FCM's message to the app's
     * messaging service (as FCM's delivery intent); the notification it shows is printed.
     */
    static void pushReceive(ExampleGame game, String input) {
        String[] withExtension = input.split(";", 2);
        String[] parts = withExtension[0].split(",", 3);
        Intent delivery = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(game, NXPBaseFcmMessagingService.class)
                .putExtra("google.message_id", "m-" + System.currentTimeMillis())
                .putExtra("senderNPSN", "0")
                .putExtra("pushId", "example-push")
                .putExtra("title", parts[0])
                .putExtra("body", parts.length > 1 ? parts[1] : "")
                .putExtra("meta", parts.length > 2 ? parts[2] : "{\"force\":true}")
                .putExtra("extension", withExtension.length > 1 ? withExtension[1] : null);
        game.startService(delivery);
        awaitNotification(game);
    }

    /** Waits (up to ten seconds, on its own thread) for the notification the service shows. */
    private static void awaitNotification(ExampleGame game) {
        new Thread(() -> {
            NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 100; i++) {
                for (StatusBarNotification posted : manager.getActiveNotifications()) {
                    Notification n = posted.getNotification();
                    if ((n.flags & Notification.FLAG_GROUP_SUMMARY) != 0) {
                        continue;
                    }
                    Map<String, Object> shown = new LinkedHashMap<>();
                    shown.put("title", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
                    shown.put("text", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
                    List<String> actions = new ArrayList<>();
                    if (n.actions != null) {
                        for (Notification.Action action : n.actions) {
                            actions.add(String.valueOf(action.title));
                        }
                    }
                    shown.put("actions", actions);
                    game.done("notification", shown);
                    return;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            game.done("notification", "none shown");
        }).start();
    }

    /** input: ad=on|off,night=on|off,<game policy key>=on|off,... changes the settings, then reads them back. */
    static void pushSetting(ExampleGame game, NPAccount account, String input) {
        account.getPushPolicy(current -> {
            game.print("push settings", current);
            NXPPushPolicies policies = new NXPPushPolicies();
            for (String item : input.split(",")) {
                String[] pair = item.trim().split("=");
                boolean on = pair.length > 1 && pair[1].equals("on");
                if (pair[0].equals("ad")) {
                    policies.setEnableAdPolicy(on);
                } else if (pair[0].equals("night")) {
                    policies.setEnableNightPolicy(on);
                } else if (!pair[0].isEmpty()) {
                    policies.putGamePolicy(new NXPPushPolicy(pair[0], on, pair[0]));
                }
            }
            account.setPushPolicy(policies, changed -> {
                game.print("changed", changed);
                account.getPushPolicy(after -> game.done("push settings now", after));
            });
        });
    }

    /** input: id,title,message,seconds from now. Schedules a local push and prints what is stored. */
    static void localPush(ExampleGame game, NPAccount account, String input) {
        String[] parts = input.split(",");
        NPNotificationData data = new NPNotificationData();
        data.notificationID = Integer.parseInt(parts[0].trim());
        data.title = parts.length > 1 ? parts[1] : "";
        data.message = parts.length > 2 ? parts[2] : "";
        data.meta = "{}";
        data.pushType = 1;
        data.time = new NPNotificationData.Time();
        data.time.sec = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 5;
        account.dispatchLocalPush(data);
        new Thread(() -> {   // the local push service stores it on its own thread
            NPNotificationData stored = null;
            for (int i = 0; i < 100 && stored == null; i++) {
                stored = kr.co.callalin.npaccount.push.service.ToyLocalPushService.getLocalNotifications(game).get(data.notificationID);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            game.done("local push scheduled", stored == null ? "none stored" : stored);
        }).start();
    }
}
