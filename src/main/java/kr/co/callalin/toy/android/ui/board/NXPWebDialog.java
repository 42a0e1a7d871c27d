/*
 * Generic web dialog whose layout depends on whether the web info asks for a title bar. The titled
 * layout shows the web info title with the back button hidden, and the other layout uses the
 * common web layout with differently named button ids. initContent decodes the web info from the
 * arguments, and getManagedViewIdList reads the same flag, so its id list matches the chosen
 * layout. hideBackButton sets a flag that keeps the back button invisible and makes the back key
 * close the dialog.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * NXPWebDialog 는 Web 문구 표시를 위한 기본 UI 이다.
 */
public class NXPWebDialog extends NPWebDialogBase {
    public static final String TAG = "NXPWebDialog";

    // 뒤로 가기 버튼을 숨기고 뒤로 가기 시 다이얼로그를 닫도록 하는 플래그.
    private boolean backButtonHidden = false;

    /**
     * In the titled layout the back button starts invisible, and the header text comes from
     * webInfo, so webInfo must already be decoded.
     */
    private void initWithTitleBar(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_web);

        backButton = dialog.findViewById(R.id.backBtn);
        backButton.setVisibility(View.INVISIBLE);
        TextView title = (TextView) dialog.findViewById(R.id.title);
        title.setText(this.webInfo.getTitle());
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        closeButton = dialog.findViewById(R.id.closeBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    /**
     * The layout without a title bar uses btnBack and btnClose ids and has no title view.
     */
    private void initWithoutTitleBar(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_common_web);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);
    }

    /**
     * Theme and JSON web info go into the arguments; scheme actions are passed straight to the new
     * instance.
     */
    @NonNull
    public static NXPWebDialog newInstance(Activity activity, NXPWebInfo info) {
        final NXPWebDialog dialog = new NXPWebDialog();
        final Bundle args = new Bundle();
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(info));
        dialog.setArguments(args);

        // 추가 이벤트 액션 지정 처리.
        dialog.setSchemeActions(info.getSchemeActions());
        return dialog;
    }

    @Override
    public String getDialogName() {
        return "webview";
    }

    @Override
    public View createView() {
        // The web view is created before super.createView so initContent can add it to the
        // container, with the common web view background colour.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        return super.createView();
    }

    @Override
    protected List<Integer> getManagedViewIdList() {
        // Reads webInfo, so it relies on initContent having run; the ids returned match the layout
        // that initContent loaded.
        if (this.webInfo.hasTitleBar()) {
            return Arrays.asList(
                    R.id.backBtn,
                    R.id.title,
                    R.id.webViewContainer,
                    R.id.closeBtn,
                    R.id.npcommon_progress_bar);
        } else {
            return Arrays.asList(
                    R.id.btnClose,
                    R.id.btnBack,
                    R.id.npcommon_progress_bar,
                    R.id.webViewContainer);
        }
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    void initContent(Dialog dialog) {
        // Decoded from the JSON stored by newInstance, with "{}" as the fallback.
        this.webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);

        if (this.webInfo.hasTitleBar()) {
            initWithTitleBar(dialog);
        } else {
            initWithoutTitleBar(dialog);
        }
    }

    /**
     * 사용자의 뒤로 가기 이벤트 처리([뒤로]하드웨어 버튼)
     * 뒤로 가기 버튼이 숨겨진 경우에는 다이얼로그를 닫고 아닌 경우에는 기본 처리를 따른다.
     */
    @Override
    public void onBackPressed() {
        if (backButtonHidden) {
            dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * WebViewClient 와 관련된 처리 및 이벤트 처리를 위한 인터셉터를 제공한다.
     *
     * @return custom webViewClient.
     */
    @Override
    protected WebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void checkCanGoBack(WebView view, String url) {
                // With the flag set, the base back-navigation check is skipped and the button is
                // kept invisible after each navigation.
                if (backButtonHidden && backButton != null) {
                    backButton.setVisibility(View.INVISIBLE);
                } else {
                    super.checkCanGoBack(view, url);
                }
            }
        };
    }

    /**
     * Only sets the flag: a visible button stays visible until the next checkCanGoBack call, while
     * the back key dismisses from then on.
     */
    public void hideBackButton() {
        this.backButtonHidden = true;
    }
}
