/*
 * Builds an NXPCommunityWebView directly on a Robolectric activity, with a community result that
 * has only its alias set and a handler that records each call as a string. handleUrl's return
 * value and the recorded calls together show where each link was routed. No server or account
 * setup is involved.
 */
package kr.co.callalin.toy.android.ui.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.npaccount.board.result.NXToyGetCommunityResult;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityLinkHandler;
import kr.co.callalin.toy.android.ui.board.view.NXPCommunityWebView;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Links in the community's pages: those of this community stay in the community (its main page
 * goes back to the home tab, another page opens in view with its parameters), those elsewhere go
 * to the browser, and the SDK's own links are left to the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPCommunityWebViewTest {
    /**
     * Filled in call order by the handler; JUnit makes a new test instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Each method appends a tag and its arguments, so one list checks both order and contents; a
     * custom-tabs or fail-page call would add an entry and break the count.
     */
    private final NXPCommunityLinkHandler handler = new NXPCommunityLinkHandler() {
        @Override
        public void changeTab(NXPCommunityDialog.NXPCommunityTab tab) {
            calls.add("tab " + tab);
        }

        @Override
        public void handlePage(String deepLink, HashMap<String, Object> dic) {
            calls.add("page " + deepLink + " " + dic);
        }

        @Override
        public void openBrowser(Uri uri) {
            calls.add("browser " + uri);
        }

        @Override
        public void showCustomTabs(Activity activity, String url, NPListener listener) {
            calls.add("tabs " + url);
        }

        @Override
        public void showFailPage(HashMap<String, Object> failInfo) {
            calls.add("fail");
        }
    };

    @Test
    public void linksOfTheCommunityStayInViewOthersGoToTheBrowser() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NXToyGetCommunityResult info = new NXToyGetCommunityResult();
        info.alias = "mygame";
        NXPCommunityWebView view = new NXPCommunityWebView(activity, info, handler);

        // True means the view took the link itself; the board link under the alias reaches
        // handlePage with "board" as the deep link and the query as the map {boardId=7}.
        assertTrue(view.handleUrl("https://community.example/mygame/board?boardId=7", null));
        assertTrue(view.handleUrl("https://community.example/mygame/main", null));
        assertTrue(view.handleUrl("https://community.example/othergame/board", null));
        // The sdk path returns false and records no call, which is why exactly three calls are
        // expected.
        assertFalse(view.handleUrl("https://community.example/sdk/upload", null));

        assertEquals(3, calls.size());
        assertEquals("page board {boardId=7}", calls.get(0));
        assertEquals("tab HOME", calls.get(1));
        assertEquals("browser https://community.example/othergame/board", calls.get(2));
    }
}
