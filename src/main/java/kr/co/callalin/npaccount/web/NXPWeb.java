/*
 * Wraps an in-app web fragment so callers can show it, load URLs or requests, navigate back and
 * close it; each call that forwards to the fragment first checks that it exists and logs
 * otherwise. Instances come from create, which registers each one in a static cache under an
 * increasing integer ID so findWebById can retrieve it later. The constructor wires the fragment's
 * load, error and close events to this object's optional listeners and tags each result with the
 * InAppWebView request tag. When the fragment reports closing, the instance removes itself from
 * the cache.
 */
package kr.co.callalin.npaccount.web;

import android.app.Activity;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXStringUtil;

import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.web.listener.NXPWebListener;
import kr.co.callalin.npaccount.web.result.NXPToyWebResult;
import kr.co.callalin.toy.android.ui.web.INXPWeb;
import kr.co.callalin.toy.android.ui.web.NXPWebFragment;
import kr.co.callalin.toy.android.ui.web.NXPWebViewListener;

public class NXPWeb {
    private NPCloseListener closeListener;

    /**
     * Each may stay null; the matching dispatch method then drops the event.
     */
    private NXPWebListener onFinishedLoadingListener, onReceivedErrorListener, onStartedLoadingListener;

    /**
     * Assigned by the cache right after construction, starting at 1; zero means the instance is
     * not yet registered.
     */
    private int webId;

    private INXPWeb web;

    /**
     * Shared by all instances. It holds each created web until its close event, so findWebById
     * works across callers.
     */
    private static NXPWebCache webCache = new NXPWebCache();

    private NXPWeb(NXPWebSettings webSettings) {
        INXPWeb web = NXPWebFragment.newInstance(webSettings);
        // These anonymous listeners read the listener fields when events fire, so setters called
        // after create still take effect.
        web.setWebViewListener(new NXPWebViewListener() {
            @Override
            public void onFinishedLoading(String url) {
                ToyLog.d("onFinishedLoading : " + url);
                dispatchFinishedLoadingCallback(url);
            }

            @Override
            public void onReceivedError(NXPToyWebResult toyWebResult) {
                ToyLog.d("onReceivedError : " + toyWebResult);
                dispatchReceivedErrorCallback(toyWebResult);
            }

            @Override
            public void onStartedLoading(String url) {
                ToyLog.d("onStartedLoading : " + url);
                dispatchStartedLoadingCallback(url);
            }
        });
        web.setCloseListener(new NPCloseListener() {
            @Override
            public void onClose(NXToyCloseResult toyCloseResult) {
                ToyLog.d("onClose : " + toyCloseResult);

                // The tag is set only when a close listener exists, but the cache entry is removed
                // either way.
                if (closeListener != null) {
                    toyCloseResult.requestTag = NXToyRequestTag.InAppWebView.getValue();
                    closeListener.onClose(toyCloseResult);
                }

                // 캐시에서 삭제
                webCache.removeFromCache(webId);
            }
        });

        this.web = web;
    }

    /**
     * Builds every instance. Settings may be null and are passed straight to
     * NXPWebFragment.newInstance.
     */
    public static NXPWeb create(@Nullable NXPWebSettings webSettings) {
        ToyLog.d("create webSettings : " + webSettings);

        NXPWeb web = new NXPWeb(webSettings);

        // 캐시에 등록
        webCache.addToCache(web);

        // The ID is already set when this returns, and the close callback reads webId at close
        // time, so it removes the right entry.
        return web;
    }

    private void dispatchFinishedLoadingCallback(String url) {
        if (onFinishedLoadingListener == null) {
            return;
        }

        // Builds a fresh result with the URL and the InAppWebView tag.
        NXPToyWebResult toyWebResult = new NXPToyWebResult();
        toyWebResult.result.url = url;
        toyWebResult.requestTag = NXToyRequestTag.InAppWebView.getValue();

        onFinishedLoadingListener.onResult(toyWebResult);
    }

    private void dispatchReceivedErrorCallback(NXPToyWebResult toyWebResult) {
        if (onReceivedErrorListener == null) {
            return;
        }

        // Reuses the fragment's error result and overwrites its requestTag before passing it on.
        toyWebResult.requestTag = NXToyRequestTag.InAppWebView.getValue();
        onReceivedErrorListener.onResult(toyWebResult);
    }

    private void dispatchStartedLoadingCallback(String url) {
        if (onStartedLoadingListener == null) {
            return;
        }

        NXPToyWebResult toyWebResult = new NXPToyWebResult();
        toyWebResult.result.url = url;
        toyWebResult.requestTag = NXToyRequestTag.InAppWebView.getValue();

        onStartedLoadingListener.onResult(toyWebResult);
    }

    /**
     * Returns null for an ID that was never issued or is already closed, since SparseArray.get
     * yields null for absent keys.
     */
    public static NXPWeb findWebById(int webId) {
        return webCache.get(webId);
    }

    /**
     * Reports false, rather than failing, when no fragment exists.
     */
    public boolean canGoBack() {
        if (web == null) {
            ToyLog.d("Failed to check canGoBack. Web is null");
            return false;
        }

        boolean canGoBack = web.canGoBack();
        ToyLog.d("canGoBack : " + (canGoBack ? "true" : "false"));
        return canGoBack;
    }

    /**
     * Removal from the cache waits for the fragment's close callback, not for this call.
     */
    public void close() {
        if (web != null) {
            web.close();
        }
    }

    /**
     * Returns null when no fragment exists.
     */
    public NXPWebSettings getWebSettings() {
        if (web == null) {
            ToyLog.d("Cannot get webSettings. Web is null");
            return null;
        }

        return web.getWebSettings();
    }

    public void goBack() {
        if (web == null) {
            ToyLog.d("Cannot go back. Web is null");
            return;
        }

        ToyLog.d("goBack");

        web.goBack();
    }

    /**
     * A URL rejected by NXStringUtil.isNull is dropped with a log line, and nothing loads.
     */
    public void load(String url) {
        if (NXStringUtil.isNull(url)) {
            ToyLog.d("url is null or empty.");
            return;
        }

        if (web == null) {
            ToyLog.d("Web is null. Cannot load " + url);
            return;
        }

        ToyLog.d("NXPWeb load url. url : " + url);

        web.load(url);
    }

    public void load(NXPWebURLRequest webURLRequest) {
        if (webURLRequest == null) {
            ToyLog.d("request is null.");
            return;
        }

        if (web == null) {
            ToyLog.d("Web is null. Cannot load request : " + webURLRequest);
            return;
        }

        ToyLog.d("Load request : " + webURLRequest);

        web.load(webURLRequest);
    }

    /**
     * Stores the listener; it is consulted only when the fragment reports closing.
     */
    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setOnFinishedLoadingListener(NXPWebListener webListener) {
        onFinishedLoadingListener = webListener;
    }

    public void setOnReceivedErrorListener(NXPWebListener webListener) {
        onReceivedErrorListener = webListener;
    }

    public void setOnStartedLoadingListener(NXPWebListener webListener) {
        onStartedLoadingListener = webListener;
    }

    /**
     * A null argument leaves the fragment's current settings unchanged.
     */
    public void setWebSettings(NXPWebSettings webSettings) {
        if (webSettings == null) {
            ToyLog.d("Failed setWebSettings. webSettings is null");
            return;
        }

        if (web == null) {
            ToyLog.d("Cannot set webSettings. Web is null");
            return;
        }

        web.setWebSettings(webSettings);
    }

    /**
     * The url is logged and forwarded without the null check that load applies.
     */
    public void show(@NonNull Activity activity, String url) {
        if (web == null) {
            ToyLog.d("Cannot show web. Web is null");
            return;
        }

        ToyLog.d("show web, url : " + url);
        web.show(activity, url);
    }

    public void show(@NonNull Activity activity, NXPWebURLRequest webURLRequest) {
        if (web == null) {
            ToyLog.d("Cannot show web. Web is null");
            return;
        }

        ToyLog.d("show web, request : " + webURLRequest);
        web.show(activity, webURLRequest);
    }

    /**
     * Keeps live webs by ID in a SparseArray, a map from int keys to values.
     */
    private static class NXPWebCache {
        private int lastWebId = 0;
        private SparseArray<NXPWeb> cachedWebs = new SparseArray<>();

        private void addToCache(NXPWeb web) {
            // Pre-increment makes the first ID 1, and IDs are not reused because lastWebId only
            // grows.
            web.webId = ++lastWebId;
            cachedWebs.put(web.webId, web);
        }

        private NXPWeb get(int webId) {
            return cachedWebs.get(webId);
        }

        /**
         * Removing an absent ID does nothing, so a repeated close event has no further effect.
         */
        private void removeFromCache(int webId) {
            cachedWebs.remove(webId);
        }
    }
}
