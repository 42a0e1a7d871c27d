/*
 * Runs the social jobs as scripted user sessions. Each job parses its input, then chains the SDK
 * managers' asynchronous calls so that every next call starts only inside the previous callback,
 * prints each answer with game.print and ends the job with game.done. Screens the SDK starts for a
 * result are answered by userCloses and pickShare, and Facebook's web dialogs by userCancels. Each
 * of these is queued in the same callback right after the call that opens the screen, and it polls
 * through ExampleScreens.when until the screen appears. The helpers reach the Robolectric shadows
 * by reflection and turn a failed lookup into null, so the poll keeps waiting.
 */
package com.callalin.example;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyShareType;

import java.util.Arrays;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.sns.NXPGameCenterManager;
import kr.co.callalin.npaccount.sns.NXPSNSManager;
import kr.co.callalin.npaccount.sns.NXPTwitchPrimeManager;

/**
 * The game's part of the social jobs: Play Games (sign-in, achievements, leaderboards, stats), SNS
 * links and friends, the Facebook calls, Twitch Prime. Each step's answer is printed.
 */
final class JobsSns {
    /**
     * The class is never instantiated; every job is static and takes the game and account it
     * drives.
     */
    private JobsSns() {
    }

    /**
     * input: achievement,steps,leaderboard,score. Before the sign-in a call is refused (not
     * connected); then signs in with Play Games, initialises again (NXPService connects the game
     * platform at start), unlocks the achievement, steps its ".steps" companion, submits the
     * score, reads what Play Games keeps, opens its screens (the user closes each), the stats, and
     * logs out.
     */
    static void playGames(ExampleGame game, NPAccount account, String input) {
        String[] a = (input + ",,,").split(",");
        // The stepped achievement is the named one with ".steps" appended, so "first" is unlocked
        // and "first.steps" is stepped; the leaderboard id is the third field.
        String achievement = a[0].trim(), stepped = achievement + ".steps", board = a[2].trim();
        // A steps or score field that is empty or not a number throws NumberFormatException before
        // any SDK call is made.
        int steps = Integer.parseInt(a[1].trim());
        long score = Long.parseLong(a[3].trim());
        NXPGameCenterManager gc = NXPGameCenterManager.getInstance();
        // This submit runs before loginWithType, so its callback prints the refusal, and the whole
        // session nests inside that callback, so sign-in starts only after the refusal comes back.
        gc.submitScoreImmediate(game, board, score, before -> { game.print("submitScoreImmediate before sign-in", before);
        account.loginWithType(game, NPAccount.LoginTypeGameCenter, login -> { game.print("login", login);
        // initialize runs again after the Play Games sign-in, and isConnected is read only inside
        // its callback, after that second start.
        account.initialize(game, init -> { game.print("init", init); game.print("isConnected", gc.isConnected());
        // Each achievement call is made twice, first without a callback and then as the Immediate
        // variant whose answer is printed before the next step starts.
        gc.unlockAchievement(game, achievement);
        gc.unlockAchievementImmediate(game, achievement, unlocked -> { game.print("unlockAchievementImmediate", unlocked);
        gc.incrementAchievement(game, stepped, steps);
        gc.incrementAchievementImmediate(game, stepped, steps, incremented -> { game.print("incrementAchievementImmediate", incremented);
        // The plain and Immediate set-steps calls use different totals, so steps 5 sets 15 and
        // then 20 on the stepped achievement.
        gc.setStepsAchievement(game, stepped, 3 * steps);
        gc.setStepsAchievementImmediate(game, stepped, 4 * steps, set -> { game.print("setStepsAchievementImmediate", set);
        gc.loadAchievementData(game, true, achievements -> { game.print("loadAchievementData", achievements);
        gc.submitScore(game, board, score);
        // The Immediate submit sends half the score by integer division, so 1001 submits 1001 and
        // then 500.
        gc.submitScoreImmediate(game, board, score / 2, submitted -> { game.print("submitScoreImmediate", submitted);
        gc.loadCurrentPlayerLeaderboardScore(game, board, 2, 0, current -> { game.print("loadCurrentPlayerLeaderboardScore", current);
        // This screen answers only after userCloses(game, "leaderboard"), queued right after this
        // call, sends RESULT_CANCELED back through onActivityResult, so the callback and the rest
        // of the chain wait for that close; the next two screens follow the same pattern.
        gc.showLeaderBoard(game, board, shown -> { game.print("showLeaderBoard", shown);
        gc.showAllLeaderBoard(game, all -> { game.print("showAllLeaderBoard", all);
        gc.showAchievement(game, shownAchievements -> { game.print("showAchievement", shownAchievements);
        gc.getPlayerStats(true, stats -> { game.print("getPlayerStats", stats);
        gc.logout(game, gcLogout -> { game.print("game center logout", gcLogout);
        // The account logout is the last step, and its answer ends the job.
        account.logout(game, out -> game.done("logout", out));
        }); }); }); userCloses(game, "achievements"); }); userCloses(game, "all leaderboards"); }); userCloses(game, "leaderboard"); }); }); }); }); }); }); }); }); });
    }

    /**
     * input: facebookUserId,title,content,url,friendId ... Signs in with Facebook, links Amazon to
     * the npsn, lists the connections and tokens, reads the user infos and friends, shares through
     * the share screen (the user picks SMS), invites the friends (the user cancels the SDK's web
     * dialog), unlinks Amazon.
     */
    static void sns(ExampleGame game, NPAccount account, String input) throws Exception {
        // The padding and the -1 limit keep trailing empty fields, so a[0] to a[4] always exist;
        // for example "42" becomes ["42", "", "", "", ""].
        String[] a = (input + ",,,,").split(",", -1);
        NXPSNSManager sns = NXPSNSManager.getInstance();
        // The int value of the Facebook login type is used as the SNS type in the connect,
        // getUserInfo and invite calls.
        int facebook = NXToyLoginType.LoginTypeFaceBook.getValue();
        ExampleUserProviders.facebookLogin(game, account, a[0].trim(), login -> { game.print("facebook login", login);
        // Facebook is connected again after the Facebook sign-in, and its answer is printed as
        // "again".
        sns.connectToNpsn(game, facebook, again -> { game.print("connectToNpsn facebook", again);
        sns.connectToNpsn(game, NPAccount.SnsTypeAmazon, connected -> { game.print("connectToNpsn amazon", connected);
        sns.queryAllConnectionStatus(game, status -> { game.print("queryAllConnectionStatus", status);
        sns.getTokenList(game, tokens -> { game.print("getTokenList", tokens);
        sns.getUserInfo(NPAccount.SnsTypeAmazon, game, amazon -> { game.print("getUserInfo amazon", amazon);
        sns.getUserInfo(facebook, game, me -> { game.print("getUserInfo facebook", me);
        sns.getFriends(game, NXPSNSManager.FRIEND_FILTER_TYPE_FRIENDS, friends -> { game.print("getFriends", friends);
        // Sharing with type ALL opens the share screen; pickShare(SMS), queued right after this
        // call, taps the SMS button, so this callback runs only after the SMS app returns
        // RESULT_OK.
        sns.share(game, NXToyShareType.ALL.getType(), a[1].trim(), a[2].trim(), a[3].trim(), shared -> { game.print("share", shared);
        // Friend ids are separated by spaces in the fifth field, so "11 22" invites ["11", "22"]
        // and an empty field sends one empty id; userCancels cancels the web dialog that follows.
        sns.invite(game, facebook, Arrays.asList(a[4].trim().split(" ")), a[2].trim(), a[3].trim(), invited -> { game.print("invite", invited);
        sns.disconnectFromNpsn(game, NPAccount.SnsTypeAmazon, disconnected -> { game.print("disconnectFromNpsn amazon", disconnected);
        sns.queryAllConnectionStatus(game, after -> game.done("queryAllConnectionStatus", after));
        }); }); userCancels(game, "invite"); }); pickShare(game, NXToyShareType.SMS); }); }); }); }); }); }); }); });
    }

    /**
     * input: event,value,currency,{json params}. Logs the events and a purchase on the Facebook SDK
     * (printing the events the SDK made of them), activates the app, fetches the deferred app
     * link, signs in with Facebook and reads the friends, asks a permission (the user declines)
     * and shares a link and an image.
     */
    static void facebook(ExampleGame game, NPAccount account, String input) throws Exception {
        // The limit of 4 keeps every comma of the fourth field, so JSON params such as
        // {"a":1,"b":2} stay whole; when there are only three fields, params is null.
        String[] a = input.split(",", 4);
        String event = a[0].trim(), params = a.length > 3 ? a[3].trim() : null;
        double value = Double.parseDouble(a[1].trim());
        NXPSNSManager sns = NXPSNSManager.getInstance();
        // a device grants the manifest's INTERNET at install; the host here grants it as the device would (the SDK checks it before its web dialogs)
        Object app = ExampleUserProviders.shadow(game.getApplication(), android.app.Application.class);
        // The array is cast to Object so reflection passes it as the single varargs argument
        // instead of spreading its strings.
        app.getClass().getMethod("grantPermissions", String[].class).invoke(app, (Object) new String[]{android.Manifest.permission.INTERNET});
        sns.fbActivateApp(game.getApplication());
        sns.fbSetIsDebugEnabled(true);
        com.facebook.FacebookSdk.addLoggingBehavior(com.facebook.LoggingBehavior.APP_EVENTS); // the game asks the SDK to log its app events
        // All four fbLogEvent overloads and the purchase are logged with the same event, value and
        // params, and facebookLog then collects what the SDK created of them.
        sns.fbLogEvent(event);
        sns.fbLogEvent(event, value);
        sns.fbLogEvent(event, params);
        sns.fbLogEvent(event, value, params);
        sns.fbLogPurchase(value, a[2].trim(), params);
        game.print("app events", facebookLog());
        // The deferred app link and the first friends call run before any sign-in, so the second
        // of them prints the signed-out answer.
        sns.fbFetchDeferredAppLink(game, link -> { game.print("fbFetchDeferredAppLink", link);
        sns.fbGetFriends(game, 0, before -> { game.print("fbGetFriends before sign-in", before);
        // facebookLogin can throw a checked exception, which this callback can't pass on, so a
        // failure ends the job with the exception text instead.
        try {
            // The Facebook user id is "1000" followed by the absolute hash of the event name, so
            // the same event always signs in the same user.
            ExampleUserProviders.facebookLogin(game, account, "1000" + Math.abs(event.hashCode()), login -> { game.print("facebook login", login);
            sns.fbGetFriends(game, 0, friends -> { game.print("fbGetFriends", friends);
            // The permission screen is closed with the default null result data, so the SDK sees a
            // cancel with no protocol answer.
            sns.fbAddPermission(game, Arrays.asList("user_friends"), 0, permission -> { game.print("fbAddPermission", permission);
            // The share and image-share screens are closed through facebookClosed, so the SDK gets
            // its own protocol cancel result rather than null data.
            sns.fbShare(game, event, params, "https://example.com/" + event, null, shared -> { game.print("fbShare", shared);
            // An 8x8 ARGB bitmap is enough to be shared; its answer ends the job.
            sns.fbShareImage(game, android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888), image -> game.done("fbShareImage", image));
            userCloses(game, "image share", JobsSns::facebookClosed);
            }); userCloses(game, "share", JobsSns::facebookClosed); }); userCloses(game, "permission"); }); });
        } catch (Exception e) {
            game.done("facebook login", e.toString());
        }
        }); });
    }

    /**
     * input: offerId,...;member|none. The operator lists the offers for the game and (member)
     * makes the player a Twitch Prime member; a guest reads the offers, claims the first one
     * before the Amazon sign-in (refused), checks the membership (the Amazon connect), claims it,
     * and claims it again.
     */
    static void twitch(ExampleGame game, NPAccount account, String input) {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        // The ";" padding with the -1 limit keeps a[1] when the input has no ";", so "o1,o2" gives
        // ["o1,o2", ""] and the player is not made a member.
        String[] a = (input + ";").split(";", -1);
        String offer = a[0].split(",")[0].trim();
        NXPTwitchPrimeManager twitch = NXPTwitchPrimeManager.getInstance();
        // The operator receives the Amazon game id and the offer list joined by ":", for example
        // "gid:o1,o2", before any sign-in.
        game.print("operator", ExampleUserProviders.http(server + "/sns/twitch/offers", NXPApplicationConfigManager.getInstance().getAmazonGameId() + ":" + a[0].trim()));
        account.loginWithType(game, NPAccount.LoginTypeGuest, guest -> { game.print("guest", guest);
            if (a[1].trim().equals("member")) {
                // The membership call sends the session user id, which exists only after the guest
                // sign-in, so it has to come inside this callback.
                game.print("operator", ExampleUserProviders.http(server + "/sns/twitch/member", com.callalin.core.session.NXToySessionManager.getInstance().getSession().getUserId()));
            }
            twitch.getTwitchPrimeOffers(offers -> { game.print("getTwitchPrimeOffers", offers);
            // The reward is claimed three times: before verifyTwitchPrimeMembership has run, after
            // it, and once more, so all three answers can be compared.
            twitch.notifyTwitchPrimeReward(game, offer, early -> { game.print("notifyTwitchPrimeReward before the Amazon sign-in", early);
            twitch.verifyTwitchPrimeMembership(game, membership -> { game.print("verifyTwitchPrimeMembership", membership);
            twitch.notifyTwitchPrimeReward(game, offer, reward -> { game.print("notifyTwitchPrimeReward", reward);
            twitch.notifyTwitchPrimeReward(game, offer, again -> game.done("notifyTwitchPrimeReward again", again));
            }); }); }); });
        });
    }

    /** The screen the code started for a result (as the host keeps it) is shown; the user closes it (RESULT_CANCELED). */
    static void userCloses(ExampleGame game, String screen) {
        // A function that returns null makes the close carry no result data.
        userCloses(game, screen, started -> null);
    }

    /** As userCloses; the screen answers its closing with the data made from the intent it was started with. */
    static void userCloses(ExampleGame game, String screen, java.util.function.Function<Intent, Intent> closedData) {
        // A one-slot array lets the polling lambda store the record it found, so the action uses
        // the same record the check saw.
        Object[] started = new Object[1];
        ExampleScreens.when(game, () -> (started[0] = startedForResult(game)) != null, () -> {
            try {
                // The record's public "intent" and "requestCode" fields are read by reflection,
                // because the shadow's record type is not referenced here.
                Intent intent = (Intent) started[0].getClass().getField("intent").get(started[0]);
                // A TreeMap sorts the extras by key, so the printed screen is the same on every
                // run; intent extras of null are read as an empty set.
                java.util.Map<String, Object> extras = new java.util.TreeMap<>();
                for (String key : intent.getExtras() == null ? java.util.Collections.<String>emptySet() : intent.getExtras().keySet()) {
                    extras.put(key, intent.getExtras().get(key));
                }
                game.print(screen + " screen", intent.getAction() + (intent.getComponent() == null ? "" : " " + intent.getComponent().getShortClassName()) + " " + extras);
                // Giving back the started requestCode lets the SDK match this RESULT_CANCELED to
                // its own request.
                game.onActivityResult(started[0].getClass().getField("requestCode").getInt(started[0]), Activity.RESULT_CANCELED, closedData.apply(intent));
            } catch (ReflectiveOperationException e) {
                // A reflection failure ends the job with the error text instead of leaving the
                // poll running.
                game.done(screen, e.toString());
            }
        });
    }

    /** The Facebook SDK's web dialog is shown (printed: the page its web view was given); the user cancels it. */
    private static void userCancels(ExampleGame game, String screen) {
        android.app.Dialog[] shown = new android.app.Dialog[1];
        // The poll waits until the latest dialog is a Facebook WebDialog and is also showing, so
        // an earlier, closed dialog does not match.
        ExampleScreens.when(game, () -> (shown[0] = latestDialog()) instanceof com.facebook.internal.WebDialog && shown[0].isShowing(), () -> {
            // The URL of the first WebView in the dialog's view tree is printed, and cancel then
            // makes the SDK report the invite as canceled.
            game.print(screen + " screen", ExampleScreens.find(shown[0].getWindow().getDecorView(), android.webkit.WebView.class).getUrl());
            shown[0].cancel();
        });
    }

    /**
     * Returns null when the shadow class or method can't be reached, so the userCancels poll
     * simply doesn't match.
     */
    private static android.app.Dialog latestDialog() {
        try {
            return (android.app.Dialog) Class.forName("org.robolectric.shadows.ShadowDialog").getMethod("getLatestDialog").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** What a Facebook dialog screen answers when the user closes it (the SDK's protocol result of a cancel). */
    private static Intent facebookClosed(Intent started) {
        // Builds the result intent from the started intent and a
        // FacebookOperationCanceledException, so the SDK reads the close as a user cancel.
        return com.facebook.internal.NativeProtocol.createProtocolResultIntent(started, null, new com.facebook.FacebookOperationCanceledException("closed"));
    }

    /**
     * Reads the next activity the game started for a result from the game's shadow; any exception
     * gives null, so callers keep polling.
     */
    private static Object startedForResult(Activity game) {
        try {
            Object host = ExampleUserProviders.shadow(game, Activity.class);
            return host.getClass().getMethod("getNextStartedActivityForResult").invoke(host);
        } catch (Exception e) {
            return null;
        }
    }

    /** On the share screen the user taps the share type's button; the app it opens comes back (prints what it was given). */
    private static void pickShare(ExampleGame game, NXToyShareType type) {
        // The first poll waits for the share type's button to exist; the second, after the click,
        // waits for the app the button started.
        ExampleScreens.when(game, () -> button(game, type) != null, () -> {
            button(game, type).performClick();
            Object[] started = new Object[1];
            ExampleScreens.when(game, () -> (started[0] = startedForResult(game)) != null, () -> {
                try {
                    Intent intent = (Intent) started[0].getClass().getField("intent").get(started[0]);
                    // The SMS body is printed with its newlines shown as " | ", and String.valueOf
                    // prints a missing body as "null".
                    game.print(type + " app", intent.getData() + " " + String.valueOf(intent.getStringExtra("sms_body")).replace("\n", " | "));
                    // The shared app returns RESULT_OK with no data under its own requestCode.
                    game.onActivityResult(started[0].getClass().getField("requestCode").getInt(started[0]), Activity.RESULT_OK, null);
                } catch (ReflectiveOperationException e) {
                    game.done("share", e.toString());
                }
            });
        });
    }

    /**
     * Finds the button tagged with the share type's value in the top dialog fragment's window, or
     * null while no fragment is shown.
     */
    private static View button(ExampleGame game, NXToyShareType type) {
        android.app.DialogFragment screen = ExampleScreens.top(game);
        return screen == null ? null : screen.getDialog().getWindow().getDecorView().findViewWithTag(type.getType());
    }

    /** What the Facebook SDK logged of the app events (its debug log, on the host's log). */
    private static java.util.List<String> facebookLog() {
        // Only the log lines that start with "Created app event" are kept; a reflection failure is
        // added as a line, so it shows in the printed list.
        java.util.List<String> lines = new java.util.ArrayList<>();
        try {
            for (Object item : (java.util.List<?>) Class.forName("org.robolectric.shadows.ShadowLog").getMethod("getLogs").invoke(null)) {
                String msg = (String) item.getClass().getField("msg").get(item);
                if (msg != null && msg.startsWith("Created app event")) {
                    lines.add(msg);
                }
            }
        } catch (ReflectiveOperationException e) {
            lines.add(e.toString());
        }
        return lines;
    }
}
