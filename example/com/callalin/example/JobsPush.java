/*
 * Drives the account library's push features end to end inside a Robolectric-hosted game. Each
 * static job takes the game, the account and a text input, triggers the library the way the game,
 * its engine or the system would, reports each stage through game.print and ends with game.done.
 * Received and tapped pushes are made by sending FCM's delivery intent to a messaging service and
 * then polling the notification manager. Local pushes are checked by polling ToyLocalPushService's
 * store and probing for alarm PendingIntents. Waits sleep on worker threads while library calls
 * run on the main thread through runOnUiThread or onMain, and the static bridges list keeps the
 * engine's JNI bridge objects reachable.
 */
package com.callalin.example;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.unity3d.player.UnityPlayer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.push.local.NPNotification;
import kr.co.callalin.mdev.android.push.local.NPNotificationData;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.gcm.NPFcmUtil;
import kr.co.callalin.npaccount.gcm.NXPBaseFcmMessagingService;
import kr.co.callalin.npaccount.gcm.NXPFcmMessagingService;
import kr.co.callalin.npaccount.gcm.NXPNotificationIntentBuilder;
import kr.co.callalin.npaccount.jnisupport.NPCloseListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPBannerListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPPlateListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPPushTokenListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPTodayListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPToyInitializeListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPUnreal;
import kr.co.callalin.npaccount.push.NXPPushPolicies;
import kr.co.callalin.npaccount.push.NXPPushPolicy;
import kr.co.callalin.npaccount.push.service.ToyLocalPushService;
import standin.engine.EngineHost;

/**
 * The push jobs in the example game, each as the game, its engine or (for a received push, a tap,
 * the device's settings) the host would start it: the push token and its renewal, a received push,
 * its notification tapped and its buttons pressed, the push settings, local pushes scheduled and
 * cancelled, the notification status, the engine's bridges.
 */
final class JobsPush {
    private JobsPush() {
    }

    /** Sets push up, then gets the token, which is registered with the push server. */
    static void pushToken(ExampleGame game, NPAccount account) {
        // getPushToken is issued right after initGCM without waiting for its callback; only the
        // token callback ends the job, and the setup result is just printed.
        account.initGCM(game, true, code -> game.print("push set up", code));
        account.getPushToken(token -> game.done("push token", token));
    }

    /**
     * input: title,body[,meta JSON][;extension JSON]. The host hands FCM's message to the app's
     * messaging service (as FCM's delivery intent); the notification it shows is printed.
     */
    static void pushReceive(ExampleGame game, String input) {
        // The wait goes on a new thread because awaitNotification sleeps for up to ten seconds,
        // which would otherwise hold the caller.
        game.startService(delivery(game, NXPBaseFcmMessagingService.class, input));
        new Thread(() -> {
            Notification n = awaitNotification(game);
            game.done("notification", n == null ? "none shown" : shown(n));
        }).start();
    }

    /** FCM's delivery intent of a push (input: title,body[,meta JSON][;extension JSON]) to the messaging service given. */
    private static Intent delivery(ExampleGame game, Class<?> service, String input) {
        // Limits keep JSON intact: limit 2 keeps every later semicolon inside the extension, and
        // limit 3 keeps commas inside meta. For example, Hi,Yo,{"a":1,"b":2};{"x":1} gives the
        // title Hi, the body Yo, the meta {"a":1,"b":2} and the extension {"x":1}.
        String[] withExtension = input.split(";", 2);
        String[] parts = withExtension[0].split(",", 3);
        // The message id takes the current time so repeated deliveries carry different ids. Meta
        // defaults to {"force":true} when the input has none, and the extension stays null when no
        // semicolon was given.
        return new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .setClass(game, service)
                .putExtra("google.message_id", "m-" + System.currentTimeMillis())
                .putExtra("senderNPSN", "0")
                .putExtra("pushId", "example-push")
                .putExtra("title", parts[0])
                .putExtra("body", parts.length > 1 ? parts[1] : "")
                .putExtra("meta", parts.length > 2 ? parts[2] : "{\"force\":true}")
                .putExtra("extension", withExtension.length > 1 ? withExtension[1] : null);
    }

    /** Waits (up to ten seconds, on the caller's thread) for a notification the app shows; null if none. */
    private static Notification awaitNotification(ExampleGame game) {
        NotificationManager manager = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        // There are 100 polls of 100 ms, so about ten seconds. The first active notification that
        // is not a group summary is returned, whichever push posted it, so a bundle's summary is
        // never taken for the push itself.
        for (int i = 0; i < 100; i++) {
            for (StatusBarNotification posted : manager.getActiveNotifications()) {
                if ((posted.getNotification().flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                    return posted.getNotification();
                }
            }
            pause(100);
        }
        return null;
    }

    /** A notification's title, text and action buttons. */
    private static Map<String, Object> shown(Notification n) {
        Map<String, Object> shown = new LinkedHashMap<>();
        // String.valueOf turns a missing title or text into the string "null" rather than failing.
        shown.put("title", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TITLE)));
        shown.put("text", String.valueOf(n.extras.getCharSequence(NotificationCompat.EXTRA_TEXT)));
        List<String> actions = new ArrayList<>();
        // actions is null for a notification without buttons, and the list then stays empty.
        if (n.actions != null) {
            for (Notification.Action action : n.actions) {
                actions.add(String.valueOf(action.title));
            }
        }
        shown.put("actions", actions);
        return shown;
    }

    /** input: ad=on|off,night=on|off,<game policy key>=on|off,... changes the settings, then reads them back. */
    static void pushSetting(ExampleGame game, NPAccount account, String input) {
        // The current settings are read and printed first. The new policies come only from the
        // input and are not merged with what was read.
        account.getPushPolicy(current -> {
            game.print("push settings", current);
            NXPPushPolicies policies = new NXPPushPolicies();
            for (String item : input.split(",")) {
                String[] pair = item.trim().split("=");
                // An item counts as on only when its value is exactly "on", so ad=off, ad=ON or a
                // bare ad all turn it off. For example, ad=on,night=off,event=on enables ads,
                // disables night pushes and adds a game policy named event, turned on.
                boolean on = pair.length > 1 && pair[1].equals("on");
                if (pair[0].equals("ad")) {
                    policies.setEnableAdPolicy(on);
                } else if (pair[0].equals("night")) {
                    policies.setEnableNightPolicy(on);
                } else if (!pair[0].isEmpty()) {
                    policies.putGamePolicy(new NXPPushPolicy(pair[0], on, pair[0]));
                }
            }
            // setPushPolicy runs only inside the read callback, and the read-back only inside the
            // change callback, so the three calls never overlap.
            account.setPushPolicy(policies, changed -> {
                game.print("changed", changed);
                account.getPushPolicy(after -> game.done("push settings now", after));
            });
        });
    }

    /** input: id,title,message,seconds from now. Schedules a local push and prints what is stored. */
    static void localPush(ExampleGame game, NPAccount account, String input) {
        // The id is required and must parse as an integer; the title and message default to empty.
        // The seconds default to 5, so 7,Hi,Back,30 schedules id 7 thirty seconds out, and 7 alone
        // schedules it five seconds out.
        String[] parts = input.split(",");
        NPNotificationData data = localPushData(Integer.parseInt(parts[0].trim()), parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
        data.time.sec = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 5;
        account.dispatchLocalPush(data);
        new Thread(() -> {   // the local push service stores it on its own thread
            NPNotificationData stored = null;
            // Polls by notificationID for up to about ten seconds; the loop stops as soon as the
            // entry appears.
            for (int i = 0; i < 100 && stored == null; i++) {
                stored = ToyLocalPushService.getLocalNotifications(game).get(data.notificationID);
                pause(100);
            }
            game.done("local push scheduled", stored == null ? "none stored" : stored);
        }).start();
    }

    /** A local push after a span from now (pushType 1), the span still zero. */
    private static NPNotificationData localPushData(int id, String title, String message) {
        // Every Time field starts at zero and the meta is an empty JSON object; callers set the
        // span they want before dispatching.
        NPNotificationData data = new NPNotificationData();
        data.notificationID = id;
        data.title = title;
        data.message = message;
        data.meta = "{}";
        data.pushType = 1;
        data.time = new NPNotificationData.Time();
        return data;
    }

    /**
     * input: ids to schedule;id to cancel;ids to cancel (e.g. 11,12,13,14;12;13,14). Schedules the
     * list (NPAccount.dispatchLocalPushList: one every ten minutes), cancels one, then the list,
     * then all; after each, prints what stays stored (id: its time, or null once cancelled) and
     * which alarms stay set.
     */
    static void localPushCancel(ExampleGame game, NPAccount account, String input) {
        // Appending ";;" and splitting with limit -1 guarantees three entries even for short
        // input. For example, 11,12 gives steps "11,12", "" and "".
        String[] steps = (input + ";;").split(";", -1);
        List<NPNotificationData> list = new ArrayList<>();
        for (int id : ids(steps[0])) {
            NPNotificationData data = localPushData(id, "Local push " + id, "Come back");
            // Spans grow by ten minutes per position, so ids 11,12,13 get 10, 20 and 30 minutes.
            data.time.minute = 10 * (list.size() + 1);
            list.add(data);
        }
        // The steps run in order on a worker thread, because each one sleeps while its library
        // call runs on the main thread.
        new Thread(() -> {
            localPushStep(game, "dispatchLocalPushList", () -> account.dispatchLocalPushList(list));
            localPushStep(game, "cancelLocalPush " + steps[1].trim(), () -> account.cancelLocalPush(Integer.parseInt(steps[1].trim())));
            localPushStep(game, "cancelLocalPushList " + steps[2].trim(), () -> account.cancelLocalPushList(ids(steps[2])));
            localPushStep(game, "cancelAllLocalPush", account::cancelAllLocalPush);
            game.done();
        }).start();
    }

    private static int[] ids(String list) {
        // Trims each id and drops blanks, so " 13, 14," gives [13, 14]; any other text throws
        // NumberFormatException.
        return java.util.Arrays.stream(list.split(",")).map(String::trim).filter(id -> !id.isEmpty()).mapToInt(Integer::parseInt).toArray();
    }

    /** Runs the call on the main thread, waits (up to ten seconds) until the stored pushes change, prints them and the alarms set. */
    private static void localPushStep(ExampleGame game, String step, Runnable call) {
        // Change is detected by comparing printed snapshots of the stored times and the alarms. A
        // call that changes neither waits the full ten seconds before printing.
        String before = String.valueOf(localPushes(game));
        game.runOnUiThread(call);
        for (int i = 0; i < 100 && before.equals(String.valueOf(localPushes(game))); i++) {
            pause(100);
        }
        pause(200);   // the rest of a list
        game.print(step, localPushes(game));
    }

    /** The local pushes stored (id: when, or null once cancelled) and the ids whose alarm is set. */
    private static Map<String, Object> localPushes(ExampleGame game) {
        // The TreeMap sorts ids as strings, so 100 prints before 11.
        Map<String, Object> stored = new java.util.TreeMap<>();
        List<Integer> alarms = new ArrayList<>();
        android.util.SparseArray<NPNotificationData> all = ToyLocalPushService.getLocalNotifications(game);
        for (int i = 0; i < all.size(); i++) {
            NPNotificationData.Time t = all.valueAt(i).time;
            stored.put(String.valueOf(all.keyAt(i)), t == null ? null
                    : String.format("%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour, t.minute, t.sec));
            // An equal intent (the NPNotification class, with the id as action) and FLAG_NO_CREATE
            // only look up an existing broadcast with request code 0. The lookup gives null when
            // none is registered and never creates one.
            Intent alarm = new Intent(game, NPNotification.class).setAction(String.valueOf(all.keyAt(i)));
            if (PendingIntent.getBroadcast(game, 0, alarm, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
                alarms.add(all.keyAt(i));
            }
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("stored", stored);
        state.put("alarms set", alarms);
        return state;
    }

    /**
     * input: as push_receive. The push is shown; the player taps it: the host sends its content
     * intent, which opens the game, and the game hands the intent to NPAccount.onNewIntent (as
     * its onNewIntent does), which acknowledges the click on the push server; then the player
     * presses each action button: prints what the host started (activities, the button receiver's
     * job, which the host runs) and, last, what the push server heard.
     */
    static void pushClick(ExampleGame game, NPAccount account, String input) {
        // Same delivery as pushReceive, but the notification's intents are then fired.
        game.startService(delivery(game, NXPBaseFcmMessagingService.class, input));
        new Thread(() -> {
            try {
                Notification n = awaitNotification(game);
                if (n == null) {
                    game.done("notification", "none shown");
                    return;
                }
                game.print("notification", shown(n));
                // Passing a null account drains activities started earlier without handing them to
                // onNewIntent, so the next listing holds only what the tap started.
                onMain(game, () -> started(game, null));   // what was started before
                n.contentIntent.send();
                // started runs through onMain because it hands the intent to
                // NPAccount.onNewIntent, which belongs on the main thread where the game runs.
                game.print("tap opened", onMain(game, () -> started(game, account)));
                for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions) {
                    action.actionIntent.send();
                    pause(300);   // the button receiver's broadcast
                    // After each button, both the activities started and the jobs scheduled are
                    // collected, and runJobs executes those jobs.
                    game.print("button " + action.title, onMain(game, () -> {
                        List<Object> started = started(game, account);
                        started.addAll(runJobs(game));
                        return started;
                    }));
                }
                pause(1000);   // the requests on their way
                JsonObject heard = pushServer(game);
                List<String> logs = new ArrayList<>();
                // Each log is printed as the JSON text of its TOY_PushLog member; the server's
                // answer must contain the logs and events members.
                heard.getAsJsonArray("logs").forEach(log -> logs.add(log.getAsJsonObject().get("TOY_PushLog").toString()));
                game.print("push logs", logs);
                game.done("push server heard", heard.get("events").toString());
            } catch (Exception e) {
                game.done("push_click", e.toString());
            }
        }).start();
    }

    /** Runs the step on the main thread (where the host and the game run) and waits for what it returns. */
    private static <T> T onMain(ExampleGame game, java.util.concurrent.Callable<T> step) throws Exception {
        // FutureTask carries the result or the exception back from the main thread. get throws
        // ExecutionException for a failing step and TimeoutException after twenty seconds.
        java.util.concurrent.FutureTask<T> task = new java.util.concurrent.FutureTask<>(step);
        game.runOnUiThread(task);
        return task.get(20, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * The activities the host started since it was last asked (the host, Robolectric here, keeps
     * the intents): each as its action, data, class and click data; one that opens the game is
     * handed to NPAccount.onNewIntent, as the game's onNewIntent does.
     */
    private static List<Object> started(ExampleGame game, NPAccount account) throws Exception {
        Object host = host(game);
        List<Object> opened = new ArrayList<>();
        Intent next;
        // getNextStartedActivity removes each intent it returns, so the loop empties the host's
        // record.
        while ((next = (Intent) host.getClass().getMethod("getNextStartedActivity").invoke(host)) != null) {
            Map<String, Object> intent = new LinkedHashMap<>();
            intent.put("action", next.getAction());
            intent.put("data", next.getDataString());
            intent.put("class", next.getComponent() == null ? null : next.getComponent().getShortClassName());
            // Click information is null for intents that carry none, and the click entry is then
            // left out.
            Bundle click = NXPNotificationIntentBuilder.getClickInformation(next);
            if (click != null) {
                Map<String, Object> clickData = new java.util.TreeMap<>();
                for (String key : click.keySet()) {
                    clickData.put(key, click.get(key));
                }
                intent.put("click", clickData);
            }
            opened.add(intent);
            // Only intents aimed at ExampleGame, and only when an account is given, go to
            // onNewIntent.
            if (account != null && next.getComponent() != null && next.getComponent().getClassName().equals(ExampleGame.class.getName())) {
                account.onNewIntent(next);
            }
        }
        java.util.Collections.reverse(opened);   // the host hands the last started first
        return opened;
    }

    /** The host's (Robolectric's) own record of the object: what it keeps of the app's calls. */
    private static Object host(Object of) throws Exception {
        // Shadow.extract is looked up by name, so this throws when Robolectric is not on the
        // classpath.
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, of);
    }

    /** The host runs the jobs the app scheduled (the button receiver's) on their job service; returns each job's button. */
    private static List<Object> runJobs(ExampleGame game) throws Exception {
        JobScheduler scheduler = (JobScheduler) game.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<Object> ran = new ArrayList<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Each job is cancelled before it is run, so a later call does not run it again.
            scheduler.cancel(job.getId());
            JobService service = (JobService) Class.forName("org.robolectric.Robolectric").getMethod("setupService", Class.class)
                    .invoke(null, Class.forName(job.getService().getClassName()));
            // onStartJob is called directly on a service built by Robolectric.setupService, with
            // parameters carrying the job's id and extras.
            service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, true, false, false, null, null, null));
            // Expects a BUTTON_INFO extra holding JSON with name and actionInfo; anything else
            // throws, and pushClick then ends with that exception.
            JsonObject button = JsonParser.parseString(job.getExtras().getString("BUTTON_INFO")).getAsJsonObject();
            ran.add(job.getService().getShortClassName() + " ran " + button.get("name").getAsString() + ": " + button.get("actionInfo"));
        }
        return ran;
    }

    /** What the push server heard (the operator's console of the stand-in): tokens, events. */
    private static JsonObject pushServer(ExampleGame game) throws Exception {
        // A GET on the base URL from EXTRA_SERVER. pushClick reads logs and events from the
        // answer, and pushTokenRenew reads tokens.
        HttpURLConnection c = (HttpURLConnection) new URL(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/standin/push").openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Gets the push token, drops it (NPFcmUtil.deleteInstanceId, a static call the game or its
     * engine makes), then gets it again once Firebase has handed the new one to the messaging
     * service; prints both and whether the push server has the new one registered.
     */
    static void pushTokenRenew(ExampleGame game, NPAccount account) {
        // The polling gets its own thread because it sleeps and calls onMain, which waits for the
        // main thread and so cannot run on it.
        account.getPushToken(token -> new Thread(() -> {
            try {
                game.print("push token", token);
                NPFcmUtil.deleteInstanceId();
                game.print("deleteInstanceId", "called");
                String renewed = token;
                // Polls until a token differs from the first one, up to 100 rounds of 100 ms plus
                // a main-thread call each.
                for (int i = 0; i < 100 && renewed.equals(token); i++) {
                    pause(100);
                    java.util.concurrent.atomic.AtomicReference<String> now = new java.util.concurrent.atomic.AtomicReference<>();
                    onMain(game, () -> { account.getPushToken(now::set); return null; });
                    // If the token callback has not run by the time onMain returns, now stays null
                    // and the round counts as unchanged.
                    renewed = now.get() == null ? token : now.get();
                }
                game.print("push token now", renewed);
                pause(1000);   // its registration on its way
                // JsonArray.contains compares by equals, so this is true only when the tokens
                // array holds exactly the renewed string.
                game.done("registered with the push server", pushServer(game).getAsJsonArray("tokens").contains(new com.google.gson.JsonPrimitive(renewed)));
            } catch (Exception e) {
                game.done("push_token.renew", e.toString());
            }
        }).start());
    }

    /** input: on,off,... what the user sets for the game's notifications in the device's settings; prints the status after each. */
    static void pushStatus(ExampleGame game, NPAccount account, String input) {
        List<Object> statuses = new ArrayList<>();
        try {
            // The notification manager's Robolectric shadow stands for the device's settings
            // screen.
            Object settings = host(game.getSystemService(Context.NOTIFICATION_SERVICE));
            for (String setting : input.split(",")) {
                settings.getClass().getMethod("setNotificationsEnabled", boolean.class).invoke(settings, setting.trim().equals("on"));
                // game.done is called right after the loop, so a status appears only if its
                // callback has already run by then. Each entry pairs the setting with its status,
                // for example "off: " followed by the status.
                account.getDeviceNotificationStatus(status -> statuses.add(setting.trim() + ": " + status));
            }
            game.done("device notification status", statuses);
        } catch (Exception e) {
            game.done("push_status", e.toString());
        }
    }

    /** The bridges the engine made, kept while the job runs (a bridge let go tells the engine Finalize). */
    private static final List<Object> bridges = new ArrayList<>();

    /**
     * input: a push title,body[,meta JSON]. Does what the engine does: makes the JNI bridges
     * (each with its own native pointer, 1 to 7) and hands them to the calls they answer:
     * initialize, a guest sign-in, the push token, the batch notice (closed), the today page of
     * group 3 (closed), the banners of group 1 (each closed) and the plate of group 1 (closed);
     * then turns on the Unreal push forwarding, the Unity player is up, and a push comes while the
     * game is in front (to the engine build's messaging service). After each, prints what the
     * engine stand-in got (shape|pointer|number|text|text) and, last, what the Unity player got.
     */
    static void engine(ExampleGame game, NPAccount account, String input) {
        // The bridge classes are registered with EngineHost before any of them is made.
        EngineHost.attach(NXPToyInitializeListenerJNISupport.class, NXPListenerJNISupport.class, NXPPushTokenListenerJNISupport.class,
                NPCloseListenerJNISupport.class, NXPTodayListenerJNISupport.class, NXPBannerListenerJNISupport.class,
                NXPPlateListenerJNISupport.class, NXPUnreal.class);
        new Thread(() -> {
            try {
                // Each bridge's pointer is its step number, 1 to 7, so every call EngineHost
                // records can be matched to its step.
                engineStep(game, "initialize", () -> account.initialize(game, bridge(new NXPToyInitializeListenerJNISupport(1))));
                engineStep(game, "loginWithType", () -> account.loginWithType(game, NPAccount.LoginTypeGuest, bridge(new NXPListenerJNISupport(2, 1))));
                engineStep(game, "getPushToken", () -> account.getPushToken(bridge(new NXPPushTokenListenerJNISupport(3))));
                engineStep(game, "showBatchNotice", () -> {
                    account.showBatchNotice(game, bridge(new NPCloseListenerJNISupport(4)));
                    // Once a screen is on top it is closed, which makes the close listener answer
                    // the bridge.
                    ExampleScreens.when(() -> ExampleScreens.top(game) != null, () -> ExampleScreens.close(game));
                });
                engineStep(game, "showToday", () -> {
                    account.showToday(game, 3, true, bridge(new NXPTodayListenerJNISupport(5)));
                    ExampleScreens.when(() -> ExampleScreens.top(game) != null, () -> ExampleScreens.close(game));
                });
                engineStep(game, "showBanner", () -> {
                    account.showBanner(game, 1, bridge(new NXPBannerListenerJNISupport(6)));
                    ExampleScreens.closeEachBanner(game, 1);
                });
                engineStep(game, "showPlate", () -> {
                    account.showPlate(game, 1, null, bridge(new NXPPlateListenerJNISupport(7, 1)));
                    ExampleScreens.when(() -> ExampleScreens.top(game) != null, () -> ExampleScreens.close(game));
                });
                engineStep(game, "push in front", () -> {
                    // Order matters: forwarding is turned on and currentActivity is set before
                    // delivery, so the push arrives while the game is in front.
                    NXPUnreal.setEnableReceivePushNotificationForForeground(true);
                    UnityPlayer.currentActivity = game;
                    game.startService(delivery(game, NXPFcmMessagingService.class, input));
                });
                List<String> unity = new ArrayList<>();
                // Each message the Unity player got is printed as its fields joined by "|".
                for (String[] message : UnityPlayer.sentMessages) {
                    unity.add(String.join("|", message));
                }
                game.done("Unity player got", unity);
            } catch (Exception e) {
                game.done("engine", e.toString());
            } finally {
                // Runs even when a step throws, so later jobs never see the game as Unity's
                // current activity.
                UnityPlayer.currentActivity = null;
            }
        }).start();
    }

    /**
     * Adds the object to the static bridges list, which keeps it reachable while the class is
     * loaded. It returns the object unchanged so a constructor can be wrapped inline.
     */
    private static <T> T bridge(T bridge) {
        bridges.add(bridge);
        return bridge;
    }

    /** Runs the call on the main thread and waits (up to twenty seconds) until the engine gets calls; prints them. */
    private static void engineStep(ExampleGame game, String step, Runnable call) {
        // Waits up to 200 polls of 100 ms for the first new call, then 300 ms more. It prints
        // every call from index before onward, or an empty list after twenty seconds when none
        // came.
        int before = EngineHost.callCount();
        game.runOnUiThread(call);
        for (int i = 0; i < 200 && EngineHost.callCount() == before; i++) {
            pause(100);
        }
        pause(300);   // calls that come with it
        List<String> got = new ArrayList<>();
        for (int i = before; i < EngineHost.callCount(); i++) {
            got.add(EngineHost.call(i));
        }
        game.print("engine got (" + step + ")", got);
    }

    /** Waits on the calling thread (the host's clock, SystemClock, does not move by itself here). */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, so a caller can still see the interruption; the pause
            // then ends early.
            Thread.currentThread().interrupt();
        }
    }
}
