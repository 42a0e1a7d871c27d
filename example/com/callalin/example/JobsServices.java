/*
 * Drives the game's service jobs against the account SDK. Each public method reads a
 * comma-separated input, using a fixed default when it is empty, and usually signs in as a guest
 * first. It then chains SDK callbacks, printing each answer with game.print and ending with
 * game.done. Jobs that need the operator console post JSON through operator on a background
 * thread, then return to the main looper before calling the SDK. Screens and popups the SDK opens
 * are found by polling through ExampleScreens.when and answered with a back press or a button
 * click, so the waiter is registered right after the call that opens them.
 */
package com.callalin.example;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.adjust.sdk.Adjust;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kr.co.callalin.mdev.android.util.NXPDisposalUtil;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.crashlytics.NXPCrashlytics;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eventkeys.NXPEventKeys;
import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxEventSet;
import kr.co.callalin.npaccount.mailbox.NXPMailboxInitialInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSortType;
import kr.co.callalin.npaccount.mailbox.NXPMailboxType;
import kr.co.callalin.npaccount.mailbox.result.NXToyMail;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.policy.NXPPolicyManager;
import kr.co.callalin.npaccount.stats.NXLog;

/**
 * The service jobs in the example game, as the game calls them: policies (and the screen a policy
 * leads to), events (eve), the settings plate, a ban as the start meets it, event keys, crash
 * reports, the mailbox and the SDK reset.
 */
final class JobsServices {
    private JobsServices() {
    }

    /** Signs in as a guest, prints it, then runs the job. */
    private static void asGuest(ExampleGame game, NPAccount account, Runnable job) {
        // The job runs only inside the sign-in callback, so every chained call sees the guest
        // session; it runs whatever the guest result is.
        account.loginWithType(game, NPAccount.LoginTypeGuest, guest -> {
            game.print("guest", guest);
            job.run();
        });
    }

    /** input: type,code,key=value,... gets the policies of the type, validates the code with the data, gets them again. */
    static void policy(ExampleGame game, NPAccount account, String input) {
        // a[0] is the policy type and a[1] the numeric code, and every later field must contain
        // '='. The default gives type terms, code 2505, and data holding method=put and a phone
        // entry.
        String[] a = (input.isEmpty() ? "terms,2505,method=put,phone=01012345678" : input).split(",");
        Map<String, Object> data = new HashMap<>();
        // Splitting with limit 2 keeps any further '=' inside the value; values stay Strings here,
        // unlike eventKeys, which turns numbers into Integer or Double.
        for (int i = 2; i < a.length; i++) data.put(a[i].split("=", 2)[0].trim(), a[i].split("=", 2)[1].trim());
        // The same type is read before and after validation, so the two printouts show what
        // validatePolicy changed; only the final read ends the job.
        asGuest(game, account, () -> account.getPolicy(a[0].trim(), before -> {
            game.print("getPolicy", before);
            // parseInt runs inside the callback, so a non-numeric code field throws there, after
            // the first read has been printed.
            account.validatePolicy(Integer.parseInt(a[1].trim()), data, validated -> {
                game.print("validatePolicy", validated);
                account.getPolicy(a[0].trim(), after -> game.done("getPolicy", after));
            });
        }));
    }

    /**
     * input: none; "agree" agrees to the phone number policy (2505) first; "on"/"off" turns the ad
     * messages on or off (the player confirms the phone number notice and grants the permission);
     * a number after it is the device's SIM number. Then prints the ad message setting and what
     * the servers hold.
     */
    static void adMessagePolicy(ExampleGame game, NPAccount account, String input) {
        // Only the first field picks the action; everything after the first comma is the SIM
        // number, so "on,123" turns ads on with SIM number 123.
        String what = input.split(",")[0].trim();
        if (input.contains(",")) JobsSwitches.simNumber(game, input.substring(input.indexOf(',') + 1).trim());
        Map<String, Object> data = new HashMap<>();
        data.put("method", "put");
        // Every branch ends here: the ad message setting is printed, then JobsSwitches.held is
        // given game::done as the step that ends the job.
        Runnable get = () -> account.getAdMessagePolicy(r -> { game.print("getAdMessagePolicy", r); JobsSwitches.held(game, game::done); });
        asGuest(game, account, () -> {
            if (what.equals("agree")) {
                // Agreeing opens no screen, so no waiter is registered in this branch.
                account.validatePolicy(2505, data, agreed -> { game.print("validatePolicy", agreed); get.run(); });
            } else if (what.equals("on") || what.equals("off")) {
                // The waiter is registered straight after this call, so the notice can be
                // confirmed and the permission result delivered while the SDK waits.
                account.setAdMessagePolicy(game, what.equals("on"), set -> { game.print("setAdMessagePolicy", set); get.run(); });
                ExampleScreens.when(() -> ExampleScreens.inWindows(R.id.permissionConfirmButton) != null, () -> {
                    // The message is read before the click, while the notice is still in a window.
                    game.print("notice", ((android.widget.TextView) ExampleScreens.inWindows(R.id.permissionConfirmMessage)).getText());
                    ExampleScreens.inWindows(R.id.permissionConfirmButton).performClick();
                    // Stands in for the system permission prompt: the game's own callback receives
                    // a granted READ_PHONE_NUMBERS with request code 10001, and no real dialog
                    // appears.
                    game.onRequestPermissionsResult(10001, new String[]{android.Manifest.permission.READ_PHONE_NUMBERS}, new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
                });
            } else {
                // Any other first field, including empty input, only reads the setting.
                get.run();
            }
        });
    }

    /** input: item,price,productId. The funds settlement policy leads to its screen, printed; the player backs out of it. */
    static void fundsSettlement(ExampleGame game, NPAccount account, String input) {
        // All three fields are required, in the order item, price, productId; fewer than three
        // throw when a[2] is read.
        String[] a = (input.isEmpty() ? "gem,1000,p1" : input).split(",");
        asGuest(game, account, () -> {
            account.showFundsSettlement(game, a[0].trim(), a[1].trim(), a[2].trim(), r -> game.done("showFundsSettlement", r));
            // Registered after the show call, so ExampleScreens.top is polled only once the SDK
            // has been asked for the screen.
            backOutOfScreen(game);
        });
    }

    /** input: placement,character. The placement and one named off..., the red dots, then the event dialog, which the player backs out of. */
    static void eve(ExampleGame game, NPAccount account, String input) {
        String[] a = (input.isEmpty() ? "p1,c1" : input).split(",");
        // character defaults to c1 when only a placement is given; with "p1" the placements asked
        // about are p1 and offp1.
        String placement = a[0].trim(), character = a.length > 1 ? a[1].trim() : "c1";
        asGuest(game, account, () -> account.getVisibleEvePlacements(Arrays.asList(placement, "off" + placement), visible -> {
            game.print("getVisibleEvePlacements", visible);
            account.registerEveRedDot(character, Arrays.asList(placement), redDot -> {
                // If the job has already ended when the red dot answer arrives, nothing is printed
                // or shown.
                if (game.done) return;
                game.print("registerEveRedDot", redDot);
                account.showEve(game, new NXPEveInfo.Builder(placement, character).build(), shown -> game.done("showEve", shown));
                backOutOfScreen(game);
            });
        }));
    }

    /** input: group. Shows the settings plate the server gives for the group, prints it; the player backs out. */
    static void plate(ExampleGame game, NPAccount account, String input) {
        // Empty input means group 1, and a non-numeric group throws before anything is shown. No
        // guest sign-in comes first, so the plate is asked for with whatever session the SDK
        // holds.
        account.showPlate(game, input.isEmpty() ? 1 : Integer.parseInt(input.trim()), null, r -> game.done("showPlate", r));
        backOutOfScreen(game);
    }

    /**
     * input: ban code (1204 banned, 1206 identity verification needed, 1207 blocked). Signs in as a
     * guest, the operator bans the user, the game starts again (initialise): the ban popup shows,
     * and the player answers it (confirm; cancel for identity verification).
     */
    static void ban(ExampleGame game, NPAccount account, String input) {
        // The code goes into the JSON unquoted, so any text given must be a valid JSON number.
        String code = input.isEmpty() ? "1204" : input.trim();
        // A new thread is needed because operator does blocking HTTP, which Android refuses on the
        // main thread.
        asGuest(game, account, () -> new Thread(() -> {
            // The guest's user id is read from the session singleton after sign-in and names the
            // user the console bans.
            String npsn = NXToySessionManager.getInstance().getSession().getUserId();
            operator(game, "/standin/ban", "{\"npsn\":\"" + npsn + "\",\"code\":" + code + "}");
            new Handler(Looper.getMainLooper()).post(() -> {
                // Initialising again makes the SDK meet the ban at start; the callback then prints
                // the user id the session holds and ends the job.
                account.initialize(game, init -> {
                    game.print("signed in", NXToySessionManager.getInstance().getSession().getUserId());
                    game.done("init", init);
                });
                // Code 1206 is answered with the negative button and every other code with the
                // positive one. The popup text and the button's label are printed before the
                // click.
                int button = code.equals("1206") ? R.id.alert_btn_negative : R.id.alert_btn_positive;
                ExampleScreens.when(() -> ExampleScreens.inWindows(button) != null, () -> {
                    game.print("popup", ((android.widget.TextView) ExampleScreens.inWindows(R.id.alert_text_contents)).getText() + " [" + ((android.widget.TextView) ExampleScreens.inWindows(button)).getText() + "]");
                    ExampleScreens.inWindows(button).performClick();
                });
            });
        }).start());
    }

    /** What the game's operator does on the stand-in server's console; returns the console's answer. */
    static String operator(ExampleGame game, String path, String json) {
        try {
            // The base is the EXTRA_SERVER extra of the intent that started the game, with path
            // appended, e.g. that server plus /standin/ban.
            HttpURLConnection c = (HttpURLConnection) new URL(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + path).openConnection();
            // With output enabled, HttpURLConnection sends the request as a POST once the body is
            // written.
            c.setDoOutput(true);
            // The stream is closed before the answer is read, which ends the request body.
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException for HTTP error statuses, so an error answer ends
            // in the exception below and is never returned.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Every failure becomes an unchecked IllegalStateException, so callers in lambdas need
            // no try. On a background thread it ends that thread, and the job never reaches done.
            throw new IllegalStateException(e);
        }
    }

    /** Once a screen is up: prints it, then the player presses the back key. */
    private static void backOutOfScreen(ExampleGame game) {
        ExampleScreens.when(() -> ExampleScreens.top(game) != null, () -> {
            // The dialog is fetched again here because the condition does not keep the value it
            // saw.
            DialogFragment screen = ExampleScreens.top(game);
            game.print("screen", ExampleScreens.showing(game));
            // This calls the dialog's own onBackPressed, not a key event, so only that dialog is
            // acted on; a cancelable Dialog is cancelled by it.
            screen.getDialog().onBackPressed();
        });
    }


    /** A number given as text becomes an Integer or a Double, as a game passes them; other text stays a String. */
    private static Object value(String text) {
        try {
            // Integer is tried first, so "3" stays an Integer, while "3.5" and "1e3" fall through
            // to Double. "5000000000" overflows int and becomes the Double 5.0E9.
            return Integer.valueOf(text);
        } catch (NumberFormatException notInt) {
            try {
                return Double.valueOf(text);
            } catch (NumberFormatException notNumber) {
                // Anything not numeric, such as "hard", is kept as text.
                return text;
            }
        }
    }

    /** What the Firebase Analytics and Adjust stand-ins received from the index given on: each event's key and parameters. */
    private static void printMarketingTools(ExampleGame game, int firebaseFrom, int adjustFrom) {
        // Only entries at or after the given indexes are reported, so events from earlier jobs in
        // the same run are left out. Callers take both sizes before their first event.
        List<Map<String, Object>> firebase = new ArrayList<>();
        List<FirebaseAnalytics.Event> logged = FirebaseAnalytics.getInstance(game).getLoggedEvents();
        for (FirebaseAnalytics.Event e : logged.subList(firebaseFrom, logged.size())) {
            Map<String, Object> event = new LinkedHashMap<>();
            event.put("name", e.name);
            // Keys are copied in sorted order through a TreeSet, so the printout does not depend
            // on the parameters' map order; the LinkedHashMap keeps name first.
            if (e.parameters != null) for (String key : new TreeSet<>(e.parameters.keySet())) event.put(key, e.parameters.get(key));
            firebase.add(event);
        }
        game.print("firebase", firebase);
        List<?> tracked = Adjust.getTrackedEvents();
        // The Adjust entries are printed as they are, only sliced from adjustFrom.
        game.print("adjust", tracked.subList(adjustFrom, tracked.size()));
    }

    /**
     * input: event title, then key=value parameters. Starts the event keys, tracks the event
     * (queued until the service's keys come), then prints the keys the service gave for it and
     * what each marketing tool received: Firebase Analytics, Adjust, and the NXLog log that the
     * log collector got.
     */
    static void eventKeys(ExampleGame game, NPAccount account, String input) {
        String[] a = (input.isEmpty() ? "Tutorial" : input).split(",");
        Map<String, Object> parameters = new HashMap<>();
        // Fields without '=' are skipped, and values go through value. "Tutorial,step=2,score=1.5"
        // gives step as Integer 2 and score as Double 1.5.
        for (int i = 1; i < a.length; i++) if (a[i].contains("=")) parameters.put(a[i].split("=")[0].trim(), value(a[i].split("=", 2)[1].trim()));
        String title = a[0].trim();
        // Both sizes are taken before anything starts, so the wait and the printout count only
        // what this job causes.
        int firebaseFrom = FirebaseAnalytics.getInstance(game).getLoggedEvents().size(), adjustFrom = Adjust.getTrackedEvents().size();
        account.initializeEventKeys();
        // The event is tracked right after the start, before the keys have arrived, which is the
        // queued case this job exercises.
        account.trackingEvent(title, parameters);
        // The first new Firebase event is the sign that the queued event went out. Only then are
        // the keys read.
        ExampleScreens.when(game, () -> FirebaseAnalytics.getInstance(game).getLoggedEvents().size() > firebaseFrom, () -> {
            NXPEventKeysKeyLoader keys = NXPEventKeysKeyLoader.getInstance();
            Map<String, String> keysOfTitle = new LinkedHashMap<>();
            // Asks for the title's key for each of the three tools; a tool with no key for the
            // title gives null in the printout.
            for (String tool : new String[]{NXPEventKeysInfo.NXLogKey, NXPEventKeysInfo.FirebaseAnalyticsKey, NXPEventKeysInfo.AdjustKey}) keysOfTitle.put(tool, keys.getEventKey(title, tool));
            game.print("eventKeys", keysOfTitle);
            printMarketingTools(game, firebaseFrom, adjustFrom);
            // Without an NXLog key there is nothing to poll for, so the job ends here instead of
            // waiting 20 seconds.
            if (keysOfTitle.get(NXPEventKeysInfo.NXLogKey) == null) {
                game.done("nxlog", "no key: nothing sent");
                return;
            }
            // The sender is restarted before polling begins, so the log can reach the collector
            // while the console is asked.
            NXLog.getInstance().restartLogSender();
            new Thread(() -> {
                String got = "";
                // Asks the console every 200 ms for up to 20 s, until the answer contains ":[{",
                // the start of a non-empty JSON array of objects. On a time-out the last answer,
                // possibly empty, is printed.
                for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end && !got.contains(":[{"); ) {
                    got = operator(game, "/standin/nxlog", "{\"type\":\"" + keysOfTitle.get(NXPEventKeysInfo.NXLogKey) + "\"}");
                    // An interrupt ends the thread without ending the job.
                    try { Thread.sleep(200); } catch (InterruptedException e) { return; }
                }
                // The copy is needed because the lambda can only capture an effectively final
                // local, and got is reassigned in the loop.
                String sent = got;
                new Handler(Looper.getMainLooper()).post(() -> game.done("nxlog", sent));
            }).start();
        });
    }

    /**
     * input: userId,deep link URI. The game opens a deep link before the event keys are up (held,
     * then handed to the tools), sets its user, and tracks Tutorial: prints the user identifier
     * before and after, the links Adjust opened, Firebase's user id and the user Adjust's event carries.
     */
    static void eventKeysUser(ExampleGame game, NPAccount account, String input) {
        // Limit 2 keeps any commas inside the URI in a[1]; input without a comma throws when a[1]
        // is read.
        String[] a = (input.isEmpty() ? "player-1,example://open" : input).split(",", 2);
        int firebaseFrom = FirebaseAnalytics.getInstance(game).getLoggedEvents().size(), adjustFrom = Adjust.getTrackedEvents().size();
        // Printed before any user is set, for comparison with the value after setUserID.
        game.print("getUserIdentifier", NXPEventKeys.getUserIdentifier());
        // The deep link is handed over before initializeEventKeys, the order that makes the SDK
        // hold it until the tools are up.
        NXPEventKeys.deepLink(new Intent(Intent.ACTION_VIEW, Uri.parse(a[1].trim())));
        account.initializeEventKeys();
        ExampleScreens.when(game, () -> FirebaseAnalytics.getInstance(game).getLoggedEvents().size() > firebaseFrom, () -> {
            game.print("adjust opened", String.valueOf(Adjust.getOpenedUrls()));
            // The user id is set only after the first Firebase event shows the keys are up, then
            // read back from NXPEventKeys and from Firebase.
            NXPEventKeys.setUserID(a[0].trim());
            game.print("setUserID: getUserIdentifier", NXPEventKeys.getUserIdentifier());
            game.print("firebase user", FirebaseAnalytics.getInstance(game).getUserId());
            // Tracked through NXPEventKeys directly, with no parameters, so the Adjust printout
            // shows which user that event carries.
            NXPEventKeys.trackingEvent("Tutorial");
            printMarketingTools(game, firebaseFrom, adjustFrom);
            game.done();
        });
    }

    /** A crash report key's value as typed: true/false, an int, a long, 1.5f a float, 1.5 a double, else text. */
    private static boolean setCustomKey(NXPCrashlytics crashlytics, String key, String v) {
        // Only exact lowercase true or false become booleans; "True" falls through to text.
        if (v.equals("true") || v.equals("false")) return crashlytics.setCustomKey(key, Boolean.parseBoolean(v));
        // A trailing f with a numeric rest makes a float, since Float.parseFloat accepts that
        // suffix: "1.5f" gives 1.5f and "2f" gives 2.0f. "off" or "f" alone stay text, because the
        // rest is not a number.
        if (v.endsWith("f") && value(v.substring(0, v.length() - 1)) instanceof Number) return crashlytics.setCustomKey(key, Float.parseFloat(v));
        Object number = value(v);
        if (number instanceof Integer) return crashlytics.setCustomKey(key, (int) number);
        // An all-digit value that came back as a Double is a whole number too big for int, so
        // "5000000000" goes in as a long. Other Doubles, such as "1.5", go in as double.
        if (number instanceof Double) return v.matches("-?\\d+") ? crashlytics.setCustomKey(key, Long.parseLong(v)) : crashlytics.setCustomKey(key, (double) number);
        return crashlytics.setCustomKey(key, v);
    }

    /**
     * input: log message,key=value,...,userId. The game's crash reports through NXPCrashlytics
     * (Firebase started): logs the message, records the exception its own parse of the message
     * throws, sets each custom key in its type, sets the user (forced), then tries a guest id
     * unforced; prints each answer and what the Crashlytics stand-in recorded.
     */
    static void crashlytics(ExampleGame game, String input) {
        // a[0] is the message, the middle fields are key=value and the last field is the user id.
        // With a single field it is both message and user id, and no keys are set.
        String[] a = (input.isEmpty() ? "Boss fight,stage=3,player-1" : input).split(",");
        FirebaseApp.initializeApp(game);
        NXPCrashlytics crashlytics = NXPCrashlytics.getInstance();
        Map<String, Object> answers = new LinkedHashMap<>();
        answers.put("log", crashlytics.log(a[0].trim()));
        // Parsing the message is only a way to get a real exception. "Boss fight" throws and that
        // exception is recorded, while a numeric message records none.
        try {
            Integer.parseInt(a[0].trim());
        } catch (NumberFormatException e) {
            answers.put("recordException", crashlytics.recordException(e));
        }
        // Each answer is named by its whole field, e.g. "setCustomKey stage=3", and stage is set
        // as int 3.
        for (int i = 1; i < a.length - 1; i++) answers.put("setCustomKey " + a[i].trim(), setCustomKey(crashlytics, a[i].split("=", 2)[0].trim(), a[i].split("=", 2)[1].trim()));
        answers.put("setUserID " + a[a.length - 1].trim() + " forced", crashlytics.setUserID(a[a.length - 1].trim(), true));
        // The unforced call comes after the forced one, so its answer and the userId in the report
        // show how the two interact.
        answers.put("setUserID guest", crashlytics.setUserID("guest", false));
        game.print("crashlytics", answers);
        FirebaseCrashlytics recorded = FirebaseCrashlytics.getInstance();
        Map<String, Object> report = new LinkedHashMap<>();
        report.put("logs", recorded.getLogs());
        report.put("exceptions", String.valueOf(recorded.getRecordedExceptions()));
        Map<String, String> keys = new LinkedHashMap<>();
        // Each value is prefixed by its class name, e.g. "Integer 3", so the type setCustomKey
        // chose is visible.
        recorded.getCustomKeys().forEach((k, v) -> keys.put(k, v.getClass().getSimpleName() + " " + v));
        report.put("customKeys", keys);
        report.put("userId", recorded.getUserId());
        game.done("recorded", report);
    }

    /** The operator sends the mail titled to the signed-in user's mailbox (of the character given, for CHARACTER). */
    private static void sendMail(ExampleGame game, String mailboxType, String characterId, List<String> titles) {
        // The recipient is the signed-in session's user, so this needs a prior sign-in. Map.of
        // rejects null values, which is why callers pass "" for no character.
        String npsn = NXToySessionManager.getInstance().getSession().getUserId();
        operator(game, "/standin/mail", NXJsonUtil.toJsonString(Map.of("npsn", npsn, "mailboxType", mailboxType, "characterId", characterId, "titles", titles)));
    }

    /** A page of mail as the game lists it: each mail's id and title, and the keys of the next page. */
    private static Map<String, Object> page(NXToyMailboxResult result) {
        List<String> mails = new ArrayList<>();
        // Each entry is the mail id and title joined by a space; an empty page gives an empty
        // list.
        for (NXToyMail mail : result.result.mails) mails.add(mail.mailId + " " + mail.title);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("errorCode", result.errorCode);
        page.put("mails", mails);
        page.put("lastKeys", result.result.lastKeys);
        return page;
    }

    /**
     * input: mailbox type,sort,page size[,mail titles...]. Signs in as a guest; the operator sends
     * the mails given (else one more than a page, "mail 1" ...) to the user's mailbox; then the
     * mailbox setting, the first page, and the next page by the first page's lastKeys.
     */
    static void mailbox(ExampleGame game, NPAccount account, String input) {
        // Type and sort must be exact NXPMailboxType and NXPMailboxSortType constant names, or
        // valueOf throws. Sort defaults to LATEST and page size to 2.
        List<String> a = Arrays.asList((input.isEmpty() ? "ACCOUNT,LATEST,2" : input).split(","));
        NXPMailboxQueryInfo query = new NXPMailboxQueryInfo(NXPMailboxType.valueOf(a.get(0).trim()));
        query.setSortType(NXPMailboxSortType.valueOf(a.size() > 1 ? a.get(1).trim() : "LATEST"));
        query.setPageSize(a.size() > 2 ? Integer.parseInt(a.get(2).trim()) : 2);
        // Math.min keeps subList in range when fewer than three fields are given. The copy makes
        // titles growable, since Arrays.asList is fixed-size.
        List<String> titles = new ArrayList<>(a.subList(Math.min(3, a.size()), a.size()));
        // With no titles given, one more mail than a page is made so a next page exists: page size
        // 2 gives "mail 1" to "mail 3".
        if (titles.isEmpty()) for (int i = 1; i <= query.getPageSize() + 1; i++) titles.add("mail " + i);
        asGuest(game, account, () -> new Thread(() -> {
            // The character id is empty because these mails go to the mailbox type given, not to a
            // character.
            sendMail(game, a.get(0).trim(), "", titles);
            new Handler(Looper.getMainLooper()).post(() -> {
                // The mailbox starts only after the mail is sent, with default info and no
                // observer.
                account.initializeMailbox(new NXPMailboxInitialInfo());
                account.getMailboxSettingInfo(setting -> {
                    game.print("getMailboxSettingInfo", setting);
                    account.queryMailbox(query, first -> {
                        game.print("queryMailbox", page(first));
                        // The next page uses the first answer's lastKeys, so it can only be asked
                        // for inside that callback.
                        account.queryNextMailbox(first.result.lastKeys, next -> game.done("queryNextMailbox", page(next)));
                    });
                });
            });
        }).start());
    }

    /** Waits on a thread of its own, the game's time going on a second at a time, until the condition holds; then runs then on the main thread. */
    private static void whenInTime(ExampleGame game, java.util.function.BooleanSupplier condition, Runnable then) {
        new Thread(() -> {
            // The loop ends when the condition holds or 20 s of wall time pass. SystemClock.sleep
            // ignores interrupts, so only the short Thread.sleep lets an interrupt end the thread.
            for (long end = System.currentTimeMillis() + 20_000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
                SystemClock.sleep(1000);
                try { Thread.sleep(100); } catch (InterruptedException e) { return; }
            }
            // The condition is checked again after the loop, so one that comes true at the
            // deadline still runs then; otherwise the job ends with a time-out message.
            new Handler(Looper.getMainLooper()).post(condition.getAsBoolean() ? then : () -> game.done("timed out", "no new mail told"));
        }).start();
    }

    /**
     * input: character,other character. Signs in as a guest; the operator sends an account mail and
     * a mail to the other character; the mailbox starts for the character with a new-mail observer
     * (the polling tells it the account mail), the game asks again (checkMailbox), then switches to
     * the other character (changeCharacterLinkedMailbox), whose mail the polling tells.
     */
    static void mailboxEvents(ExampleGame game, NPAccount account, String input) {
        // Both characters are needed; a single field throws when a[1] is read.
        String[] a = (input.isEmpty() ? "hero-1,hero-2" : input).split(",");
        // A CopyOnWriteArrayList is used because the observer adds while whenInTime's threads read
        // the size.
        List<NXPMailboxEventSet> told = new java.util.concurrent.CopyOnWriteArrayList<>();
        NXPMailboxInitialInfo info = new NXPMailboxInitialInfo();
        info.setCharacterId(a[0].trim());
        // Each event set is counted and printed with its running number; the waits below depend on
        // that count.
        info.setMailboxEventObserver(set -> { told.add(set); game.print("onNewMail " + told.size(), set); });
        asGuest(game, account, () -> new Thread(() -> {
            sendMail(game, "ACCOUNT", "", List.of("Welcome gift"));
            // The character mail goes to the other character, not the first, so the first
            // character's mailbox should tell only the account mail.
            sendMail(game, "CHARACTER", a[1].trim(), List.of("Guild reward for " + a[1].trim()));
            new Handler(Looper.getMainLooper()).post(() -> {
                account.initializeMailbox(info);
                // Waits for exactly one telling; a second telling before this check makes the
                // condition false, and the job times out.
                whenInTime(game, () -> told.size() == 1, () -> {
                    game.print("checkMailbox", "asks again");
                    account.checkMailbox();
                    game.print("changeCharacterLinkedMailbox", a[1].trim());
                    account.changeCharacterLinkedMailbox(a[1].trim());
                    // Three in all: the check and the switch are expected to add one telling each
                    // to the first.
                    whenInTime(game, () -> told.size() == 3, () -> game.done("told", told.size() + " times"));
                });
            });
        }).start());
    }

    /**
     * input: phone and/or email=address, what the player agreed to before (the phone number policy
     * validated, the e-mail registered). Signs in as a guest, then the policy manager's answers:
     * SMS enabled, the phone number and e-mail policies, all policies set from the sign-in's terms
     * (and the push settings that results in), then the policy settings screen (printed; the
     * player closes it).
     */
    static void policies(ExampleGame game, NPAccount account, String input) {
        NXPPolicyManager policies = NXPPolicyManager.getInstance();
        Map<String, Object> put = new HashMap<>();
        // method=put is the only data, used only when validating the phone number policy.
        put.put("method", "put");
        asGuest(game, account, () -> {
            // Each answer is printed and the next call made inside its callback, so the reads run
            // strictly in this order.
            Runnable read = () -> policies.getSmsEnabled(game, sms -> {
                game.print("getSmsEnabled", sms);
                policies.getPhoneNumberPolicy(game, null, phone -> {
                    game.print("getPhoneNumberPolicy", phone);
                    policies.getEmailPolicy(game, email -> {
                        game.print("getEmailPolicy", email);
                        List<NXToyTerm> terms = NXToySessionManager.getInstance().getSession().getLoginTermsList();
                        // The sign-in's terms list may be null, and an empty list is used then;
                        // the same list is passed as both arguments.
                        terms = terms == null ? new ArrayList<>() : terms;
                        policies.setAllEnabledPolicy(game, terms, terms, all -> {
                            game.print("setAllEnabledPolicy", all);
                            account.getPushPolicy(push -> {
                                game.print("getPushPolicy", push);
                                // This callback only prints; the closer registered next is what
                                // deals with the screen.
                                policies.showPolicySettings(game, shown -> game.print("showPolicySettings", shown));
                                ExampleScreens.printThenCloseWhenShown(game, "policy settings");
                            });
                        });
                    });
                });
            });
            Runnable email = () -> {
                // Takes the text after "email=" up to the next comma, trimmed. A bare "email="
                // gives an empty address, and registration is skipped.
                String address = input.contains("email=") ? input.substring(input.indexOf("email=") + 6).split(",")[0].trim() : "";
                if (address.isEmpty()) read.run();
                else policies.putEmailPolicy(address, r -> { game.print("putEmailPolicy", r); read.run(); });
            };
            // The match is exact and untrimmed, so " phone" after a comma does not count. The
            // phone policy is validated first, then the e-mail is registered, then the reads run.
            if (Arrays.asList(input.split(",")).contains("phone")) policies.validatePolicy(2505, put, r -> { game.print("validatePolicy", r); email.run(); });
            else email.run();
        });
    }

    /**
     * input: none. Signs in as a guest and initialises again (the session is kept: 0), then resets
     * the SDK (NXPDisposalUtil.resetApplication: its preferences cleared, its instances disposed
     * and made again) and initialises once more: the session is gone (5001).
     */
    static void reset(ExampleGame game, NPAccount account) {
        // Initialises again while signed in, so the first printout shows the kept session.
        asGuest(game, account, () -> account.initialize(game, before -> {
            game.print("initialize", before);
            game.print("signed in", NXToySessionManager.getInstance().getSession().getUserId());
            // After the reset the passed-in account is not used again; NPAccount.getInstance gives
            // the instance to initialise.
            game.print("resetApplication", NXPDisposalUtil.resetApplication());
            NPAccount.getInstance(game).initialize(game, after -> {
                game.print("initialize", after);
                // The user id read now shows that the session did not survive the reset.
                game.done("signed in", NXToySessionManager.getInstance().getSession().getUserId());
            });
        }));
    }
}
