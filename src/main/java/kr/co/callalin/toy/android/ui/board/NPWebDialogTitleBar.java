/*
 * Builds a web dialog with a title bar, a back button, a close button and a progress bar.
 * createView creates the WebView before the base class builds its view. initContent later parses
 * the web_info argument, inflates the layout, sets the title and puts that same WebView into its
 * container.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;

public abstract class NPWebDialogTitleBar extends NPWebDialogBase {
    public static final String TAG = "NPWebDialogTitleBar";

    @Override
    public View createView() {
        // initContent adds this WebView to the container, so it relies on createView having run
        // first.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);

        return super.createView();
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(
                R.id.backBtn, R.id.title, R.id.webViewContainer, R.id.closeBtn, R.id.npcommon_progress_bar
        );
    }

    @Override
    public void initContent(Dialog dialog) {
        // A missing web_info argument falls back to an empty JSON object, so there is always a
        // string to parse.
        String infoStr = getArguments().getString("web_info", "{}");
        webInfo = NXJsonUtil.fromObject(infoStr, NXPWebInfo.class);

        dialog.setContentView(R.layout.nxp_web);

        backButton = dialog.findViewById(R.id.backBtn);
        // The back button starts hidden; nothing in this class makes it visible again.
        backButton.setVisibility(View.INVISIBLE);

        TextView titleBarTextView = dialog.findViewById(R.id.title);
        titleBarTextView.setText(webInfo.getTitle());

        webViewContainer = dialog.findViewById(R.id.webViewContainer);
        // The WebView fills the container in both width and height.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        closeButton = dialog.findViewById(R.id.closeBtn);
        progressBar = dialog.findViewById(R.id.npcommon_progress_bar);
    }
}
