/*
 * Drives the game web view only through the static NXPWebJNISupport calls, with EngineHost
 * recording each listener call as a text line such as JS|id|code|json or JSS|id|code|scheme|url.
 * Each test creates a web from a JSON settings string and attaches listeners under numeric ids. It
 * shows the web, waits in shown() until the view exists and has loaded the expected URL, then
 * calls the view's WebViewClient by hand and checks EngineHost.lastCall().
 */
package kr.co.callalin.npaccount.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.example.ExampleScreens;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.jnisupport.NPCloseListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPWebJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPWebListenerJNISupport;
import kr.co.callalin.npaccount.jnisupport.NXPWebSchemeActionListenerJNISupport;
import kr.co.callalin.toy.android.ui.web.NXPWebView;
import standin.engine.EngineHost;

/**
 * The game's web view as the engine drives it through NXPWebJNISupport (the engine stand-in
 * records what reaches it): a page's load, the game's scheme, a page that can't be reached, and
 * the close, after which the web is no longer found by its id. Robolectric's WebView loads no
 * page, so the test tells the view's client how each load went.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPWebJobTest {

    /**
     * Waits twice: first for an NXPWebView in the activity's decor view, then for its inner
     * WebView to have been asked to load exactly url. This ensures client callbacks are not sent
     * before the load begins.
     */
    private static WebView shown(ExampleSetup setup, String url) {
        setup.waitFor(() -> ExampleScreens.find(setup.game.getWindow().getDecorView(), NXPWebView.class) != null);
        WebView view = ExampleScreens.find(ExampleScreens.find(setup.game.getWindow().getDecorView(), NXPWebView.class), WebView.class);
        setup.waitFor(() -> url.equals(shadowOf(view).getLastLoadedUrl()));
        return view;
    }

    @Test
    public void theEngineShowsAPageHearsItsLoadAndSchemeAndClosesIt() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Registers the listener classes with the engine host so that their calls get
            // recorded.
            EngineHost.attach(NXPWebListenerJNISupport.class, NPCloseListenerJNISupport.class, NXPWebSchemeActionListenerJNISupport.class);
            NXPWeb web = NXPWebJNISupport.create("{\"tag\":\"GameWeb\"}");
            // create does not return the id, so the test scans upward from 1 until the lookup
            // gives this web; the same id is checked again after close.
            int id = 1;
            while (NXPWeb.findWebById(id) != web) id++;
            // Listener ids 21, 22 and 23 come back as the second field of each recorded line,
            // which tells which listener fired.
            NXPWebJNISupport.setOnFinishedLoadingListener(web, new NXPWebListenerJNISupport(21));
            NXPWebJNISupport.setCloseListener(web, new NPCloseListenerJNISupport(22));
            String page = setup.server.url() + "/web?page=home";
            NXPWebJNISupport.showWithRequest(web, setup.game, "{\"url\":\"" + page + "\",\"schemeActions\":{\"game://\":{}}}", new NXPWebSchemeActionListenerJNISupport(23));

            WebView view = shown(setup, page);
            view.getWebViewClient().onPageFinished(view, page);
            assertTrue(EngineHost.lastCall(), EngineHost.lastCall().startsWith("JS|21|0|{\"result\":{\"url\":\"" + page + "\"}"));
            // Returning true means the view does not load the URL; the listener gets the matched
            // scheme and the full URL.
            assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(view, "game://reward?item=7"));
            assertEquals("JSS|23|0|game://|game://reward?item=7", EngineHost.lastCall());

            NXPWebJNISupport.close(web);
            // The close is reported asynchronously, so the test waits. The payload names the
            // screen by the settings tag, and the id no longer finds the web afterwards.
            setup.waitFor(() -> EngineHost.lastCall().startsWith("JS|22|0|"));
            assertTrue(EngineHost.lastCall().contains("\"screenName\":\"GameWeb\""));
            assertNull(NXPWeb.findWebById(id));
        }
    }

    @Test
    public void aPageThatCannotBeReachedReachesTheErrorListener() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            EngineHost.attach(NXPWebListenerJNISupport.class);
            NXPWeb web = NXPWebJNISupport.create("not settings");   // unreadable settings: the defaults
            // The default settings are zero margins on all four sides and the DefaultWeb tag.
            assertEquals("{\"margins\":{\"left\":0,\"top\":0,\"right\":0,\"bottom\":0},\"tag\":\"DefaultWeb\"}", NXPWebJNISupport.getWebSettings(web));
            NXPWebJNISupport.setOnReceivedErrorListener(web, new NXPWebListenerJNISupport(31));
            String page = "http://127.0.0.1:9/down";
            NXPWebJNISupport.showWithUrl(web, setup.game, page);

            WebView view = shown(setup, page);
            // A connect error from the client reaches the error listener with the url and
            // errorCode 10004 in its JSON.
            view.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, "refused", page);
            assertTrue(EngineHost.lastCall(), EngineHost.lastCall().startsWith("JS|31|0|{\"result\":{\"url\":\"" + page + "\"},\"errorCode\":10004"));
        }
    }
}
