/*
 * Drives the account library's web, community, banner and plate screens inside a
 * Robolectric-hosted game, either through the JNI bridge classes as the engine would or through
 * NPAccount as the game would. Each job chains its steps through ExampleScreens.when callbacks: a
 * step waits for its view or dialog to appear before acting, so steps run strictly in order until
 * game.done ends the job. The host's WebView loads nothing, so loaded fetches each requested page
 * over HTTP itself and drives the view client's callbacks. Operator setup and server-side checks
 * go through fetch against the base URL in ExampleGame.EXTRA_SERVER.
 */
package com.callalin.example;

import android.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.jnisupport.NPCloseListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPWebJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPWebListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPWebSchemeActionListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.game.NPGameJNISupport;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.npaccount.web.NXPWeb;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.board.NXPSurveyDialog;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.android.ui.web.NXPWebView;
import standin.engine.EngineHost;

/**
 * The screen jobs in the example game that the engine drives through the JNI bridges (the web view
 * of the game), the community and game id calls, and the survey banner and the plate's customer
 * center.
 */
final class JobsScreens {
    private JobsScreens() {
    }

    /** The engine's own listener objects, as the pointers it hands the bridges. */
    private static final long STARTED = 11, FINISHED = 12, ERROR = 13, CLOSED = 14, SCHEME = 15;

    /**
     * input "page,page,url[,margin]": the engine creates a web view with its settings, hands it its
     * listeners and shows the first page of the stand-in server, loads the second, goes back, shows
     * a URL request whose page calls the game's scheme, loads the URL given (which fails to load),
     * finds the web by its id and closes it. Robolectric's WebView loads no page: the example
     * fetches each page the view asks for and tells its client how that went, as the page would.
     */
    static void web(ExampleGame game, String input) {
        String[] in = input.split(",");
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        int margin = in.length > 3 ? Integer.parseInt(in[3].trim()) : 0;
        EngineHost.attach(NXPWebListenerJNISupport.class, NPCloseListenerJNISupport.class, NXPWebSchemeActionListenerJNISupport.class);
        NXPWeb web = NXPWebJNISupport.create("{\"margins\":{\"left\":" + margin + ",\"top\":" + margin + ",\"right\":" + margin + ",\"bottom\":" + margin + "},\"tag\":\"GameWeb\"}");
        game.print("create, getWebSettings", NXPWebJNISupport.getWebSettings(web));
        NXPWebJNISupport.setOnStartedLoadingListener(web, new NXPWebListenerJNISupport(STARTED));
        NXPWebJNISupport.setOnFinishedLoadingListener(web, new NXPWebListenerJNISupport(FINISHED));
        NXPWebJNISupport.setOnReceivedErrorListener(web, new NXPWebListenerJNISupport(ERROR));
        NXPWebJNISupport.setCloseListener(web, new NPCloseListenerJNISupport(CLOSED));
        // The offer page is the first page with "-offer" appended, so page=a gives page=a-offer.
        String first = server + "/web?page=" + in[0].trim(), second = server + "/web?page=" + in[1].trim(), offer = first + "-offer";
        String request = "{\"url\":\"" + offer + "\",\"schemeActions\":{\"game://\":{}}}";
        NXPWebJNISupport.showWithUrl(web, game, first);
        // Each loaded call waits until the view shows its URL before running the next step, so the
        // nesting fixes the order of the steps.
        loaded(game, web, first, () -> {
            NXPWebJNISupport.loadUrl(web, second);
            loaded(game, web, second, () -> {
                NXPWebJNISupport.goBack(web);
                // loaded put both pages in the view's history, so going back shows the first page.
                game.print("goBack, shows", webView(game).getUrl());
                NXPWebJNISupport.showWithRequest(web, game, request, new NXPWebSchemeActionListenerJNISupport(SCHEME));
                loaded(game, web, offer, () -> {
                    WebView view = webView(game);
                    // shouldOverrideUrlLoading is called directly, as the page's navigation would
                    // call it; its answer says whether the scheme action took the URL.
                    game.print("page leads to game://reward?page=" + in[0].trim() + ", handled", view.getWebViewClient().shouldOverrideUrlLoading(view, "game://reward?page=" + in[0].trim()));
                    game.print("engine", EngineHost.lastCall());
                    // The given URL is expected not to load, so loaded goes down its
                    // onReceivedError path here.
                    NXPWebJNISupport.loadUrl(web, in[2].trim());
                    loaded(game, web, in[2].trim(), () -> {
                        // The web found is compared by identity and printed as "the web" when it
                        // is the same object.
                        game.print("findWebById(1)", NXPWeb.findWebById(1) == web ? "the web" : NXPWeb.findWebById(1));
                        NXPWebJNISupport.close(web);
                        // Waits until no web view remains in the game's window before the final
                        // checks.
                        ExampleScreens.when(game, () -> webView(game) == null, () -> {
                            game.print("engine", EngineHost.lastCall());
                            game.done("findWebById(1) after close", String.valueOf(NXPWeb.findWebById(1)));
                        });
                    });
                });
            });
        });
    }

    /** The web view shown in the game's content, null when none is. */
    private static WebView webView(ExampleGame game) {
        // The NXPWebView is found first and then the WebView inside it, so any other WebView in
        // the window is never picked up.
        NXPWebView view = ExampleScreens.find(game.getWindow().getDecorView(), NXPWebView.class);
        return view == null ? null : ExampleScreens.find(view, WebView.class);
    }

    /**
     * Once the web view asks for the URL: fetches it and tells the view's client that the page
     * started and finished (or could not be reached), printing what the engine got each time and
     * whether the web can go back; then goes on.
     */
    private static void loaded(ExampleGame game, NXPWeb web, String url, Runnable then) {
        // The condition re-finds the view on each check and waits until its current URL equals the
        // requested one.
        ExampleScreens.when(game, () -> webView(game) != null && url.equals(webView(game).getUrl()), () -> {
            WebView view = webView(game);
            WebViewClient client = view.getWebViewClient();
            client.onPageStarted(view, url, null);
            game.print("engine", EngineHost.lastCall());
            try {
                // fetch returns the error body for status 400 and above instead of throwing, so
                // only an unreachable or malformed URL reaches onReceivedError.
                game.print("page", fetch(url));
                Object host = ExampleUserProviders.shadow(view, WebView.class);
                // The history entry is pushed only on success, so canGoBack and goBack see just
                // the pages that loaded.
                host.getClass().getMethod("pushEntryToHistory", String.class).invoke(host, url); // the page is in the view's history
                client.onPageFinished(view, url);
            } catch (Exception unreachable) {
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, unreachable.toString(), url);
            }
            game.print("engine", EngineHost.lastCall());
            game.print("canGoBack", NXPWebJNISupport.canGoBack(web));
            // The next step runs inside this callback, after the engine calls and canGoBack have
            // been printed.
            then.run();
        });
    }

    /**
     * Signs in as a guest and shows the community: prints its home banners and tabs, the player
     * taps the home's banner to a thread, the page it opens in the community tab is printed, then
     * the player closes the community (its close listener ends the job).
     */
    static void community(ExampleGame game, NPAccount account) {
        account.loginWithType(game, NPAccount.LoginTypeGuest, guest -> {
            game.print("guest", guest);
            // A banner click is only printed; closing or failing ends the job.
            account.showCommunity(game, land -> game.print("bannerClick", land), closed -> game.done("close", closed), failed -> game.done("failed", failed));
            // Waits for both the dialog and at least one titled banner, since the banners can fill
            // in after the dialog shows.
            ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPCommunityDialog && !banners(ExampleScreens.top(game).getDialog().getWindow().getDecorView()).isEmpty(), () -> {
                View root = ExampleScreens.top(game).getDialog().getWindow().getDecorView();
                NXPCommunityView community = ExampleScreens.find(root, NXPCommunityView.class);
                List<String> shown = new ArrayList<>(), tabs = new ArrayList<>();
                for (NXPCommunityBannerItem item : banners(root)) {
                    shown.add(item.getBanner().title);
                }
                // get() throws NoSuchElementException when no home banner links to a thread.
                NXPCommunityBannerItem thread = banners(root).stream().filter(item -> "THREAD".equals(item.getBanner().linkType)).findFirst().get();
                for (NXPCommunityDialog.NXPCommunityTab tab : NXPCommunityDialog.NXPCommunityTab.values()) {
                    // Only tabs the view holds are listed, and the selected one is marked.
                    if (community.getTab(tab) != null) tabs.add(tab + (tab == community.getSelectedTab() ? " (selected)" : ""));
                }
                game.print("home banners", shown);
                game.print("tabs", tabs);
                ExampleScreens.tap(thread);
                // Waits for the tap to switch to the community tab before reading its web view's
                // URL; the close tap then ends the job through the close listener.
                ExampleScreens.when(game, () -> community.getSelectedTab() == NXPCommunityDialog.NXPCommunityTab.COMMUNITY, () -> {
                    game.print("tap " + thread.getBanner().title + ", " + community.getSelectedTab() + " tab shows",
                            ExampleScreens.find(ExampleScreens.find(root, NXPCommunityWebView.class), WebView.class).getUrl());
                    ExampleScreens.tap(root.findViewById(R.id.btn_close));
                });
            });
        });
    }

    /** The banners a view shows, in their order. */
    static List<NXPCommunityBannerItem> banners(View view) {
        // Walks the views depth first, parent before children, so banners come in layout order.
        // Items without a banner or a title are skipped.
        List<NXPCommunityBannerItem> items = new ArrayList<>();
        if (view instanceof NXPCommunityBannerItem && ((NXPCommunityBannerItem) view).getBanner() != null && ((NXPCommunityBannerItem) view).getBanner().title != null) {
            items.add((NXPCommunityBannerItem) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            items.addAll(banners(((ViewGroup) view).getChildAt(i)));
        }
        return items;
    }

    /**
     * input "communityId,records": whether the community has a batch notice (and with no community
     * given), then the operator posts the records in the community and the game asks its number of
     * new records.
     */
    static void communityNotice(ExampleGame game, NPAccount account, String input) {
        // The community id must parse as a long for requestNewRecordNum, and the records item is
        // inserted raw as JSON.
        String[] in = input.split(",");
        account.fetchBatchNotice(in[0].trim(), notice -> {
            game.print("fetchBatchNotice " + in[0].trim(), notice);
            account.fetchBatchNotice("", none -> {
                game.print("fetchBatchNotice (no community)", none);
                try {
                    game.print("operator posts records", fetch(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/D/communityRecords", "{\"records\":" + in[1].trim() + "}"));
                } catch (Exception e) {
                    // The callback cannot throw a checked exception, so any failure is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
                account.requestNewRecordNum(Long.parseLong(in[0].trim()), records -> game.done("requestNewRecordNum " + in[0].trim(), records));
            });
        });
    }

    /**
     * input "world,character,channel,commandServer": the engine sets the game's ids through the
     * bridge; the game's next call to a server (the terms list) carries them, as the server got them.
     */
    static void gameIds(ExampleGame game, NPAccount account, String input) {
        // Padding with ",,," and splitting with -1 always gives four entries, so w1,c2 sets the
        // channel and command server ids to empty strings.
        String[] in = (input + ",,,").split(",", -1);
        NPGameJNISupport.setWorldID(in[0].trim());
        NPGameJNISupport.setCharacterID(in[1].trim());
        NPGameJNISupport.setChannelID(in[2].trim());
        NPGameJNISupport.setNXCMDServerID(in[3].trim());
        // The terms list is the next server call and carries the ids. The job then asks the server
        // at /D/gameIds what it recorded.
        account.getTermsList(terms -> {
            game.print("getTermsList", terms);
            try {
                game.done("the server got", fetch(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/D/gameIds"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * input "group,page": the operator sets the group's full banners to one that lands on a survey,
     * the stand-in's page given; the game shows the group's banners and the player taps the
     * banner's button: the survey screen and its page are printed; the player closes the survey,
     * then the banner (the banner listener's dismissed ends the job).
     */
    static void survey(ExampleGame game, NPAccount account, String input) {
        String[] in = input.split(",");
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        // The group is inserted as a raw number and the land type is SURVEY's value, so this
        // banner's button opens the survey.
        operator(game, "/D/banners", "{\"groupCode\":" + in[0].trim() + ",\"banners\":[{\"landType\":" + NXToyBanner.NXToyBannerLandType.SURVEY.getValue()
                + ",\"landURL\":\"" + server + "/web?page=" + in[1].trim() + "\",\"buttonText\":\"Take the survey\"}]}");
        account.showBanner(game, Integer.parseInt(in[0].trim()), new NPBannerListener() {
            @Override public void onBannerClick(android.app.Activity activity, String landInfo) { game.print("bannerClick", landInfo); }
            // Dismissing the banner ends the job with what is still on screen.
            @Override public void onDismissBanner() { game.done("dismissed", ExampleScreens.showing(game)); }
            @Override public void onFailed(NXToyResult result) { game.done("failed", result); } });
        ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NPFullBannerDialog, () -> {
            DialogFragment banner = ExampleScreens.top(game);
            game.print("banner", ((TextView) banner.getDialog().findViewById(R.id.bannerWorkOnButtonTextView)).getText());
            ExampleScreens.tap(banner.getDialog().findViewById(R.id.bannerWorkOnButtonLayout));
            ExampleScreens.when(game, () -> ExampleScreens.top(game) instanceof NXPSurveyDialog, () -> {
                game.print("survey", ExampleScreens.showing(game));
                ExampleScreens.tap(ExampleScreens.top(game).getDialog().findViewById(R.id.btnClose));
                // Waits until the banner dialog, the same instance, is back on top after the
                // survey closes.
                ExampleScreens.when(game, () -> ExampleScreens.top(game) == banner, () -> {
                    game.print("survey closed, on screen", ExampleScreens.showing(game));
                    ExampleScreens.tap(banner.getDialog().findViewById(R.id.closeBtn));
                });
            });
        });
    }

    /**
     * input "title,commandServer[,key=value...]": signs in as a guest; the operator sets plate 2's
     * items to the customer center (cc_ncs) under the title; the engine sets the command server;
     * the game shows the plate with the key=value pairs as its parameters and the player taps the
     * item: the customer center is printed with what its page gets as it starts (npaInfo), then
     * closed, then the plate.
     */
    static void customerCenter(ExampleGame game, NPAccount account, String input) {
        String[] in = input.split(",");
        Map<String, Object> params = new HashMap<>();
        // Each extra item must contain "="; only the first "=" splits it, so a=b=c maps a to
        // "b=c".
        for (int i = 2; i < in.length; i++) {
            params.put(in[i].split("=", 2)[0].trim(), in[i].split("=", 2)[1].trim());
        }
        account.loginWithType(game, NPAccount.LoginTypeGuest, guest -> {
            game.print("guest", guest);
            operator(game, "/D/plate", "{\"group\":2,\"items\":[{\"code\":\"cc_ncs\",\"title\":\"" + in[0].trim() + "\",\"meta\":{}}]}");
            // The command server is set after sign-in and before the plate is shown.
            NPGameJNISupport.setNXCMDServerID(in[1].trim());
            account.showPlate(game, 2, params, action -> game.print("plate action", action));
            ExampleScreens.tapPlateItem(game, in[0].trim(), screen -> {
                WebView page = ExampleScreens.find(screen.getDialog().getWindow().getDecorView(), WebView.class);
                // onPageStarted is called by hand so the page's start script runs; the shadow's
                // last evaluated JavaScript is what the page got.
                page.getWebViewClient().onPageStarted(page, page.getUrl(), null);
                game.print("page gets", shadow(page, "getLastEvaluatedJavascript"));
            });
        });
    }

    /** Posts to the stand-in's operator path and prints its answer. */
    private static void operator(ExampleGame game, String path, String body) {
        try {
            game.print("operator " + path, fetch(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + path, body));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the host's web view (Robolectric's shadow) answers to the call named. */
    private static Object shadow(WebView view, String call) {
        try {
            Object host = ExampleUserProviders.shadow(view, WebView.class);
            // Calls the named method with no arguments on the WebView's Robolectric shadow; any
            // reflection failure is rethrown unchecked.
            return host.getClass().getMethod(call).invoke(host);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What the server answers the URL (GET, or POST of the body given). */
    static String fetch(String url, String... body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Only the connect time is bounded at five seconds; a body turns the request into a POST.
        c.setConnectTimeout(5000);
        if (body.length > 0) {
            c.setDoOutput(true);
            c.getOutputStream().write(body[0].getBytes(StandardCharsets.UTF_8));
        }
        // A status of 400 or more reads the error stream, so HTTP errors come back as text while
        // connection failures throw.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
