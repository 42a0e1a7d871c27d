package kr.co.callalin.toy.android.ui.web;

import kr.co.callalin.npaccount.web.result.NXPToyWebResult;

/**
 * Told of a web view's page loads: started, finished, or failed with the error as a result.
 */
public interface NXPWebViewListener {
    void onStartedLoading(String url);

    void onFinishedLoading(String url);

    /**
     * Failures arrive as an NXPToyWebResult, not as raw WebView error arguments.
     */
    void onReceivedError(NXPToyWebResult toyWebResult);
}
