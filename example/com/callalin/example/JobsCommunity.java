/*
 * Scripts community and URL call setting jobs as a player. Each job runs inside
 * ExampleUserProviders.user on a worker thread. JobsKakao.step waits for an SDK call to answer,
 * and JobsKakao.start returns a future that the SDK's callback completes. The worker posts the
 * operator's settings to the server with JobsScreens.fetch before each SDK call, then reads and
 * taps views only through u.onMain, polling with short sleeps until screens appear. community
 * picks its case from the first input field; every case ends by closing a community dialog still
 * on top and reporting the last answer through done.
 */
package com.callalin.example;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.model.NXToyBanner;
import kr.co.callalin.npaccount.listener.NPBannerListener;
import kr.co.callalin.toy.android.ui.banner.NPFullBannerDialog;
import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerItem;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityBannerListView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityFullBannerView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityHomeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityRegionChangeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;

/**
 * More jobs of the account, screens and services: the community's home types, region change, popups and
 * maintenance (showCommunity), the Kakao friends who play (kakao), and the URL call settings
 * opened in the device's browser or a custom tab (urlCallSettings).
 */
final class JobsCommunity {
    /**
     * Holds static jobs only and is never instantiated.
     */
    private JobsCommunity() {
    }

    /**
     * input "placement,...": the device has a browser that offers custom tabs; signs in as a guest,
     * fetches the URL call settings of the placements and opens the last one: a browser... one in
     * the browser, a custom... one in a custom tab (the player closes the tab, which answers the
     * game); prints what the browser got (its intent and the page it loaded) and the answer.
     */
    static void urlCallSettings(ExampleGame game, NPAccount account, String input) {
        // An empty input uses the placement web1; only the last id is trimmed, and the list is
        // passed as it was split.
        List<String> ids = Arrays.asList(input.isEmpty() ? new String[]{"web1"} : input.split(","));
        String last = ids.get(ids.size() - 1).trim();
        ExampleUserProviders.user(game, u -> {
            ExampleUserProviders.browser(game, u, true);
            JobsKakao.step(game, u, "guest", done -> account.loginWithType(game, NPAccount.LoginTypeGuest, done::accept));
            JobsKakao.step(game, u, "getPLCCInfo", done -> account.getPLCCInfo(game, ids, done::accept));
            // start rather than step is used because showPLCC answers only after the opened page
            // is closed, while the worker still has to inspect what was opened.
            CompletableFuture<Object> shown = JobsKakao.start(u, done -> account.showPLCC(game, last, done::accept));
            // The shadow object's methods are called by reflection on the main thread.
            Object host = u.onMain(() -> ExampleUserProviders.shadow(game, android.app.Activity.class));
            // A page started for a result is looked up first; its record holds the intent in a
            // field named intent.
            Object forResult = u.onMain(() -> host.getClass().getMethod("getNextStartedActivityForResult").invoke(host));
            // Without a started-for-result record, the plain next started activity is read.
            Intent got = forResult != null ? (Intent) forResult.getClass().getField("intent").get(forResult)
                    : u.onMain(() -> (Intent) host.getClass().getMethod("getNextStartedActivity").invoke(host));
            // Only ACTION_VIEW intents are resolved; any other intent, or none, leaves opens null,
            // and nothing about the browser is printed.
            android.content.pm.ResolveInfo opens = got == null || !Intent.ACTION_VIEW.equals(got.getAction()) ? null : game.getPackageManager().resolveActivity(got, 0);
            if (opens != null) { // a page the browser opened
                Map<String, Object> browser = new LinkedHashMap<>();
                browser.put("url", got.getDataString());
                browser.put("package", opens.activityInfo.packageName);
                // The custom tabs session extra is what marks a custom tab as opposed to a plain
                // browser page.
                browser.put("customTab", got.hasExtra("android.support.customtabs.extra.SESSION"));
                game.print("the browser got", browser);
                game.print("page", JobsScreens.fetch(got.getDataString()));
                if (forResult != null) { // the player closes the custom tab: the host hands its result to the game
                    // RESULT_CANCELED with no data is what closing the tab delivers to the game.
                    u.onMain(() -> host.getClass().getMethod("receiveResult", Intent.class, int.class, Intent.class)
                            .invoke(host, got, android.app.Activity.RESULT_CANCELED, null));
                }
            }
            // Waits up to 30 seconds and throws TimeoutException when showPLCC never answers.
            Object answer = shown.get(30, TimeUnit.SECONDS);
            u.onMain(() -> { game.done("showPLCC", answer); return null; });
        });
    }

    /**
     * showCommunity with an input, the case: "type1" | "type3" (the operator sets the home type:
     * what its places show, then the player taps the home's thread banner), "region,first,...
     * [,stay|change]" (the community lists the regions: the player picks the last one on the
     * region tab; with stay|change the operator then offers no region change and the game shows
     * the community again: the alert, the player's answer), "comingSoon" (the coming-soon popup),
     * "unavailable" (the failure, then the unavailable popup over a banner landing in the
     * community), "maintenance,start,end,content" (the maintenance view's dates and content).
     * Signs in as a guest first; prints each screen and answer.
     */
    static void community(ExampleGame game, NPAccount account, String input) {
        // The first field selects the case; the later fields are that case's arguments.
        String[] in = input.split(",");
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        ExampleUserProviders.user(game, u -> {
            JobsKakao.step(game, u, "guest", done -> account.loginWithType(game, NPAccount.LoginTypeGuest, done::accept));
            CompletableFuture<Object> answer;
            switch (in[0].trim()) {
                case "type1":
                case "type3": {
                    // The home type is the case name in upper case, so type1 posts
                    // {"homeType":"TYPE1"}.
                    game.print("operator /D/community", JobsScreens.fetch(server + "/D/community", "{\"homeType\":\"" + in[0].trim().toUpperCase() + "\"}"));
                    answer = show(game, u, account);
                    NXPCommunityView view = communityView(game, u, null);
                    game.print("community", u.onMain(() -> shown(view)));
                    // Picks the first banner whose link type is THREAD; get throws when the home
                    // shows none.
                    NXPCommunityBannerItem thread = u.onMain(() -> JobsScreens.banners(view).stream().filter(item -> "THREAD".equals(item.getBanner().linkType)).findFirst().get());
                    tap(u, thread);
                    game.print("tap " + thread.getBanner().title + ", COMMUNITY tab shows", page(u, view));
                    break;
                }
                case "region": {
                    // A trailing stay or change marks the second round; for example
                    // "region,Asia,Europe,change" gives again true and titles [Asia, Europe].
                    boolean again = in[in.length - 1].trim().matches("stay|change");
                    List<String> titles = new ArrayList<>();
                    for (int i = 1; i < in.length - (again ? 1 : 0); i++) titles.add(in[i].trim());
                    // The operator's communities are numbered from 1 in the order given, which
                    // fixes the order of the regions offered.
                    game.print("operator /D/community", JobsScreens.fetch(server + "/D/community", communities(titles)));
                    answer = show(game, u, account);
                    NXPCommunityView view = communityView(game, u, null);
                    game.print("community", u.onMain(() -> shown(view)));
                    tap(u, u.onMain(() -> view.getTab(NXPCommunityDialog.NXPCommunityTab.REGION).getView()));
                    NXPCommunityRegionChangeView regions = u.onMain(() -> ExampleScreens.find(view, NXPCommunityRegionChangeView.class));
                    game.print("region tab", u.onMain(() -> ExampleUserAccount.texts(regions)));
                    // Selection is set on the spinner directly; the last title is the last region
                    // listed.
                    u.onMain(() -> { ExampleScreens.find(regions, Spinner.class).setSelection(titles.size() - 1); return null; }); // the player picks the last region
                    game.print("picks", titles.get(titles.size() - 1));
                    tap(u, regions.findViewById(R.id.confirmButton));
                    // Polls for up to 30 seconds while the old region view is still in place or no
                    // banners are laid out yet, that is, until the community has been rebuilt for
                    // the picked region.
                    for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end && u.onMain(() ->
                            ExampleScreens.find(view, NXPCommunityRegionChangeView.class) == regions || JobsScreens.banners(view).isEmpty()); ) {
                        Thread.sleep(50); // the community is built again for the region picked, its home laid out
                    }
                    game.print("community", u.onMain(() -> shown(view)));
                    game.print("COMMUNITY tab shows", page(u, view));
                    if (again) {
                        // Closing makes the first showCommunity answer before the second one
                        // starts.
                        tap(u, view.findViewById(R.id.btn_close));
                        game.print("close", answer.get(30, TimeUnit.SECONDS));
                        // The operator now lists only the first community, so the second showing
                        // offers no region change and shows the alert instead.
                        game.print("operator /D/community", JobsScreens.fetch(server + "/D/community", communities(titles.subList(0, 1))));
                        answer = show(game, u, account);
                        game.print("alert", popup(u));
                        // stay presses the positive button and change the negative one.
                        u.press(in[in.length - 1].trim().equals("stay") ? R.id.alert_btn_positive : R.id.alert_btn_negative);
                        // Passing the old view makes communityView wait for a newly built
                        // community view.
                        NXPCommunityView shownAgain = communityView(game, u, view);
                        game.print("community", u.onMain(() -> shown(shownAgain)));
                        game.print("COMMUNITY tab shows", page(u, shownAgain));
                    }
                    break;
                }
                case "comingSoon":
                case "unavailable": {
                    // comingSoon sends the error code 33920 and unavailable sends 1; only 33920
                    // shows the coming-soon popup.
                    int code = in[0].trim().equals("comingSoon") ? 33920 : 1;
                    game.print("operator /D/community", JobsScreens.fetch(server + "/D/community", "{\"errorCode\":" + code + "}"));
                    answer = show(game, u, account);
                    if (code == 33920) {
                        game.print("popup", popup(u));
                        u.press(R.id.alert_btn_positive);
                        // break skips the banner part; the answer is read after the switch.
                        break;
                    }
                    // Code 1 makes showCommunity fail at once, so its answer is printed here,
                    // before the banner part.
                    game.print("failed", answer.get(30, TimeUnit.SECONDS));
                    // a full banner of group 9 lands in the community (the operator's): the player taps it
                    game.print("operator /D/banners", JobsScreens.fetch(server + "/D/banners", "{\"groupCode\":9,\"banners\":[{\"landType\":"
                            + NXToyBanner.NXToyBannerLandType.COMMUNITY.getValue() + ",\"community\":{\"communityId\":1,\"threadId\":42},\"buttonText\":\"Visit the community\"}]}"));
                    // The banner's future completes with "dismissed" on dismissal or with the
                    // result on failure; the banner click itself only prints.
                    answer = JobsKakao.start(u, done -> account.showBanner(game, 9, new NPBannerListener() {
                        @Override public void onBannerClick(android.app.Activity activity, String landInfo) { game.print("bannerClick", landInfo); }
                        @Override public void onDismissBanner() { done.accept("dismissed"); }
                        @Override public void onFailed(com.callalin.core.requestpostman.result.NXToyResult result) { done.accept(result); } }));
                    View button = u.await(R.id.bannerWorkOnButtonLayout);
                    game.print("banner", u.onMain(() -> ((TextView) button.getRootView().findViewById(R.id.bannerWorkOnButtonTextView)).getText()));
                    // Tapping the button lands in the community, which shows the unavailable
                    // popup; the close button then dismisses the banner.
                    tap(u, button);
                    game.print("popup", popup(u));
                    u.press(R.id.alert_btn_positive);
                    u.press(R.id.closeBtn);
                    break;
                }
                case "maintenance": {
                    // Fields are split on commas, so the content argument cannot contain a comma.
                    String detail = "{\"startDate\":\"" + in[1].trim() + "\",\"endDate\":\"" + in[2].trim() + "\",\"content\":\"" + in[3].trim() + "\"}";
                    // Gson turns the detail into a JSON string literal, so errorDetail holds
                    // escaped text: {"startDate":"a"} is sent as "{\"startDate\":\"a\"}".
                    game.print("operator /D/community", JobsScreens.fetch(server + "/D/community", "{\"errorCode\":33999,\"errorDetail\":" + new com.google.gson.Gson().toJson(detail) + "}"));
                    answer = show(game, u, account);
                    NXPCommunityView view = communityView(game, u, null);
                    game.print("maintenance", u.onMain(() -> ExampleUserAccount.texts(view.findViewById(R.id.maintenance_view))));
                    break;
                }
                default:
                    throw new IllegalArgumentException("no such case: " + in[0]);
            }
            // A community dialog still open is closed so showCommunity can answer before the wait
            // below.
            if (u.onMain(() -> ExampleScreens.top(game) instanceof NXPCommunityDialog)) {
                tap(u, u.onMain(() -> ExampleScreens.top(game).getDialog().findViewById(R.id.btn_close)));
            }
            Object last = answer.get(30, TimeUnit.SECONDS);
            // A String answer came from the banner's dismissal, a close result from the community
            // closing, and anything else is reported as a failure.
            u.onMain(() -> { game.done(last instanceof String ? "banner" : last instanceof kr.co.callalin.npaccount.auth.result.NXToyCloseResult ? "close" : "failed", last); return null; });
        });
    }

    /** The texts of the popup shown. */
    private static String popup(ExampleUserProviders.User u) throws Exception {
        // Waits for the positive button, then reads the texts of the whole popup around it.
        View button = u.await(R.id.alert_btn_positive);
        return u.onMain(() -> ExampleUserAccount.texts(button.getRootView()));
    }

    /** The game shows the community; the answer is its close or its failure. */
    private static CompletableFuture<Object> show(ExampleGame game, ExampleUserProviders.User u, NPAccount account) throws Exception {
        // The close callback and the failure callback both complete the same future, so whichever
        // comes first is the answer.
        return JobsKakao.start(u, done -> account.showCommunity(game, land -> game.print("bannerClick", land), done::accept, done::accept));
    }

    /** The operator's regional communities: the titles given, numbered from 1. */
    private static String communities(List<String> titles) {
        // For example, [Asia, Europe] gives
        // {"communities":[{"communityId":1,"userTitle":"Asia"},{"communityId":2,"userTitle":"Europe"}]};
        // titles are inserted as given.
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < titles.size(); i++) entries.add("{\"communityId\":" + (i + 1) + ",\"userTitle\":\"" + titles.get(i) + "\"}");
        return "{\"communities\":[" + String.join(",", entries) + "]}";
    }

    /** The community view shown, once one other than the one before is. */
    private static NXPCommunityView communityView(ExampleGame game, ExampleUserProviders.User u, NXPCommunityView before) throws Exception {
        // Polls every 50 ms for up to 30 seconds; a null before accepts the first view found, and
        // the wait throws IllegalStateException when no view appears.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            NXPCommunityView view = u.onMain(() -> ExampleScreens.top(game) instanceof NXPCommunityDialog
                    ? ExampleScreens.find(ExampleScreens.top(game).getDialog().getWindow().getDecorView(), NXPCommunityView.class) : null);
            if (view != null && view != before) {
                return view;
            }
            Thread.sleep(50);
        }
        throw new IllegalStateException("no community shown");
    }

    /** What the community shows: its tabs, each place of its home (what it shows, its banners), its regions. */
    private static Map<String, Object> shown(NXPCommunityView view) {
        Map<String, Object> shown = new LinkedHashMap<>();
        List<String> tabs = new ArrayList<>();
        for (NXPCommunityDialog.NXPCommunityTab tab : NXPCommunityDialog.NXPCommunityTab.values()) {
            // Only tabs the view has are listed, and the selected one is marked.
            if (view.getTab(tab) != null) tabs.add(tab + (tab == view.getSelectedTab() ? " (selected)" : ""));
        }
        shown.put("tabs", tabs);
        NXPCommunityHomeView home = ExampleScreens.find(view, NXPCommunityHomeView.class);
        // The home has two places; without a home view both are skipped.
        for (int i = 0; home != null && i < 2; i++) {
            View place = home.findViewById(i == 0 ? R.id.place1 : R.id.place2);
            View full = ExampleScreens.find(place, NXPCommunityFullBannerView.class), list = ExampleScreens.find(place, NXPCommunityBannerListView.class);
            List<String> banners = new ArrayList<>();
            for (NXPCommunityBannerItem item : JobsScreens.banners(place)) banners.add(item.getBanner().title);
            // A hidden place prints "hidden"; a visible one prints its banner titles, prefixed
            // "full banner " or "banner list " by whichever of those views is visible.
            shown.put("place" + (i + 1), place.getVisibility() != View.VISIBLE ? "hidden"
                    : (full != null && full.getVisibility() == View.VISIBLE ? "full banner " : list != null && list.getVisibility() == View.VISIBLE ? "banner list " : "") + banners);
        }
        NXPCommunityRegionChangeView regions = ExampleScreens.find(view, NXPCommunityRegionChangeView.class);
        if (regions != null) {
            Spinner spinner = ExampleScreens.find(regions, Spinner.class);
            List<String> listed = new ArrayList<>();
            // The selected spinner position is the current region.
            for (int i = 0; i < spinner.getCount(); i++) listed.add(spinner.getItemAtPosition(i) + (i == spinner.getSelectedItemPosition() ? " (current)" : ""));
            shown.put("regions", listed);
        }
        return shown;
    }

    /** The page the community tab shows, once the player is on that tab (tapping it where another tab is up). */
    private static String page(ExampleUserProviders.User u, NXPCommunityView view) throws Exception {
        // The web page belongs to the COMMUNITY tab, so that tab is tapped first when another is
        // selected.
        if (u.onMain(view::getSelectedTab) != NXPCommunityDialog.NXPCommunityTab.COMMUNITY) {
            tap(u, u.onMain(() -> view.getTab(NXPCommunityDialog.NXPCommunityTab.COMMUNITY).getView()));
        }
        android.webkit.WebView web = u.onMain(() -> ExampleScreens.find(ExampleScreens.find(view, NXPCommunityWebView.class), android.webkit.WebView.class));
        long end = System.currentTimeMillis() + 20_000;
        // Polls for up to 20 seconds for the page to get a URL; the result can still be null when
        // none loads.
        while (u.onMain(web::getUrl) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        return u.onMain(web::getUrl);
    }

    /** The player's tap, past the repeated-tap guard of the tap before. */
    private static void tap(ExampleUserProviders.User u, View view) throws Exception {
        // The one-second pause runs on the worker, so the main thread keeps working while the
        // view's repeated-tap guard lets the next tap through.
        android.os.SystemClock.sleep(1000);
        u.onMain(view::performClick);
    }
}
