/*
 * Opens pages through NPAccount's showWeb and the notice, FAQ and item probability calls, then
 * reads the map ExampleScreens.showing returns for the top screen, mainly its "screen", "title"
 * and "url" entries. showWeb's listener gets an NXToyCloseResult once the page closes. The last
 * test opens its three pages one after another, closing each and waiting for an empty top before
 * the next.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;

/**
 * The web pages of NPAccount: showWeb shows the page under its title (or full screen without a
 * title bar) and reports the close; notice, FAQ and item probability are pages of the page server.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPWebPagesTest {

    @Test
    public void showWebShowsThePageUnderItsTitleAndReportsTheClose() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPWebInfo info = new NXPWebInfo(setup.server.url() + "/event/12");
            info.setTitle("Event");
            // The checks and the close run inside the await body, so the close result completes
            // the await, with screenName "webview" and errorCode 0.
            NXToyCloseResult closed = setup.await(done -> {
                setup.account().showWeb(setup.game, info, done::accept);
                setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
                Map<String, Object> screen = ExampleScreens.showing(setup.game);
                assertEquals(NXPWebDialog.TAG, screen.get("screen"));
                assertEquals("Event", screen.get("title"));
                assertEquals(setup.server.url() + "/event/12", screen.get("url"));
                ExampleScreens.close(setup.game);
            });
            assertEquals("webview", closed.screenName);
            assertEquals(0, closed.errorCode);
        }
    }

    @Test
    public void withoutTitleBarThePageIsFullScreen() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPWebInfo info = new NXPWebInfo(setup.server.url() + "/event/13");
            info.setTitle("Event");
            // With the title bar off, the title set above is not shown, so the map has no "title"
            // entry.
            info.setTitleBar(false);
            setup.account().showWeb(setup.game, info, null);
            setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
            Map<String, Object> screen = ExampleScreens.showing(setup.game);
            assertNull(screen.get("title"));
            assertEquals(setup.server.url() + "/event/13", screen.get("url"));
        }
    }

    @Test
    public void noticeFaqAndProbabilityArePagesOfThePageServer() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String[] paths = {"/notice", "/faq", "/probability"};
            // Each path pairs with one NPAccount call, and each expected url is the server url
            // followed by that path; waiting for an empty top keeps one page's url from being read
            // for the next call.
            for (String path : paths) {
                if (path.equals("/notice")) setup.account().showNotice(setup.game);
                if (path.equals("/faq")) setup.account().showFAQ(setup.game);
                if (path.equals("/probability")) setup.account().showItemProbability(setup.game);
                setup.waitFor(() -> ExampleScreens.top(setup.game) != null);
                assertEquals(setup.server.url() + path, ExampleScreens.showing(setup.game).get("url"));
                ExampleScreens.close(setup.game);
                setup.waitFor(() -> ExampleScreens.top(setup.game) == null);
            }
        }
    }
}
