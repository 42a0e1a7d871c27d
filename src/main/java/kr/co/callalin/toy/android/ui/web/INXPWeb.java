/*
 * Contract for an in-app web screen that is configured with settings and listeners, shown over an
 * activity, told to load a URL or request, navigated back and closed.
 */
package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

public interface INXPWeb {

    void setWebSettings(@NonNull NXPWebSettings webSettings);

    NXPWebSettings getWebSettings();

    void setWebViewListener(NXPWebViewListener webViewListener);

    void setCloseListener(NPCloseListener closeListener);

    void load(@NonNull final String url);

    void load(@NonNull final NXPWebURLRequest request);

    void goBack();

    boolean canGoBack();

    /**
     * Dismiss view Fragment
     */
    void close();

    void show(final Activity activity, @Nullable final String url);

    void show(final Activity activity, @Nullable final NXPWebURLRequest request);

}
