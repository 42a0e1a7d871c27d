/*
 * Plays the player's side of three screens: the base plate, the ending banner and the event page.
 * It finds their views, taps them and prints what each opens or hands back. Every step waits on a
 * screen condition through ExampleScreens.when before acting, so the flows chain callbacks instead
 * of blocking. Intents the game asks to start are read from the host activity's record through
 * started, which is drained before each tap so that only the tap's own launch is seen. The event
 * flow calls the page's JavaScript interface directly and reads the script each call hands back
 * from the web view's last evaluated JavaScript.
 */
package com.callalin.example;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.StandInPlayStore;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NPEndingBannerListener;
import kr.co.callalin.toy.android.ui.banner.NXPClosingBannerDialog;
import kr.co.callalin.toy.android.ui.baseplate.NXPBasePlateDialog;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;

/**
 * The player's use of the plate's items, the ending banner's image and button, and the event
 * page's script: what each opens or hands back, as printed.
 */
final class JobsPlate {
    private JobsPlate() {
    }

    /**
     * The plate job's player: taps the item titled as given. The external URL item leaves the
     * plate and asks the device's browser for its page (printed), then the player closes the
     * plate; every other item as ExampleScreens.tapPlateItem.
     */
    static void tapItem(ExampleGame game, String item) {
        // Only the external-URL item is handled here; the match ignores case, so "URL_EXTERN"
        // counts as well.
        if (!"url_extern".equalsIgnoreCase(item)) {
            ExampleScreens.tapPlateItem(game, item);
            return;
        }
        ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPBasePlateDialog, () -> {
            DialogFragment plate = ExampleScreens.top(game);
            game.print("plate", ExampleScreens.showing(game));
            ViewGroup items = plate.getDialog().findViewById(R.id.baseplate_container);
            while (started(game) != null) { } // what the game started before (the analytics' own)
            // Taps every row whose title matches, ignoring case; rows without a title view are
            // skipped.
            for (int i = 0; i < items.getChildCount(); i++) {
                TextView title = items.getChildAt(i).findViewById(R.id.baseplate_item_title);
                if (title != null && item.equalsIgnoreCase(title.getText().toString())) {
                    ExampleScreens.tap(items.getChildAt(i));
                }
            }
            AtomicReference<Intent> browser = new AtomicReference<>();
            // The first intent found after the tap is kept in browser, so later polls do not drain
            // it; the plate closes only once the device was asked to open something.
            ExampleScreens.when(game, () -> browser.updateAndGet(b -> b != null ? b : started(game)) != null, () -> {
                game.print(item + ", the device opens", opened(browser.get()));
                ExampleScreens.tap(plate.getDialog().findViewById(R.id.closeBtn));
                // The job ends once the plate is no longer the top screen.
                ExampleScreens.when(game, () -> ExampleScreens.top(game) != plate, () -> game.done("closed", ExampleScreens.showing(game)));
            });
        });
    }

    /**
     * input "exit" | "close" (the button the player presses on the closing banner), or
     * "image|button,LANDTYPE,value": signs in as a guest, the operator sets the service's ending
     * banner whose image or button lands as given (value: the URL, a path of the stand-in server
     * when it starts with "/", the meta, or the community thread), the game initialises again (the
     * service's enterToy gives it), shows it and the player taps the image or the button; the
     * landing is printed: the browser's page (then the player closes the banner), the community
     * (closed, then the banner), or what the game is handed (the banner closes).
     */
    static void endingBanner(ExampleGame game, NPAccount account, String input) {
        // copyOf pads the array to three entries with null, so "exit" gives [exit, null, null] and
        // in[2] can be null below.
        String[] in = Arrays.copyOf(input.split(",", 3), 3);
        String tap = in[0].trim();
        NPEndingBannerListener listener = new NPEndingBannerListener() {
            @Override public void onBannerClick(Activity activity, String landInfo) {
                game.print("bannerClick", landInfo);
                ExampleScreens.when(game, () -> ExampleScreens.top(game) == null, () -> game.done("banner closed, on screen", ExampleScreens.showing(game)));
            }
            @Override public void onDismissBanner() { game.done("dismissed", ExampleScreens.showing(game)); }
            @Override public void onExit(Activity activity) { game.done("exit", "the game ends"); }
            @Override public void onFailed(NXToyResult result) { game.done("failed", result); } };
        // Anything but image or button shows the banner as the service already has it and presses
        // its exit or close button.
        if (!tap.equals("image") && !tap.equals("button")) {
            account.showEndingBanner(game, listener);
            ExampleScreens.printThenPress(game, "showEndingBanner", "exit".equals(tap) ? R.id.closingBannerExitButton : R.id.closeBtn);
            return;
        }
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        // value is empty when missing, the server plus the path when it starts with "/" (e.g.
        // "/page" becomes server + "/page"), and as given otherwise.
        String type = in[1].trim(), value = in[2] == null ? "" : in[2].trim().startsWith("/") ? server + in[2].trim() : in[2].trim();
        String land = tap.equals("image") ? "imgLand" : "land";
        JsonObject banner = new JsonObject(), community = new JsonObject();
        banner.addProperty("sn", 9);
        banner.addProperty("imgURL", server + "/ending.png");
        banner.addProperty("buttonText", "See you");
        // Only one landing is set: tapping the image sets the imgLand fields and leaves the
        // button's landType at NONE, and a button tap does the reverse.
        banner.addProperty(tap.equals("image") ? "landType" : "imgLandType", NXToyBanner.NXToyBannerLandType.NONE.getValue()); // the other one lands nowhere
        // type must match an NXToyBannerLandType constant exactly, or valueOf throws.
        banner.addProperty(land + "Type", NXToyBanner.NXToyBannerLandType.valueOf(type).getValue());
        // The same value goes into both URL and Info, so whichever field the landing type reads
        // finds it.
        banner.addProperty(land + "URL", value);
        banner.addProperty(land + "Info", value);
        community.addProperty("communityId", 1);
        // For COMMUNITY the value must parse as a long, the thread id; every other type keeps
        // thread 0.
        community.addProperty("threadId", type.equals("COMMUNITY") ? Long.parseLong(value) : 0);
        banner.add(tap.equals("image") ? "imgCommunity" : "community", community);
        // Signing in and then initialising again lets enterToy deliver the new banner before it is
        // shown.
        account.loginWithType(game, NPAccount.LoginTypeGuest, guest -> {
            game.print("guest", guest);
            try {
                game.print("operator /D/endBanner", JobsScreens.fetch(server + "/D/endBanner", banner.toString()));
            } catch (Exception e) {
                // The callback cannot throw a checked exception, so a failing operator call is
                // rethrown unchecked.
                throw new IllegalStateException(e);
            }
            account.initialize(game, init -> {
                game.print("init", init.errorCode);
                account.showEndingBanner(game, listener);
                ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPClosingBannerDialog, () -> {
                    DialogFragment closing = ExampleScreens.top(game);
                    game.print("showEndingBanner", ExampleScreens.showing(game));
                    while (started(game) != null) { } // what the game started before (the analytics' own)
                    ExampleScreens.tap(closing.getDialog().findViewById(tap.equals("image") ? R.id.closingBannerImageView : R.id.closingBannerCustomButton));
                    AtomicReference<Intent> browser = new AtomicReference<>();
                    // Waits for any of three landings: an intent to start, the alert's positive
                    // button, or a new screen on top of the banner.
                    ExampleScreens.when(game, () -> browser.updateAndGet(b -> b != null ? b : started(game)) != null || ExampleScreens.view(game, R.id.alert_btn_positive) != null
                            || (ExampleScreens.top(game) != closing && ExampleScreens.top(game) != null), () -> {
                        View alert = ExampleScreens.view(game, R.id.alert_btn_positive);
                        if (alert != null) { // the community could not be shown
                            game.print("tap " + tap + ", alert", ((TextView) alert.getRootView().findViewById(R.id.alert_text_contents)).getText());
                            ExampleScreens.tap(alert);
                        } else if (browser.get() != null) {
                            game.print("tap " + tap + ", the device opens", opened(browser.get()));
                        } else {
                            // Otherwise a new screen sits on top, and its tag names it in the
                            // printout.
                            DialogFragment opened = ExampleScreens.top(game);
                            game.print("tap " + tap + ", " + opened.getTag(), ExampleScreens.showing(game));
                            closeWhenUp(game, opened);
                        }
                        // Whatever the landing, the player waits until the banner is on top again
                        // and then taps its close button.
                        ExampleScreens.when(game, () -> ExampleScreens.top(game) == closing, () -> ExampleScreens.tap(closing.getDialog().findViewById(R.id.closeBtn)));
                    });
                });
            });
        });
    }

    /** The player closes the screen once it is up (its window, and its view where it has one, shown), past the repeated-tap guard. */
    private static void closeWhenUp(ExampleGame game, DialogFragment screen) {
        // When the dialog has no content view, only its window being shown counts.
        ExampleScreens.when(game, () -> (screen.getView() == null || screen.isVisible()) && screen.getDialog().getWindow().getDecorView().isShown(), () -> {
            android.os.SystemClock.sleep(1000);
            ExampleScreens.close(game);
        });
    }

    /** The activity the game last asked the device to start (the host's record), null when none. */
    private static Intent started(ExampleGame game) {
        try {
            // Reflection reaches the host's getNextStartedActivity, which returns each recorded
            // intent once and then null; that is why the callers drain it before a tap.
            return (Intent) ExampleUserProviders.shadow(game, Activity.class).getClass().getMethod("getNextStartedActivity").invoke(ExampleUserProviders.shadow(game, Activity.class));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Keeps only the action, the data string and whether FLAG_ACTIVITY_NEW_TASK is set, printed in
     * that order thanks to the LinkedHashMap.
     */
    private static Map<String, Object> opened(Intent intent) {
        Map<String, Object> opened = new LinkedHashMap<>();
        opened.put("action", intent.getAction());
        opened.put("url", intent.getDataString());
        opened.put("newTask", (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return opened;
    }

    /**
     * input "placement,character[,product=priceMicros,ending]": without a product, JobsServices.eve. With
     * one: signs in as a guest, lists the product in the store, registers the red dots and shows
     * the event; its page's script then calls the page's interface (Eve) as the page does, and
     * each script the interface hands back to the page is printed: getUserInfo, getLocale,
     * getCountry, saveEveUserInfo then getUserInfo, removeRedDot (the red dot listener hears it),
     * billingRequestProducts, billingPayment (unpaid: its cancel), doNotShowToday; then the ending
     * given: dismissWebView, callback:code:message (the alert, confirmed) or openLink:{json} (a
     * path "/..." in it is the stand-in server's; what the link opens, closed; or the error handed
     * back, then the player backs out). The event's
     * result is printed, and the event is asked for again (hidden today).
     */
    static void eve(ExampleGame game, NPAccount account, String input) {
        // The limit 4 keeps everything after the third comma as the ending, so openLink's JSON may
        // itself contain commas.
        String[] a = input.split(",", 4);
        if (a.length < 4) {
            JobsServices.eve(game, account, input);
            return;
        }
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        // The product field is name=priceMicros, and its name part is the product id. Any quoted
        // path in the ending is made absolute against the server, so {"url":"/x"} becomes
        // {"url":"" + server + "/x"}.
        String placement = a[0].trim(), character = a[1].trim(), product = a[2].trim().split("=")[0], ending = a[3].trim().replace("\"/", "\"" + server + "/");
        // The price after "=" must parse as a long; the product is listed with that id as both its
        // id and title, priced in KRW.
        StandInPlayStore.list(product, "inapp", product, Long.parseLong(a[2].trim().split("=")[1]), "KRW");
        game.setContentView(new android.widget.FrameLayout(game)); // the game's screen (its engine's view), as a game has
        // Holds the showEve result; the waits below use it to tell when the event is over.
        AtomicReference<NXPEveResult> result = new AtomicReference<>();
        account.loginWithType(game, NPAccount.LoginTypeGuest, guest -> {
            game.print("guest", guest);
            // Registered before showEve, so the script's removeRedDot call later reaches this
            // listener.
            account.registerEveRedDot(character, Arrays.asList(placement), redDot -> game.print("red dot", redDot));
            account.showEve(game, new NXPEveInfo.Builder(placement, character).build(), eveResult -> {
                game.print("showEve result", eveResult);
                result.set(eveResult);
            });
            ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPEveDialog, () -> {
                DialogFragment dialog = ExampleScreens.top(game);
                WebView page = ExampleScreens.find(dialog.getDialog().getWindow().getDecorView(), WebView.class);
                game.print("showEve", ExampleScreens.showing(game));
                // The interface object is fetched from the web view by its registered name "Eve",
                // so the calls below go through the same object the page's script would use.
                NXPEveInterface eve = (NXPEveInterface) shadow(page, "getJavascriptInterface", "Eve");
                // Each entry holds the label, the call, and the callback name whose script ends
                // the step, or null where nothing is handed back.
                List<Object[]> script = new ArrayList<>();
                script.add(new Object[]{"getUserInfo", (Runnable) () -> eve.getUserInfo("onUserInfo"), "onUserInfo"});
                script.add(new Object[]{"getLocale", (Runnable) () -> eve.getLocale("onLocale"), "onLocale"});
                script.add(new Object[]{"getCountry", (Runnable) () -> eve.getCountry("onCountry"), "onCountry"});
                script.add(new Object[]{"saveEveUserInfo, getUserInfo", (Runnable) () -> {
                    eve.saveEveUserInfo("{\"token\":\"eve-token-" + character + "\",\"playerId\":\"player-" + character + "\"}");
                    eve.getUserInfo("onUserInfoSaved");
                }, "onUserInfoSaved"});
                script.add(new Object[]{"removeRedDot", (Runnable) () -> eve.removeRedDot(placement), null});
                script.add(new Object[]{"billingRequestProducts", (Runnable) () -> eve.billingRequestProducts(new String[]{product}, "onProducts"), "onProducts"});
                script.add(new Object[]{"billingPayment", (Runnable) () -> eve.billingPayment(product, "inflow-" + placement, "onPayment"), "onPayment"});
                script.add(new Object[]{"doNotShowToday", (Runnable) () -> eve.doNotShowToday(placement, "1"), null});
                run(game, page, script, 0, () -> {
                    // The last script before the ending call, so that a new script handed back
                    // afterwards can be told apart.
                    Object before = shadow(page, "getLastEvaluatedJavascript");
                    while (started(game) != null) { } // what the game started before (the analytics' own)
                    // Split into at most three parts, so a callback message may contain ':'; e.g.
                    // "callback:200:done" gives code 200 and message "done".
                    String[] call = ending.split(":", 3);
                    game.print("page calls " + call[0], call.length > 1 ? ending.substring(call[0].length() + 1) : "");
                    if (call[0].equals("dismissWebView")) eve.dismissWebView("onDismiss");
                    else if (call[0].equals("callback")) eve.callback(call[1], call.length > 2 ? call[2] : "");
                    else eve.openLink(ending.substring("openLink:".length()), "onOpenLink");
                    AtomicReference<Intent> browser = new AtomicReference<>();
                    // Waits for any ending: the event's result, an alert, another screen on top,
                    // or a new script handed to the page while the dialog is still added.
                    ExampleScreens.when(game, () -> result.get() != null || ExampleScreens.view(game, R.id.alert_btn_positive) != null
                            || (ExampleScreens.top(game) != dialog && ExampleScreens.top(game) != null)
                            || (dialog.isAdded() && !String.valueOf(before).equals(String.valueOf(shadow(page, "getLastEvaluatedJavascript")))), () -> {
                        View alert = ExampleScreens.view(game, R.id.alert_btn_positive);
                        if (alert != null) {
                            game.print("alert", ((TextView) alert.getRootView().findViewById(R.id.alert_text_contents)).getText());
                            ExampleScreens.tap(alert);
                        } else if (ExampleScreens.top(game) != dialog && ExampleScreens.top(game) != null) {
                            game.print("the link opens", ExampleScreens.showing(game));
                            closeWhenUp(game, ExampleScreens.top(game));
                        } else if (result.get() == null) {
                            game.print("the page gets", shadow(page, "getLastEvaluatedJavascript"));
                            dialog.getDialog().onBackPressed();
                        }
                        ExampleScreens.when(game, () -> result.get() != null, () -> {
                            // Replaces browser with whatever intent was started in the meantime,
                            // and prints it only when the device was asked to open something.
                            if (browser.updateAndGet(b -> started(game)) != null) game.print("the device opens", opened(browser.get()));
                            // Asking again after doNotShowToday shows whether the event is now
                            // hidden for today.
                            account.showEve(game, new NXPEveInfo.Builder(placement, character).build(), again -> game.done("showEve again", again));
                        });
                    });
                });
            });
        });
    }

    /** Runs the page's calls in turn; each call's answer (the script handed back to the page, where it has one) is printed before the next. */
    private static void run(ExampleGame game, WebView page, List<Object[]> script, int index, Runnable then) {
        // Walks the list by recursing from when callbacks; reaching the size runs then, so an
        // empty list runs it at once.
        if (index == script.size()) {
            then.run();
            return;
        }
        Object[] call = script.get(index);
        ((Runnable) call[1]).run();
        String callback = (String) call[2];
        // A step with a callback waits until the last evaluated script starts with "javascript:"
        // plus its name and "(", e.g. "javascript:onLocale("; a null callback moves on at once.
        ExampleScreens.when(game, () -> callback == null || String.valueOf(shadow(page, "getLastEvaluatedJavascript")).startsWith("javascript:" + callback + "("), () -> {
            game.print("page calls " + call[0], callback == null ? "(nothing handed back)" : shadow(page, "getLastEvaluatedJavascript"));
            run(game, page, script, index + 1, then);
        });
    }

    /** What the host's web view (Robolectric's shadow) answers to the call named. */
    private static Object shadow(WebView view, String call, String... args) {
        try {
            Object host = ExampleUserProviders.shadow(view, WebView.class);
            // Only the first argument is passed, as a String parameter; with no arguments the
            // no-argument method is invoked.
            return args.length == 0 ? host.getClass().getMethod(call).invoke(host) : host.getClass().getMethod(call, String.class).invoke(host, args[0]);
        } catch (Exception e) {
            // Reflection failures are rethrown unchecked, so they surface in the callback that
            // made the call.
            throw new IllegalStateException(e);
        }
    }
}
