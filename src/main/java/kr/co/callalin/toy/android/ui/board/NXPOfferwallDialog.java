/*
 * Shows an offerwall web page in a dialog whose header button switches between the offerwall
 * contents and a help page. The web view client's page-finished callback records which of the two
 * pages is showing in printedPageInfo. The header button, the back key and configuration changes
 * all branch on that value: from the contents page the button opens help and back dismisses, while
 * from help both return to the main URL. newInstance saves the caller's requested screen
 * orientation in the arguments, and onDismiss restores it. Page script can call the Offerwall
 * bridge to launch an app by package name or open its store page.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NXPOfferwallDialog extends NPWebDialogBase {

    public static final String TAG = "NXPOfferwallDialog";

    private static final String KEY_OFFERWALL_TITLE = "offerwallTitle";
    private static final String KEY_SCREEN_ORIENTATION = "screenOrientation";

    /**
     * Page-state values stored in printedPageInfo. Because 0 is also the field's default, the
     * dialog acts as if it is on the contents page until the first page finishes loading.
     */
    private static final int KEY_OFFERWALL_CONTENTS_PAGE = 0;
    private static final int KEY_OFFERWALL_HELP_PAGE = 1;

    /**
     * Header title for every page except help, read from the arguments in initContent.
     */
    private String offerwallTitle;
    private TextView title;

    /**
     * Written only in onPageFinished, so it describes the last fully loaded page rather than one
     * that is still loading.
     */
    private int printedPageInfo;
    /**
     * Built in initContent and compared with loaded URLs by substring, so any URL that contains it
     * counts as the help page.
     */
    private String helpPageUrl;

    @Override
    public String getDialogName() {
        return "offerwall";
    }

    /**
     * Packs the title, theme, the activity's current requested orientation and the JSON-serialized
     * web info into the arguments, so each value is still available if the fragment is recreated.
     */
    public static NXPOfferwallDialog newInstance(Activity activity, NXPWebInfo info, String offerwallTitle) {
        final NXPOfferwallDialog dialog = new NXPOfferwallDialog();
        final Bundle args = new Bundle();
        args.putString(KEY_OFFERWALL_TITLE, offerwallTitle);
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        args.putInt(KEY_SCREEN_ORIENTATION, activity.getRequestedOrientation());
        args.putString("web_info", NXJsonUtil.toJsonString(info));
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Does nothing until initContent has found the title view.
     */
    private void setTitle(String newTitle) {
        if (title != null) {
            title.setText(newTitle);
        }
    }

    @Override
    public View createView() {
        // The web view is created here because initContent adds it to the container and registers
        // the bridge on it. A text zoom of 100 keeps page text from following the system font
        // scale.
        currentWebView = new WebView(getActivity());
        currentWebView.setBackgroundResource(R.color.nxp_color_common_webview_background);
        currentWebView.getSettings().setTextZoom(100);
        return super.createView();
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(
                R.id.btnClose,
                R.id.btnBack,
                R.id.npcommon_progress_bar,
                R.id.webViewContainer,
                R.id.title
        );
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowOfferwall;
    }

    @Override
    void initContent(Dialog dialog) {
        // Web info is rebuilt from the JSON that newInstance stored; "{}" is used when the
        // argument is missing.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);
        ToyLog.d("NXPOfferwallDialog initContent, Dialog dialog : " + dialog);
        dialog.setContentView(R.layout.nxp_offerwall_web);
        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        title = (TextView) dialog.findViewById(R.id.title);
        closeButton = dialog.findViewById(R.id.closeBtn);
        backButton = dialog.findViewById(R.id.backBtn);
        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        offerwallTitle = getArguments().getString(KEY_OFFERWALL_TITLE);

        ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);

        // Help URL is the Page server URL followed by /offerwall/help. Until a page finishes, the
        // back-button slot shows the question icon and works as a help button.
        helpPageUrl = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Page) + "/offerwall/help";

        // Page script reaches CallOnTargetGame through the name "Offerwall".
        currentWebView.addJavascriptInterface(new NXPOfferwallJavaScriptInterface(), "Offerwall");
    }

    @Override
    protected void setHeaderButtonClickListener() {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On the contents page the button opens help. On the help page it acts like
                    // the back key, which reloads the main URL.
                    if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
                        loadURL(helpPageUrl);
                    } else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
                        onBackPressed();
                    }
                }
            });
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NXPOfferwallDialog.this.dismiss();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // On help, back reloads getURL() instead of going back through web history, so pages the
        // user visited inside help are skipped.
        hideProgressbar();
        if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
            dismiss();
        } else if (printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
            loadURL(getURL());
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reloads whichever of the two pages was last marked as finished, so the header state and
        // the page stay matched after rotation.
        if (printedPageInfo == KEY_OFFERWALL_CONTENTS_PAGE) {
            loadURL(getURL());
        } else if(printedPageInfo == KEY_OFFERWALL_HELP_PAGE) {
            loadURL(helpPageUrl);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // 다이얼로그를 열기 전에 요청된 화면 방향으로 되돌린다.
        getActivity().setRequestedOrientation(getArguments().getInt(KEY_SCREEN_ORIENTATION));
        super.onDismiss(dialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        ToyLog.d("NXPOfferwallDialog, onSaveInstanceState");
        // Also copies the original orientation into the saved state, next to the arguments.
        outState.putInt(KEY_SCREEN_ORIENTATION, getArguments().getInt(KEY_SCREEN_ORIENTATION));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden on every finished load, including redirects that
                // return early below.
                hideProgressbar();

                // A URL containing redirect_uri leaves the button visibility, icon and page state
                // unchanged.
                if (url.contains("redirect_uri")) {
                    return;
                }

                backButton.setVisibility(View.VISIBLE);

                // A help URL switches to the back-arrow icon and the help state. Any other URL
                // restores the question icon and the contents state.
                if (url.contains(helpPageUrl)) {
                    ((ImageButton) backButton).setImageResource(R.drawable.common_titlebar_back_btn_selector);
                    printedPageInfo = KEY_OFFERWALL_HELP_PAGE;
                } else {
                    ((ImageButton) backButton).setImageResource(R.drawable.common_webview_question_btn_selector);
                    printedPageInfo = KEY_OFFERWALL_CONTENTS_PAGE;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
               // The title is set when loading starts, so the header changes before the page
               // finishes: the localized help title for help, otherwise the offerwall title.
               if (url.contains(helpPageUrl)) {
                    NXPOfferwallDialog.this.setTitle(NXToyLocaleManager.getInstance().getString(R.string.npres_offerwall_help_view_title));
                } else {
                    NXPOfferwallDialog.this.setTitle(offerwallTitle);
                }
                super.onPageStarted(view, url, favicon);
            }
        };
    }

    private class NXPOfferwallJavaScriptInterface {

        public NXPOfferwallJavaScriptInterface() {
        }

        @JavascriptInterface
        public void CallOnTargetGame(String flag, final String url) {

            PackageManager pm = getActivity().getPackageManager();

            Intent packageIntent = pm.getLaunchIntentForPackage(url);
            if(packageIntent == null){
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url));
                getActivity().startActivity(intent);

            }else {
                startActivity(packageIntent);
            }

        }
    }

}
