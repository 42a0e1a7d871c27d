/*
 * A full-screen web view fragment that is added over an activity's content view and driven through
 * the INXPWeb calls. Settings are stored as JSON in the fragment arguments and decoded lazily into
 * the webSettings field, which then controls the web view's margins and the close result's screen
 * name. show records a first request in initialRequest and adds the fragment; onCreateView builds
 * the web view, applies margins and loads that request. Later load, goBack and close calls are
 * posted to the UI thread and quietly do nothing when the activity is gone.
 */
package kr.co.callalin.toy.android.ui.web;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.NXPWebSettings;
import kr.co.callalin.npaccount.web.NXPWebURLRequest;

public class NXPWebFragment extends Fragment implements INXPWeb {

    /**
     * Argument key under which the settings are kept as a JSON string, so they survive re-creation
     * of the fragment.
     */
    private static final String KEY_WEB_SETTINGS = "webSettings";

    /**
     * Cached settings. This is null until set, or until loadWebSettings decodes it from the
     * arguments, and loadWebSettings fills it with a default when decoding fails.
     */
    private NXPWebSettings webSettings;

    /**
     * Request recorded by show before the view exists. onCreateView loads it, and because it is
     * never cleared, a rebuilt view loads it again.
     */
    private NXPWebURLRequest initialRequest;

    /**
     * Null until onCreateView runs; every method that uses it checks for null first.
     */
    private NXPWebView webView;
    /**
     * Held so that a listener set before the view exists is attached when onCreateView creates the
     * web view.
     */
    private NXPWebViewListener webViewListener;

    private NPCloseListener closeListener;

    public static NXPWebFragment newInstance(final NXPWebSettings webSettings) {
        final NXPWebFragment fragment = new NXPWebFragment();
        final Bundle bundle = new Bundle();
        if (webSettings != null) {
            String webSettingsString = null;
            try {
                // If serialization throws, a null string is stored and loadWebSettings later falls
                // back to default settings.
                webSettingsString = NXJsonUtil.toJsonString(webSettings);
            } catch (Exception exception) {
                ToyLog.d("Failed toJsonString webSettings : " + webSettings + ", exception : " + exception.toString());
                exception.printStackTrace();
            }
            bundle.putString(KEY_WEB_SETTINGS, webSettingsString);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void setWebSettings(@NonNull final NXPWebSettings webSettings) {
        Bundle bundle = getArguments();

        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }

        String json = null;
        try {
            json = NXJsonUtil.toJsonString(webSettings);
        } catch (Exception exception) {
            ToyLog.d("Failed toJsonString webSettings : " + webSettings + ", exception : " + exception.toString());
            exception.printStackTrace();
        }

        // When serialization yields nothing, the stored settings and the field stay unchanged.
        if (NXStringUtil.isNull(json)) {
            return;
        }

        bundle.putString(KEY_WEB_SETTINGS, json);

        this.webSettings = webSettings;

        // Margins are re-applied only on a fragment that is attached; otherwise onCreateView lays
        // out the view later.
        if (isAdded()) {
            layoutWebView();
        }
    }

    @Override
    public NXPWebSettings getWebSettings() {
        // Settings are decoded from the arguments on first use, so this never returns null.
        if (webSettings == null) {
            loadWebSettings();
        }
        return webSettings;
    }

    @Override
    public void setWebViewListener(NXPWebViewListener webViewListener) {
        this.webViewListener = webViewListener;

        if (webView != null) {
            webView.setWebViewListener(webViewListener);
        }
    }

    @Override
    public void setCloseListener(final NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    @Override
    public void load(@NonNull final String url) {

        // Without an attached activity the call is dropped. The view is touched only on the UI
        // thread, and a load before onCreateView is lost, so the first page goes through show
        // instead.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (webView != null) {
                    webView.load(url);
                }
            }
        });
    }

    @Override
    public void load(@NonNull final NXPWebURLRequest request) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (webView != null) {
                    webView.load(request);
                }
            }
        });
    }

    @Override
    public void goBack() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                if (webView != null) {
                    webView.goBack();
                }
            }
        });
    }

    @Override
    public boolean canGoBack() {
        // Read on the calling thread without posting, unlike goBack.
        if (webView == null) {
            return false;
        }
        return webView.canGoBack();
    }

    @Override
    public void close() {

        // Settings must be present before dispatchCloseResult, which reads their tag.
        if (webSettings == null) {
            loadWebSettings();
        }

        final Activity activity = getActivity();
        // With no live activity there is nothing to remove, but the listener still gets a success
        // result.
        if (activity == null || activity.isFinishing()) {
            dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed between posting and running, in which case
                // only the result is sent.
                if (isAdded() == false) {
                    dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
                    return;
                }
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.remove(NXPWebFragment.this);
                fragmentTransaction.commit();

                // Success is reported right after the commit, before the asynchronous transaction
                // has executed.
                dispatchCloseResult(NXToyErrorCode.SUCCESS.getCode(), "");
            }
        });
    }

    private void dispatchCloseResult(int errorCode, String errorMessage) {
        if (closeListener != null) {
            NXToyCloseResult toyCloseResult = new NXToyCloseResult(errorCode, errorMessage);
            // The settings tag becomes the screen name, so the listener sees which tag this screen
            // carried.
            toyCloseResult.screenName = webSettings.getTag();

            closeListener.onClose(toyCloseResult);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // Settings must be decoded before layoutWebView reads the margins.
        loadWebSettings();

        final FrameLayout layout = new FrameLayout(activity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The transparent container lets the activity content show through any margins around the
        // web view.
        layout.setBackgroundResource(android.R.color.transparent);

        webView = new NXPWebView(activity);
        webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Attaches a listener that was set earlier; it may still be null here and can be set later
        // through setWebViewListener.
        webView.setWebViewListener(webViewListener);
        layout.addView(webView);

        layoutWebView();

        // This is called on the UI thread, so load runs at once and finds the web view just
        // created.
        initContent();

        return layout;
    }

    private void initContent() {
        if (initialRequest != null) {
            load(initialRequest);
        }
    }

    private void layoutWebView() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fields are read when the runnable executes, so the latest view and settings are
                // used.
                final NXPWebView webView = NXPWebFragment.this.webView;
                final NXPWebSettings webSettings = NXPWebFragment.this.webSettings;

                if (webView == null || webSettings == null) {
                    return;
                }

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
                if (params == null) {
                    params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                }

                // For example, margins of left 0, top 120, right 0 and bottom 0 leave a 120-pixel
                // strip above the web view.
                Rect margins = webSettings.getMargins();
                params.setMargins(margins.left, margins.top, margins.right, margins.bottom);

                webView.setLayoutParams(params);
            }
        });
    }

    private void loadWebSettings() {

        // Keeps settings already set by setWebSettings or by an earlier decode.
        if (this.webSettings != null) {
            return;
        }

        NXPWebSettings webSettings = null;

        final Bundle bundle = getArguments();
        if (bundle != null) {
            final String webSettingsString = bundle.getString(KEY_WEB_SETTINGS);

            if (NXStringUtil.isNotNull(webSettingsString)) {
                try {
                    webSettings = NXJsonUtil.fromObject(webSettingsString, NXPWebSettings.class);
                } catch (Exception exception) {
                    ToyLog.d("Exception occurred while NXJsonUtil.fromObject(webSettingsString) : " + exception.toString() + ", webSettingsString : " + webSettingsString);
                    exception.printStackTrace();
                }
            }
        }

        // A missing or undecodable argument falls back to default settings, so the field is
        // non-null after this call.
        if (webSettings == null) {
            webSettings = new NXPWebSettings();
        }

        this.webSettings = webSettings;
    }

    @Override
    public void show(final Activity activity, @Nullable final String url) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToyLog.d("Activity has already been finished.");
                    return;
                }

                // A second show on an attached fragment only loads the URL instead of adding the
                // fragment again.
                if (isAdded()) {
                    ToyLog.d("Fragment has already been added.");
                    if (url != null) {
                        load(url);
                    }
                    return;
                }

                // A null url leaves any earlier initialRequest in place.
                if (url != null) {
                    NXPWebURLRequest request = new NXPWebURLRequest(url);
                    initialRequest = request;
                }

                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is added over android.R.id.content, the activity's root content
                // view, so the web view covers the activity's content area apart from its margins.
                fragmentTransaction.add(android.R.id.content, NXPWebFragment.this);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void show(final Activity activity, @Nullable final NXPWebURLRequest request) {
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    ToyLog.d("Activity has already been finished.");
                    return;
                }

                // Same flow as the URL variant, using the request as given.
                if (isAdded()) {
                    ToyLog.d("Fragment has already been added.");
                    if (request != null) {
                        load(request);
                    }
                    return;
                }
                if (request != null) {
                    initialRequest = request;
                }
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.add(android.R.id.content, NXPWebFragment.this);
                fragmentTransaction.commit();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Lifecycle calls are forwarded only once the web view exists.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (webView != null) {
            webView.onPause();
        }
    }

}
