/*
 * Shows web content in a full-screen dialog. createView builds the WebView first, and initContent
 * then reads the web info argument, sets the common web layout, places that WebView in its
 * container and looks up the back, close and progress views.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

public abstract class NPWebDialogFullScreen extends NPWebDialogBase {

    public static final String TAG = NPWebDialogFullScreen.class.getSimpleName();

    @Override
    public View createView() {
        // Dialog 생성 직후 WebView 를 생성한다.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);

        // initContent adds this WebView to the container, so it has to be built before this point.
        return super.createView();
    }

    @Override
    protected List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.btnClose, R.id.btnBack, R.id.npcommon_progress_bar, R.id.webViewContainer);
    }

    @Override
    public void initContent(Dialog dialog) {
        // A missing argument falls back to an empty JSON object rather than null.
        String webInfoString = getArguments().getString(KEY_WEB_INFO, "{}");
        webInfo = NXJsonUtil.fromObject(webInfoString, NXPWebInfo.class);

        dialog.setContentView(R.layout.nxp_common_web);

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        // The WebView fills its container in both width and height.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }
}
