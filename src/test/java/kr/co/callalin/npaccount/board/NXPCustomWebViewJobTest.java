/*
 * One test drives the custom web view through the account API. It shows the view at margins taken
 * from a Rect, shows it again to move it, and loads a URL whose callback waits for onPageFinished.
 * It then goes back, closes the view, and finally loads a URL with nothing shown. findCustomWeb
 * locates the view by walking the window's decor view tree, and its null result is what proves the
 * view was removed.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.toy.android.ui.board.view.NXPCustomWebView;

@RunWith(RobolectricTestRunner.class)
public class NXPCustomWebViewJobTest {

    /**
     * Depth-first search that returns the first NXPCustomWebView in child order, descending into
     * nested groups before moving to later siblings. It returns null when the tree holds none.
     */
    private static NXPCustomWebView findCustomWeb(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof NXPCustomWebView) {
                return (NXPCustomWebView) child;
            }
            if (child instanceof ViewGroup) {
                NXPCustomWebView found = findCustomWeb((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void customWebIsPlacedInTheMarginsLoadsAndCloses() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            ViewGroup decor = (ViewGroup) setup.game.getWindow().getDecorView();

            // Rect(10, 20, 30, 40) has left 10, top 20, right 30 and bottom 40. The asserts below
            // expect leftMargin 10 and bottomMargin 40, so each Rect side becomes the margin of
            // the same side rather than a size.
            NXToyResult shown = setup.await(done -> account.showCustomWeb(setup.game, new Rect(10, 20, 30, 40), done::accept));
            assertEquals(NXToyRequestTag.ShowCustomWeb.getValue(), shown.requestTag);
            NXPCustomWebView view = findCustomWeb(decor);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            assertEquals(10, params.leftMargin);
            assertEquals(40, params.bottomMargin);

            // showing again moves the same view to the new margins
            setup.await(done -> account.showCustomWeb(setup.game, new Rect(1, 2, 3, 4), done::accept));
            // assertEquals here compares the same object, so the second show reuses the view
            // instead of adding another one.
            assertEquals(view, findCustomWeb(decor));
            // Rect(1, 2, 3, 4) has top 2, so the margins were replaced in place.
            assertEquals(2, ((FrameLayout.LayoutParams) view.getLayoutParams()).topMargin);

            // The callback is collected without await, so the test can check that no answer has
            // arrived before the page finishes.
            AtomicReference<NXToyResult> loaded = new AtomicReference<>();
            String url = setup.server.url() + "/pages/event";
            account.goCustomWebUrl(url, null, loaded::set);
            // Idling the main looper runs the posted load, so the shadow records the URL.
            shadowOf(Looper.getMainLooper()).idle();
            // The WebView is expected as the custom view's first child.
            WebView web = (WebView) view.getChildAt(0);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
            assertNull("answers when the page has loaded", loaded.get());
            // The page finish is raised by hand through the client the WebView holds. Only then
            // does the goCustomWebUrl callback fire.
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals(NXToyRequestTag.GoCustomWebUrl.getValue(), loaded.get().requestTag);

            // going back answers too
            NXToyResult back = setup.await(done -> NXPCustomWebViewManager.getInstance().goBack(done::accept));
            assertEquals(NXToyRequestTag.GoCustomWebUrl.getValue(), back.requestTag);

            NXToyResult closed = setup.await(done -> account.closeCustomWeb(done::accept));
            assertEquals(NXToyRequestTag.CloseCustomWeb.getValue(), closed.requestTag);
            // Closing detaches the view from the decor tree, so the search comes back null.
            assertNull(findCustomWeb(decor));
            assertFalse(NXPCustomWebViewManager.getInstance().isShowing());

            // with nothing shown a URL answers at once
            NXToyResult none = setup.await(done -> account.goCustomWebUrl(url, null, done::accept));
            assertEquals(NXToyRequestTag.GoCustomWebUrl.getValue(), none.requestTag);
            // view is the detached instance from before the close. Its WebView child is gone after
            // the close.
            assertTrue(view.getChildCount() == 0);
        }
    }
}
