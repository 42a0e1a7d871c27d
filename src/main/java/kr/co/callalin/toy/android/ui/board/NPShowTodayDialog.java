/*
 * Shows a full-screen web notice with an optional "don't show today" control and two custom scheme
 * actions. initContent builds the layout, registers the community and browser schemes, and wires
 * the checkbox row only when the creation flag allows it. The row is visible only on the first
 * page of the first web view: page starts hide it, page finishes and back navigation re-check it.
 * Choosing the row stores today's date, or an empty string, per group code in shared preferences
 * and closes the dialog. Community banner clicks are passed to the optional
 * TodayMetaCallbackListener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPSchemeAction;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Show today window
 *
 */
public class NPShowTodayDialog extends NPWebDialogFullScreen {

    public static final String TAG = "NPShowTodayDialog";

    /**
     * Pattern for the date stored when the user opts out; it gives eight digits, year then month
     * then day.
     */
    public static final String KEY_DATE_FORMAT = "yyyyMMdd";

    /**
     * Argument key for the group code that the opt-out date is saved under; a missing value reads
     * as 0.
     */
    private static final String KEY_GROUP_CODE = "groupCode";

    private static final String KEY_USE_DONTSHOWTODAY = "useDontShowToday";

    /**
     * Stays null when the opt-out control is disabled, because setDontShowTodayButton returns
     * before looking up the views.
     */
    private CheckBox dontShowTodayCheckBox;

    private TodayMetaCallbackListener metaCallbackListener;

    private LinearLayout dontShowTodayLayout;

    /**
     * All settings go into the fragment arguments; initContent parses web_info and the opt-out
     * click handler reads the group code and flag back from them.
     */
    public static NPShowTodayDialog newInstance(Activity context, NXPWebInfo webInfo, int groupCode, boolean useDontShowToday) {

        NPShowTodayDialog dialog = new NPShowTodayDialog();

        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(context));
        args.putInt(KEY_GROUP_CODE, groupCode);
        args.putBoolean(KEY_USE_DONTSHOWTODAY, useDontShowToday);
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));

        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Display don't show today button.
     */
    private void displayDontShowToday() {
        // A null layout means the opt-out row was never set up, so there is nothing to show or
        // hide.
        if (dontShowTodayLayout == null) {
            return;
        }
        // Example: after following one link, canGoBack is true and the row hides; pressing back to
        // the first page makes it visible again.
        if (webViewList.size() == 1 && !currentWebView.canGoBack()) {
            dontShowTodayLayout.setVisibility(View.VISIBLE);
        } else {
            dontShowTodayLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Open in community.
     */
    private final String SCHEME_COMMUNITY = "nxpToy://community";
    /**
     * Open in browser.
     */
    private final String SCHEME_BROWSER = "nxpToy://browser";

    /**
     * Register community and browser scheme actions.
     */
    private void setCommunitySchemeAction() {
        // Builds a new list with the two schemes each time, both sharing one listener.
        schemeActions = new ArrayList<>();
        schemeActions.add(new NXPSchemeAction(SCHEME_COMMUNITY, schemeActionListener));
        schemeActions.add(new NXPSchemeAction(SCHEME_BROWSER, schemeActionListener));
    }
    
    
    /**
     * One handler for both schemes, choosing its branch by comparing the scheme string without
     * regard to case.
     */
    private final NXPWebSchemeActionListener schemeActionListener = new NXPWebSchemeActionListener() {
        
        // Empty scheme or data is ignored; the data is URL-decoded first, and if decoding throws,
        // the raw text is used as is.
        public void actionPerformed(String scheme, String schemeData) {
            
            if(NXStringUtil.isNullOrEmpty(scheme)) return;
            if(NXStringUtil.isNullOrEmpty(schemeData)) return;
            
            try {
                schemeData = URLDecoder.decode(schemeData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            
            // Only the first "goUrl=" is removed; e.g. data "goUrl%3Dabc" decodes to "goUrl=abc"
            // and gives goUrl "abc".
            String goUrl = schemeData.replaceFirst("goUrl=", "");
            if(NXStringUtil.isNullOrEmpty(goUrl)) {
                return;
            }
            
            /** 커뮤니티 / 외부 브라우저 처리 */
            if(SCHEME_COMMUNITY.equalsIgnoreCase(scheme)) {
                
                // The map gets a null value when goUrl has no thread parameter, and stays empty if
                // parsing throws.
                Map<String, String> threadId = new HashMap<>();

                try {
                    threadId.put("threadId", Uri.parse(goUrl).getQueryParameter("thread"));
                } catch (Exception e) {
                    ToyLog.d("thread Id is invalid format! : " + schemeData);
                }
                
                // Besides the thread map, three callbacks are passed in: banner click, close, and
                // a result listener that decides which popup to show.
                NXPCommunityManager.getInstance().showCommunity(getActivity(), threadId,
                        new NPBannerClickListener() {
                            @Override
                            public void onClickBanner(String meta) {
                                // The banner meta is forwarded only when a callback is registered,
                                // but the dialog closes either way.
                                if (metaCallbackListener != null) {
                                    metaCallbackListener.onClick(meta);
                                }

                                dismiss();
                            }
                        }, new NPCloseListener() {
                            @Override
                            public void onClose(NXToyCloseResult result) {

                            }
                        }, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                // Popups need a running activity, so results that arrive after it
                                // has gone are dropped.
                                if(isNotRunningActivity()) {
                                    return;
                                }
                                
                                // A country restriction shows no popup at all.
                                if(result.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode()) {
                                    return;
                                }
                                
                                if(result.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode()) {
                                    NXPCommunityManager.showComingSoonPopup(getActivity(), null);
                                    return;
                                }
                                
                                // Any other result code ends in the generic unavailable popup.
                                NXPCommunityManager.showUnavailablePopup(getActivity(), null);
                                
                            }
                        });
            } else if(SCHEME_BROWSER.equalsIgnoreCase(scheme)) {
                if(NXStringUtil.isNullOrEmpty(goUrl)) return;
                
                // The link opens outside the dialog, and the dialog is not dismissed.
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(goUrl));
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
                
                startActivity(it);
            } else {
                // Schemes that match neither constant are only logged.
                ToyLog.d("Unknown scheme! : " + scheme + " / schemeData : " + schemeData);
            }
        }
    };
    
    /**
     * Do not show today
     */
    private void setDontShowTodayButton(Dialog dialog) {
        // 다시 보지 않는 기능 제한
        boolean isNotToday = getArguments().getBoolean(KEY_USE_DONTSHOWTODAY);
        // When the flag is false the views are never looked up, so dontShowTodayLayout stays null
        // and every visibility update is skipped.
        if (!isNotToday) {
            ToyLog.d("Don't Show Today button is not Displayed. " + KEY_USE_DONTSHOWTODAY + " : " + isNotToday);
            return;
        }
        dontShowTodayCheckBox = (CheckBox) dialog.findViewById(R.id.dontShowTodayCheckBox);
        TextView dontShowTodayText = (TextView) dialog.findViewById(R.id.dontShowTodayText);
        dontShowTodayText.setText(localeManager.getString(R.string.dont_show_today));
        dontShowTodayLayout = (LinearLayout) dialog.findViewById(R.id.dontShowTodayLayout);
        dontShowTodayLayout.setVisibility(View.VISIBLE);

        // NXClickListener's onSwallowClick is used instead of a plain click handler, and the whole
        // row is the touch target.
        dontShowTodayLayout.setOnClickListener(new NXClickListener() {
            @Override
            protected void onSwallowClick(View v) {
                int groupCode = getArguments().getInt(KEY_GROUP_CODE, 0);
                NXToyCommonPreferenceController prefsController = NXToyCommonPreferenceController.getInstance();
                // The row click flips the checkbox itself, so the new state is the opposite of the
                // current one.
                boolean isCheck = !dontShowTodayCheckBox.isChecked();
                dontShowTodayCheckBox.setChecked(isCheck);

                // Checked saves today's date under the group code; unchecked saves an empty string
                // for the same group.
                if (isCheck) {
                    prefsController.setNotShowDateForShowToday(groupCode, NXDateUtil.getCurrentTimeFormat(KEY_DATE_FORMAT));
                } else {
                    prefsController.setNotShowDateForShowToday(groupCode, "");
                }
                // The dialog closes after either choice, so the saved value is final for this
                // showing.
                dismiss();
            }
        });
    }

    @Override
    public String getDialogName() {
        return "today";
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowToday;
    }

    @Override
    public WebViewClient getWebViewClient() {
        // Page events drive the opt-out row: each start hides it and each finish decides whether
        // it may show again.
        return new NPWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                displayDontShowToday();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (dontShowTodayLayout != null) {
                    dontShowTodayLayout.setVisibility(View.INVISIBLE);
                }
            }
        };
    }

    @Override
    public void initContent(Dialog dialog) {
        Bundle bundle = getArguments();
        // A missing web_info falls back to "{}", which parses into an empty NXPWebInfo.
        webInfo = NXJsonUtil.fromObject(bundle.getString("web_info", "{}"), NXPWebInfo.class);
        dialog.setContentView(R.layout.nxp_showtoday_web);

        webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);

        // currentWebView fills the container and is added before the button and progress bar
        // lookups.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Back button
        backButton = dialog.findViewById(R.id.btnBack);
        closeButton = dialog.findViewById(R.id.btnClose);

        progressBar = (ProgressBar) dialog.findViewById(R.id.npcommon_progress_bar);

        // Both setup calls come after setContentView, because they look up views in the dialog
        // layout.
        setCommunitySchemeAction();
        setDontShowTodayButton(dialog);
    }

    @Override
    public void onBackPressed() {

        hideProgressbar();

        // Back goes first through the page history, then closes extra web views, and only
        // dismisses the dialog at the root.
        if (currentWebView.canGoBack()) {

            currentWebView.goBack();

            displayDontShowToday();

        } else if (webViewList.size() > 1) {

            // Closes the topmost extra web view and then re-checks whether the opt-out row may
            // show.
            closeWindow();
            displayDontShowToday();

        } else {
            // The list is emptied before dismissing, so at the root page the dialog closes without
            // taking a history step.
            webViewList.clear();
            dismiss();
        }
    }

    /**
     * Optional; when unset, community banner clicks only close the dialog.
     */
    public void setTodayMetaCallbackListener(TodayMetaCallbackListener metaCallbackListener) {
        this.metaCallbackListener = metaCallbackListener;
    }

    /**
     * Callback Interface that is called when banner event
     */
    public interface TodayMetaCallbackListener {
        /**
         * Receives the meta string of a community banner the user clicked, just before the dialog
         * closes.
         */
        void onClick(String meta);
    }
}
