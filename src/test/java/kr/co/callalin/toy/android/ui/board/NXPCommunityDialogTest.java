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
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityView;

/**
 * The community through NPAccount: it opens on its home; a banner to a thread or board opens that
 * page in the community tab, a web link opens through showWeb, and a banner that lands in the
 * game goes to the game's banner listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPCommunityDialogTest {

    private static NXToyCommunityBanner banner(String linkType, String linkValue) {
        NXToyCommunityBanner banner = new NXToyCommunityBanner();
        banner.linkType = linkType;
        banner.linkValue = linkValue;
        return banner;
    }

    @Test
    public void theCommunityShowsToASignedInPlayerOnlyAndCloses() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXToyResult refused = setup.await(done -> setup.account().showCommunity(setup.game, null, null, done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.errorCode);

            setup.<NXToyResult>await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
            AtomicReference<NXToyCloseResult> closed = new AtomicReference<>();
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
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("3001").setNpToken("token").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            List<String> landed = new ArrayList<>();
            setup.account().showCommunity(setup.game, landed::add, null, null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPCommunityDialog);
            NXPCommunityDialog community = (NXPCommunityDialog) ExampleScreens.top(setup.game);
            String base = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community);

            community.onClickBanner(banner("THREAD", "42"));
            setup.waitFor(() -> String.valueOf(ExampleScreens.showing(setup.game).get("url")).contains("thread"));
            assertEquals(base + "/example/thread?threadId=42", ExampleScreens.showing(setup.game).get("url"));

            community.onClickBanner(banner("META", "reward=100"));
            assertEquals(List.of("reward=100"), landed);

            community.onClickBanner(banner("WEB_LINK", "http://127.0.0.1/event"));
            setup.waitFor(() -> ExampleScreens.top(setup.game) instanceof NXPWebDialog);
            assertEquals("http://127.0.0.1/event", ExampleScreens.showing(setup.game).get("url"));
            assertTrue(community.isAdded());
        }
    }
}
