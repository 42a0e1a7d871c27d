/*
 * Runs the analytics jobs of the example game. Each job splits its comma-separated input and calls
 * initializeNXLog on the account so the game log is ready. It then makes the game log's calls on
 * the calling thread and hands later a condition and a supplier of the final result. later polls
 * that condition on a daemon thread for up to 30 seconds and posts the final step back through
 * game.runOnUiThread, where game.done marks the job finished. The log jobs read the SDK's
 * CompletedCount through sent before they queue anything, and wait for it to rise by the number of
 * sends they expect.
 */
package com.callalin.example;

import com.callalin.nexonanalyticssdk.NexonAnalytics;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.sensorevent.NxSensorInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.stats.NXLog;

/**
 * The analytics jobs in the example game: the game log (NXLog) and the analytics SDK under it. A job
 * makes the game's calls on the main thread, then waits on a thread of its own for what the SDK
 * does in the background (time sync, sending) and prints its last step on the main thread.
 */
final class ExampleAnalytics {
    /**
     * Only static jobs live here, so the class is never instantiated.
     */
    private ExampleAnalytics() {
    }

    /** input "accountNo,sessionId": starts the analytics with the game's user; prints its common fields once the time is synced. */
    static void analytics(ExampleGame game, NPAccount account, String input) {
        // The limit of 2 keeps any further commas inside the session id. With no comma, user has
        // one element and the session id passed on is null, e.g. "42" gives account number 42 and
        // no session.
        String[] user = input.split(",", 2);
        account.initializeNXLog();
        NXLog.getInstance().setUserInfo(user[0], user.length > 1 ? user[1] : null);
        // The wait needs two things: the state manager at STATE_RUNNING, and the common field
        // accountno equal to the account number just set. The printed fields are therefore read
        // only after setUserInfo has reached the common fields.
        later(game, "analytics", () -> NxStateManager.getInstance().getCurrentState() == NxStateManager.STATE_RUNNING
                && user[0].equals(NXLog.getInstance().getCommonField("accountno")), () -> {
            // LinkedHashMap keeps the insertion order below, so the printed JSON lists state first
            // and then the six fields in this order.
            Map<String, Object> fields = new LinkedHashMap<>();
            fields.put("state", NxStateManager.getInstance().getCurrentStateToString());
            for (String key : new String[]{"serviceid", "accountno", "sessionid", "mid", "timesync", "appplayertype"}) {
                fields.put(key, NXLog.getInstance().getCommonField(key));
            }
            return fields;
        });
    }

    /** input "type,count": writes count logs of the type; prints the sender's counts once they are sent. */
    static void logs(ExampleGame game, NPAccount account, String input) {
        String[] args = input.split(",", 2);
        // The input needs a second part that parses as an int. "login,3" gives count 3, while an
        // input without a comma throws ArrayIndexOutOfBoundsException before any log is queued.
        int count = Integer.parseInt(args[1].trim());
        account.initializeNXLog();
        // The count is read before the enqueues, so sends finished earlier don't count toward this
        // job. The wait compares only the rise since this point with count.
        long sentBefore = sent();
        for (int i = 1; i <= count; i++) {
            game.print("enqueueLog " + i, NXLog.getInstance().enqueueLog(args[0], "{\"n\":" + i + "}"));
        }
        // The sender is restarted only after every log of the loop is queued.
        NXLog.getInstance().restartLogSender();
        // With count 0 the condition holds at once, and the sender's counts print after the first
        // check.
        later(game, "sent", () -> sent() - sentBefore >= count, () -> NexonAnalytics.getInstance().getSDKResult_TEST());
    }

    /** input "type,json": the game log's calls with that log; prints what each answered, then the sender's counts. */
    static void nxlog(ExampleGame game, NPAccount account, String input) {
        // The input splits into type and JSON at the first comma only, because the JSON itself may
        // hold commas. An input without a comma has no args[1] and throws.
        String[] args = input.split(",", 2);
        account.initializeNXLog();
        long sentBefore = sent();
        Map<String, Object> answers = new LinkedHashMap<>();
        // Each answer is stored under the name of its call, so one print shows them all in call
        // order.
        answers.put("sendNXLog", NXLog.getInstance().sendNXLog(args[0], args[1]));
        answers.put("enqueueLogOnlyOnce", NXLog.getInstance().enqueueLogOnlyOnce(args[0], args[1]));
        answers.put("sendFunnel", NXLog.getInstance().sendFunnel(args[0], args[1]));
        answers.put("sendDevLog", NXLog.getInstance().sendDevLog(NexonAnalytics.DevLogLevel.ERROR, args[1]));
        answers.put("enqueueErrorLog", NXLog.getInstance().enqueueErrorLog(500, args[0]));
        answers.put("setExtraCommonField", NXLog.getInstance().setExtraCommonField("example", args[0]));
        game.print("nxlog", answers);
        NXLog.getInstance().restartLogSender();
        // The wait asks for three more completed sends than before the calls, whatever the six
        // calls queue.
        later(game, "sent", () -> sent() - sentBefore >= 3, () -> NexonAnalytics.getInstance().getSDKResult_TEST());
    }

    /**
     * input "accountNo,userKey=value,fieldKey=value,devLevel": the user's extra info, an extra
     * common field (removed after one log), a dev log at the level before and after the game sets
     * the dev log level to it; prints the answers, then the header fields and the sender's counts.
     */
    static void nxlogMore(ExampleGame game, NPAccount account, String input) {
        // There is no limit here, so the input must have at least four comma-separated parts, e.g.
        // "42,vip=gold,event=spring,5" gives user vip=gold, field event=spring and level 5. A
        // value that holds a comma would shift every later part.
        String[] args = input.split(",");
        String[] user = args[1].split("=", 2);
        String[] field = args[2].split("=", 2);
        // A level that isn't an int throws NumberFormatException before the game log is touched.
        int level = Integer.parseInt(args[3].trim());
        account.initializeNXLog();
        long sentBefore = sent();
        NXLog log = NXLog.getInstance();
        log.setUserInfo(args[0], null);
        Map<String, Object> answers = new LinkedHashMap<>();
        answers.put("setUserExtraInfo", log.setUserExtraInfo(user[0], user[1]));
        answers.put("setExtraCommonField", log.setExtraCommonField(field[0], field[1]));
        // The same dev log is sent before and after setNexonAnalyticsDevLogLevel, so the two
        // answers side by side show what setting the level changed.
        answers.put("sendDevLog before", log.sendDevLog(level, "dev log at level " + level));
        answers.put("setNexonAnalyticsDevLogLevel", log.setNexonAnalyticsDevLogLevel(level));
        answers.put("sendDevLog", log.sendDevLog(level, "dev log at level " + level));
        // This plain log is sent while the extra common field is still set, since
        // removeExtraCommonField comes only after it.
        answers.put("sendNXLog", log.sendNXLog("TOY_Extra", "{\"extra\":true}"));
        answers.put("removeExtraCommonField", log.removeExtraCommonField(field[0]));
        game.print("nxlog", answers);
        log.restartLogSender();
        // The wait needs three things: at least two more completed sends, the extra field gone
        // from the common fields, and the user's extra info readable among them.
        later(game, "sent", () -> sent() - sentBefore >= 2 && log.getCommonField(field[0]) == null && log.getCommonField(user[0]) != null, () -> {
            Map<String, Object> result = new LinkedHashMap<>();
            result.put(user[0], log.getCommonField(user[0]));
            result.put(field[0], log.getCommonField(field[0]));
            // putAll runs after the two fields are put, so an SDK result key equal to either name
            // would overwrite it.
            result.putAll(NexonAnalytics.getInstance().getSDKResult_TEST());
            return result;
        });
    }

    /** input "stage,comment,key,value": stage, info-user and system snapshot logs; prints the answers, then the sender's counts. */
    static void events(ExampleGame game, NPAccount account, String input) {
        // The limit of 4 keeps any further commas in args[3]. args[0] must parse as an int stage,
        // e.g. "3,boss,tier,gold" gives stage 3 and info user tier=gold.
        String[] args = input.split(",", 4);
        account.initializeNXLog();
        long sentBefore = sent();
        Map<String, Object> answers = new LinkedHashMap<>();
        answers.put("enqueueStageLog", NXLog.getInstance().enqueueStageLog(Integer.parseInt(args[0].trim()), args[1]));
        answers.put("assignInfoUser", NXLog.getInstance().assignInfoUser(args[2], args[3]));
        answers.put("setCurrentGameState", NXLog.getInstance().setCurrentGameState(args[1]));
        // The info-user value is reused as the system info log's payload.
        answers.put("enqueueSystemInfoLog", NXLog.getInstance().enqueueSystemInfoLog(args[3]));
        // This is only read, not changed: it reports whether sensor collection is on.
        answers.put("sensorCollection", NxSensorInfo.getInstance().isSensorCollectionOn());
        game.print("events", answers);
        NXLog.getInstance().restartLogSender();
        later(game, "sent", () -> sent() - sentBefore >= 2, () -> NexonAnalytics.getInstance().getSDKResult_TEST());
    }

    private static long sent() {
        // The value is cast to Long, so the SDK result must hold a Long under CompletedCount.
        // Every call takes a fresh result, which is what lets the wait conditions see the count
        // rise.
        return (Long) NexonAnalytics.getInstance().getSDKResult_TEST().get("CompletedCount");
    }

    /** Waits up to 30 seconds off the main thread, then prints the step on the main thread and ends the job. */
    private static void later(ExampleGame game, String step, BooleanSupplier condition, Supplier<Object> result) {
        Thread wait = new Thread(() -> {
            // The deadline is wall-clock time, 30 seconds from the start of the thread.
            long end = System.currentTimeMillis() + 30_000;
            // The condition is checked every 50 ms until it holds or the deadline passes. An
            // interrupt during the sleep ends the thread.
            while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
            // The condition is evaluated once more after the loop, so a condition met right at the
            // deadline still counts. On timeout, the result supplier is never called.
            boolean met = condition.getAsBoolean();
            // The result is built inside the runnable handed to runOnUiThread, so the SDK is read
            // on the UI thread. game.done then prints the step and sets the volatile done flag.
            game.runOnUiThread(() -> game.done(step, met ? result.get() : "no answer within 30 seconds"));
        }, "example " + step);
        // The thread is a daemon, so a pending wait does not keep the process alive.
        wait.setDaemon(true);
        wait.start();
    }
}
