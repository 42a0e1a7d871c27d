/*
 * Exercises the community dialog opened through NPAccount.showCommunity, whose arguments in these
 * calls are the game, a listener for banners that land in the game, a close listener and a failure
 * listener. The operator helper posts JSON to the server's /D/community path to set what the next
 * community answer holds, so each test sets it before opening. shownCommunity waits for a
 * community view other than one given, which lets a test tell a rebuilt screen from the old one. A
 * test signs in either with a guest login or by setting the session user directly.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

import kr.co.callalin.npaccount.board.result.model.NXToyCommunityBanner;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityRegionChangeView;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;

/**
 * The community through NPAccount: it opens on its home; a banner to a thread or board opens that
 * page in the community tab, a web link opens through showWeb, and a banner that lands in the
 * game goes to the game's banner listener. The home's types, the region change and its alert, and
 * the community's coming-soon, unavailable and maintenance answers (the stand-in's operator).
 */
@RunWith(RobolectricTestRunner.class)
public class NXPCommunityDialogTest {

    /**
     * Sets only the link fields, so onClickBanner can be called directly without a banner list
     * from the server.
     */
    private static NXToyCommunityBanner banner(String linkType, String linkValue) {
        NXToyCommunityBanner banner = new NXToyCommunityBanner();
        banner.linkType = linkType;
        banner.linkValue = linkValue;
        return banner;
    }

    @Test
    public void theCommunityShowsToASignedInPlayerOnlyAndCloses() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // With the session user cleared, showCommunity opens no screen and sends the refusal
            // to its fourth argument.
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXToyResult refused = setup.await(done -> setup.account().showCommunity(setup.game, null, null, done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.errorCode);

            setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
            AtomicReference<NXToyCloseResult> closed = new AtomicReference<>();
            // The close listener is the third argument here; after the close button its result
            // carries the dialog's TAG as screenName.
            setup.account().showCommunity(setup.game, null, closed::set, null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPCommunityDialog);
            NXPCommunityView view = ExampleScreens.find(ExampleScreens.top(setup.game).getDialog().getWindow().getDecorView(), NXPCommunityView.class);
            assertEquals(NXPCommunityDialog.NXPCommunityTab.HOME, view.getSelectedTab());
            assertNull(view.getTab(NXPCommunityDialog.NXPCommunityTab.REGION));   // one region only
            view.findViewById(R.id.btn_close).performClick();
            assertEquals(NXPCommunityDialog.TAG, closed.get().screenName);
        }
    }

    @Test
    public void bannersOpenInViewThroughShowWebOrInTheGame() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Setting the session user directly is enough for the dialog to open, with no login
            // request.
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("3001").setNpToken("token").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            List<String> landed = new ArrayList<>();
            setup.account().showCommunity(setup.game, landed::add, null, null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPCommunityDialog);
            NXPCommunityDialog community = (NXPCommunityDialog) ExampleScreens.top(setup.game);
            // The expected page is built from the configured community server URL, so the check
            // does not depend on that URL's value.
            String base = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community);

            // A THREAD banner with value 42 opens base + "/example/thread?threadId=42"; the wait
            // matches "thread" so the home page's url does not satisfy it.
            community.onClickBanner(banner("THREAD", "42"));
            setup.waitFor(() -> String.valueOf(ExampleScreens.showing(setup.game).get("url")).contains("thread"));
            assertEquals(base + "/example/thread?threadId=42", ExampleScreens.showing(setup.game).get("url"));

            // A META banner passes its link value straight to the first listener; the assertion
            // has no wait, so this happens during onClickBanner.
            community.onClickBanner(banner("META", "reward=100"));
            assertEquals(List.of("reward=100"), landed);

            // The WEB_LINK page opens as an NXPWebDialog on top, and isAdded confirms the
            // community dialog is still open underneath it.
            community.onClickBanner(banner("WEB_LINK", "http://127.0.0.1/event"));
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPWebDialog);
            assertEquals("http://127.0.0.1/event", ExampleScreens.showing(setup.game).get("url"));
            assertTrue(community.isAdded());
        }
    }

    /** Posts to the stand-in's operator path. */
    private static void operator(ExampleSetup setup, String path, String body) throws Exception {
        // setDoOutput makes the request a POST carrying the body; getResponseCode sends it and
        // waits for the reply, failing the test unless the server answered 200.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(setup.server.url() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Awaited to completion so the calls that follow find a signed-in user.
     */
    private static void guest(ExampleSetup setup) {
        setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
    }

    /**
     * Passing the previous view makes the wait skip a dialog still holding that view, for example
     * after the region alert reopens the community; with null, any community view matches.
     */
    private static NXPCommunityView shownCommunity(ExampleSetup setup, NXPCommunityView before) {
        setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPCommunityDialog
                && ExampleScreens.find(ExampleScreens.top(setup.game).getDialog().getWindow().getDecorView(), NXPCommunityView.class) != before);
        // The view is looked up again because the one found inside the wait is not kept.
        return ExampleScreens.find(ExampleScreens.top(setup.game).getDialog().getWindow().getDecorView(), NXPCommunityView.class);
    }

    @Test
    public void homeTypesOneAndThreeFillTheFirstPlaceOnly() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            guest(setup);
            // Each pass sets the home type, opens, checks and closes, then waits for an empty top
            // so the next pass gets a new dialog. TYPE1 expects the full banner in place1 with the
            // list hidden, TYPE3 the reverse, and place2 is gone in both.
            for (String type : new String[]{"TYPE1", "TYPE3"}) {
                operator(setup, "/D/community", "{\"homeType\":\"" + type + "\"}");
                setup.account().showCommunity(setup.game, null, null, null);
                NXPCommunityView view = shownCommunity(setup, null);
                android.view.View place1 = view.findViewById(R.id.place1);
                int shown = type.equals("TYPE1") ? R.id.full_banner_view : R.id.banner_list_view;
                int hidden = type.equals("TYPE1") ? R.id.banner_list_view : R.id.full_banner_view;
                assertEquals(android.view.View.VISIBLE, place1.findViewById(shown).getVisibility());
                assertEquals(android.view.View.GONE, place1.findViewById(hidden).getVisibility());
                assertEquals(android.view.View.GONE, view.findViewById(R.id.place2).getVisibility());
                view.findViewById(R.id.btn_close).performClick();
                setup.waitFor(() -> ExampleScreens.top(setup.game) == null);
            }
        }
    }

    @Test
    public void aPickedRegionIsShownAndOneNoLongerOfferedAsksToStayOrChange() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            guest(setup);
            // With two communities the region picker appears, and the first title, Global, starts
            // selected.
            operator(setup, "/D/community", "{\"communities\":[{\"communityId\":1,\"userTitle\":\"Global\"},{\"communityId\":2,\"userTitle\":\"Japan\"}]}");
            setup.account().showCommunity(setup.game, null, null, null);
            NXPCommunityView view = shownCommunity(setup, null);
            NXPCommunityRegionChangeView regions = ExampleScreens.find(view, NXPCommunityRegionChangeView.class);
            android.widget.Spinner spinner = ExampleScreens.find(regions, android.widget.Spinner.class);
            assertEquals("Global", spinner.getSelectedItem());
            // Selecting index 1 picks Japan; confirming rebuilds the region view, so the test
            // waits for a new instance rather than reading the old reference.
            spinner.setSelection(1);
            regions.findViewById(R.id.confirmButton).performClick();
            // Taken before the rebuild so the later close can be checked on this same dialog
            // instance.
            NXPCommunityDialog community = (NXPCommunityDialog) ExampleScreens.top(setup.game);
            android.view.View screen = community.getDialog().getWindow().getDecorView();
            setup.waitFor(() -> ExampleScreens.find(screen, NXPCommunityRegionChangeView.class) != regions);   // built again for the region
            NXPCommunityView changed = ExampleScreens.find(screen, NXPCommunityView.class);
            assertEquals("Japan", ExampleScreens.find(ExampleScreens.find(changed, NXPCommunityRegionChangeView.class), android.widget.Spinner.class).getSelectedItem());
            assertEquals(NXPCommunityDialog.NXPCommunityTab.HOME, changed.getSelectedTab());
            // After the change the community tab's page ends with "/japan"; for the user's own
            // community it later ends with "/global".
            changed.getTab(NXPCommunityDialog.NXPCommunityTab.COMMUNITY).getView().performClick();
            setup.waitFor(() -> String.valueOf(ExampleScreens.showing(setup.game).get("url")).endsWith("/japan"));
            changed.findViewById(R.id.btn_close).performClick();
            setup.waitFor(() -> !community.isAdded());   // closed after the region change too

            // the community no longer offers the change: the alert; changing shows the user's own
            operator(setup, "/D/community", "{\"communities\":[{\"communityId\":1,\"userTitle\":\"Global\"}]}");
            // Only Global is offered now while Japan was picked, so an alert shows first; the
            // emptiness check confirms no page is showing behind it.
            setup.account().showCommunity(setup.game, null, null, null);
            setup.waitFor(() -> setup.shown(R.id.alert_btn_negative) != null);
            assertTrue(com.callalin.example.ExampleScreens.showing(setup.game).isEmpty());
            // The negative button goes on with the community still offered; since only one
            // community remains, the new view has no region tab.
            setup.shown(R.id.alert_btn_negative).performClick();
            NXPCommunityView own = shownCommunity(setup, changed);
            assertNull(own.getTab(NXPCommunityDialog.NXPCommunityTab.REGION));
            own.getTab(NXPCommunityDialog.NXPCommunityTab.COMMUNITY).getView().performClick();
            setup.waitFor(() -> String.valueOf(ExampleScreens.showing(setup.game).get("url")).endsWith("/global"));
        }
    }

    @Test
    public void comingSoonIsAPopupUnavailableAFailureAndMaintenanceShowsItsDates() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            guest(setup);
            // With this answer the failure listener stays empty while the alert shows and is
            // filled only after its positive button, with COMMUNITY_RESTRICT_COUNTRY.
            operator(setup, "/D/community", "{\"errorCode\":33920}");
            AtomicReference<NXToyResult> failed = new AtomicReference<>();
            setup.account().showCommunity(setup.game, null, null, failed::set);
            setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null);
            assertNull("the failure waits for the popup", failed.get());
            setup.shown(R.id.alert_btn_positive).performClick();
            setup.waitFor(() -> failed.get() != null);
            assertEquals(NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode(), failed.get().errorCode);

            // This answer reaches the failure listener through await without any popup, as
            // COMMUNITY_UNKNOWN_ERROR.
            operator(setup, "/D/community", "{\"errorCode\":1}");
            NXToyResult unavailable = setup.await(done -> setup.account().showCommunity(setup.game, null, null, done::accept));
            assertEquals(NXToyErrorCode.COMMUNITY_UNKNOWN_ERROR.getCode(), unavailable.errorCode);

            // errorDetail holds JSON inside a JSON string, hence the escaped quotes; with this
            // answer the dialog still opens, showing the maintenance view.
            operator(setup, "/D/community", "{\"errorCode\":33999,\"errorDetail\":\"{\\\"startDate\\\":\\\"2027.01.05 10:00\\\",\\\"endDate\\\":\\\"2027.01.05 14:00\\\",\\\"content\\\":\\\"Server upgrade\\\"}\"}");
            setup.account().showCommunity(setup.game, null, null, null);
            NXPCommunityView view = shownCommunity(setup, null);
            assertEquals(android.view.View.VISIBLE, view.findViewById(R.id.maintenance_view).getVisibility());
            // The expected text gives the KST window, then the same window 17 hours earlier as PST
            // and 14 hours earlier as EST, one line each; the EST end falls on midnight of the
            // next day.
            assertEquals("[KST] 2027.01.05 10:00 - 2027.01.05 14:00\n[PST] 2027.01.04 17:00 - 2027.01.04 21:00\n[EST] 2027.01.04 20:00 - 2027.01.05 00:00",
                    ((android.widget.TextView) view.findViewById(R.id.tvMaintenanceTime)).getText().toString());
        }
    }
}
