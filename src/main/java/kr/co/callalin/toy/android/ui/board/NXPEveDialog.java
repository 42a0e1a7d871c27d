/*
 * Shows a web page in a transparent, full-screen dialog and turns what happens on that page into
 * result callbacks for the host. newInstance stores the web info as JSON in the arguments.
 * createView builds the WebView and remembers the host activity, and initContent parses the
 * arguments back and places the WebView in the layout container. initWebView hands the page an
 * "Eve" JavaScript bridge built from whatever eveInfo holds at that moment, so setEveInfo must be
 * called first. Page outcomes, link opens and popups report to eveListener through
 * invokeEveResult, and red-dot removal reports to eveRedDotListener.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveRedDotResult;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.eve.result.model.NXPEveRedDotPlacement;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.npaccount.listener.NXPEveRedDotListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;
import kr.co.callalin.toy.listener.NPListener;

public class NXPEveDialog extends NPWebDialogBase {

    public static final String TAG = "NXPEveDialog";
    private static final String EVE_INTERFACE_NAME = "Eve";
    private static final String DISPLAY_CUT_OUT_TOP = "top";
    private static final String DISPLAY_CUT_OUT_BOTTOM = "bottom";
    private static final String DISPLAY_CUT_OUT_RIGHT = "right";
    private static final String DISPLAY_CUT_OUT_LEFT = "left";

    /**
     * Host activity captured in createView; alerts, cutout queries and activity launches go
     * through it, while the WebView itself uses the application context.
     */
    private Activity mainActivity;

    /**
     * Passed to the JavaScript bridge when initWebView runs; setting it later does not reach that
     * bridge.
     */
    private NXPEveInfo eveInfo;
    /**
     * Receives every Eve result; a null listener makes each reporting path a no-op, and the
     * community banner click sets it back to null.
     */
    private NXPEveListener eveListener;
    private NXPEveRedDotListener eveRedDotListener;

    public static NXPEveDialog newInstance(Activity mainActivity, NXPWebInfo webInfo)
    {
        NXPEveDialog eveDialog = new NXPEveDialog();
        Bundle bundle = new Bundle();
        // Stores the default toy theme in the arguments for the dialog base to apply.
        bundle.putInt("android:theme", NPDialogBase.getToyDefaultTheme(mainActivity));
        // The web info is kept as a JSON string in the Bundle; initContent parses it back with the
        // same key.
        bundle.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        eveDialog.setArguments(bundle);

        return eveDialog;
    }

    @Override
    public String getDialogName() {
        return "eve";
    }

    @Override
    public void initContent(Dialog dialog) {
        dialog.setContentView(R.layout.nxp_eve);

        // A zero dim amount, together with the WebView's transparent background, leaves the screen
        // behind the dialog fully visible.
        dialog.getWindow().setDimAmount(0f);

        Bundle args = getArguments();
        // A missing key falls back to "{}", which parses to an NXPWebInfo with default fields
        // instead of failing.
        webInfo = NXJsonUtil.fromObject(args.getString("web_info", "{}"), NXPWebInfo.class);

        webViewContainer = dialog.findViewById(R.id.webViewContainer);

        // Adds the WebView that createView built, stretched to fill the container.
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public View createView() {

        currentWebView = new WebView(getActivity().getApplicationContext());
        currentWebView.setBackgroundColor(Color.TRANSPARENT);
        // Fixing text zoom at 100 keeps the page's layout from scaling with the system font size
        // setting.
        currentWebView.getSettings().setTextZoom(100);
        currentWebView.setSystemUiVisibility(getEveSystemVisibility());

        currentWebView.setVerticalScrollBarEnabled(false);
        currentWebView.setHorizontalScrollBarEnabled(false);

        // Captured here so the listeners and openLink still hold an activity reference after the
        // dialog is dismissed.
        mainActivity = getActivity();

        return super.createView();
    }

    @Override
    List<Integer> getManagedViewIdList() {
        // Only the web view container is reported as a managed view.
        return Arrays.asList(new Integer[]{R.id.webViewContainer});
    }

    @Override
    protected void initWebView(WebView webview)
    {
        super.initWebView(webview);

        currentWebView.addJavascriptInterface(new NXPEveInterface(this, eveInfo), EVE_INTERFACE_NAME);

        webview.setWebChromeClient(new NXWebChromeClient(mainActivity, NXPEveDialog.this) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
            {
                // Shows JavaScript alert() messages as a native alert dialog; both the confirm
                // button and cancelling call result.confirm(), so the page's alert call always
                // returns.
                new NXPAlertDialog.Builder(mainActivity)
                        .setMessage(message)
                        .hideSoftNavigation()
                        .setPositiveButton(localeManager.getString(R.string.confirm),
                                new NXClickListener()
                                {
                                    @Override
                                    protected void onSwallowClick(View v)
                                    {
                                        result.confirm();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .create().show();

                // Returning true tells the WebView this alert is handled, so it shows no default
                // dialog of its own.
                return true;
            }
        });
    }

    /**
     * Reports display cutout insets in dp under the keys top, bottom, right and left. Real values
     * are returned only on API 28 or higher, when a cutout exists and the window lays out into
     * short edges. Every other case gets a map of four zeros, so the page always receives all four
     * keys.
     */
    public HashMap<String, Integer> getDisplayCutOut() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            DisplayCutout displayCutout = mainActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();

            if (displayCutout != null && mainActivity.getWindow().getAttributes().layoutInDisplayCutoutMode == WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
                DisplayMetrics displayMetrics = mainActivity.getWindow().getDecorView().getResources().getDisplayMetrics();
                // The density keeps its fraction when dividing, so with a 2.75 density a 110 px
                // top inset is reported as 40.
                float density = displayMetrics.density;

                // safe insets converted from pixels to dp
                return makeDisplayCutOutMap((int) (displayCutout.getSafeInsetTop() / density), (int) (displayCutout.getSafeInsetBottom() / density), (int) (displayCutout.getSafeInsetRight() / density), (int) (displayCutout.getSafeInsetLeft() / density));
            }
        }

        return makeDisplayCutOutMap(0, 0, 0, 0);
    }

    /**
     * Builds the map with exactly the four keys the page reads.
     */
    private HashMap<String, Integer> makeDisplayCutOutMap(int top, int bottom, int right, int left) {
        HashMap<String, Integer> displayCutoutMap = new HashMap<>();
        displayCutoutMap.put(DISPLAY_CUT_OUT_TOP, top);
        displayCutoutMap.put(DISPLAY_CUT_OUT_BOTTOM, bottom);
        displayCutoutMap.put(DISPLAY_CUT_OUT_RIGHT, right);
        displayCutoutMap.put(DISPLAY_CUT_OUT_LEFT, left);

        return displayCutoutMap;
    }

    @Override
    public NXToyRequestTag getRequestTag()
    {
        return NXToyRequestTag.ShowEve;
    }

    @Override
    public void onBackPressed() {

        // When the WebView has no history to go back through, a back press closes the flow, so a
        // SUCCESS result with link type NONE is sent first; with history, no result is sent here.
        if(!currentWebView.canGoBack())
        {
            invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy()
    {
        // The null check covers a dialog destroyed before createView ran; the bridge is removed
        // before destroy so the page can no longer call it.
        if(currentWebView != null)
        {
            currentWebView.removeJavascriptInterface(EVE_INTERFACE_NAME);
            currentWebView.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        // Immersive flags can be cleared while the dialog is in the background, so they are set
        // again on both the WebView's root and the activity's decor view.
        currentWebView.getRootView().setSystemUiVisibility(getEveSystemVisibility());
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(getEveSystemVisibility());

        super.onResume();
    }

    public void setEveRedDotListener(NXPEveRedDotListener eveRedDotListener) {
        this.eveRedDotListener = eveRedDotListener;
    }

    public void setEveInfo(NXPEveInfo eveInfo) {
        this.eveInfo = eveInfo;
    }

    public void setEveListener(NXPEveListener eveListener) {
        this.eveListener = eveListener;
    }

    @Override
    public void evaluateJavascript(@NonNull final String script) {
        ToyLog.dd("Eve evaluateJavascript:" + script);

        // Posting queues the script on the view's message queue so it runs on the UI thread, which
        // WebView requires; callers may be on other threads.
        currentWebView.post(new Runnable() {
            @Override
            public void run() {
                // Qualified super calls the base implementation directly; calling
                // evaluateJavascript here would post again without end.
                NXPEveDialog.super.evaluateJavascript(script);
            }
        });
    }


    @Override
    protected NPWebDialogBase.NPWebViewClient getWebViewClient() {

        return new NPWebDialogBase.NPWebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, final String description, String failingUrl) {
                ToyLog.e("onReceivedError errorCode:" + errorCode + ", description:" + description + ", url:" + failingUrl);
                // The dialog is dismissed before reporting, so the host gets EVE_PAGE_FAILED with
                // the localized network message and the WebView's description as detail, then sees
                // a toast.
                dismiss();

                String errorTextMessage = localeManager.getString(R.string.npres_check_network);

                NXPEveDialog.this.invokeEveResult(NXToyErrorCode.EVE_PAGE_FAILED.getCode(), errorTextMessage, description, NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
                NXToastUtil.show(applicationContext, errorTextMessage, Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Hides the status and navigation bars while laying content out behind them; sticky immersive
     * mode shows the bars only briefly after a swipe.
     */
    private int getEveSystemVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    /**
     * A banner click inside the community reports its meta id with link type COMMUNITY. The
     * listener is then cleared, so later calls such as the community close callback reach
     * invokeEveResult and return without reporting.
     */
    private final NPBannerClickListener communityBannerClickListener = new NPBannerClickListener() {
        @Override
        public void onClickBanner(String metaId) {

            if (eveListener == null)
            {
                return;
            }

            NXPEveResult eveResult = new NXPEveResult();

            eveResult.result.meta = metaId;
            eveResult.result.linkType = NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue();

            eveListener.onResult(eveResult);
            eveListener = null;
        }
    };

    /**
     * Closing the community without a banner click reports SUCCESS with link type COMMUNITY.
     */
    private final NPCloseListener communityCloseListener = new NPCloseListener() {
        @Override
        public void onClose(NXToyCloseResult data) {
            invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
        }
    };

    /**
     * COMMUNITY_RESTRICT_COUNTRY is reported at once. Other failures show a popup first, and the
     * failure is reported only when that popup's callback runs.
     */
    private final NPListener communityFailedListener = new NPListener() {

        @Override
        public void onResult(final NXToyResult result)
        {
            if ( result.errorCode == NXToyErrorCode.COMMUNITY_RESTRICT_COUNTRY.getCode() )
            {
                invokeEveResult(result.errorCode, result.errorText, result.errorDetail, NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                return;
            }

            // Despite its name, this callback only forwards the failure to the listener.
            View.OnClickListener retryCallback = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    invokeEveResult(result.errorCode, result.errorText, result.errorDetail, NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                }
            };

            // COMMUNITY_INVALID_PARAMETER gets the coming-soon popup; every other code gets the
            // unavailable popup.
            if ( result.errorCode == NXToyErrorCode.COMMUNITY_INVALID_PARAMETER.getCode() )
            {
                NXPCommunityManager.showComingSoonPopup(mainActivity, retryCallback);
            }
            else
            {
                NXPCommunityManager.showUnavailablePopup(mainActivity, retryCallback);
            }
        }
    };

    /**
     * Closing a forum opened by openLink reports SUCCESS with link type FORUM.
     */
    private final NPCloseListener forumCloseListener = new NPCloseListener() {
        @Override
        public void onClose(NXToyCloseResult data) {
            invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.FORUM.getValue());
        }
    };


    /**
     * Builds a result from the error fields plus the link type and sends it. The listener is not
     * cleared, so each call reports again; with no listener the call does nothing.
     */
    public void invokeEveResult(int errorCode, String errorText, String errorDetail, int linkType) {

        if (eveListener == null)
        {
            return;
        }

        NXPEveResult eveResult = new NXPEveResult(errorCode, errorText, errorDetail);
        eveResult.result.linkType = linkType;

        eveListener.onResult(eveResult);
    }

    /**
     * Dismisses the Eve dialog first for every link type, then opens the target. Community, forum
     * and in-app web links report when their screen closes, meta links report at once, and
     * external links report before launching. A link type with no case here only dismisses.
     */
    public void openLink(final NXPEveLinkInfo.NXPEveLinkType eveLinkType, NXPEveLinkInfo eveBannerLink)
    {
        dismiss();

        switch (eveLinkType) {
            case COMMUNITY:

                // A threadID of 0 opens the community home with no parameters; any other value
                // opens that thread through the threadId parameter.
                if ( eveBannerLink.threadID == 0 )
                {
                    NXPCommunityManager.getInstance().showCommunity(mainActivity, communityBannerClickListener, communityCloseListener, communityFailedListener);
                    return;
                }

                Map<String, String> params = new HashMap<>();
                params.put("threadId", String.valueOf(eveBannerLink.threadID));

                NXPCommunityManager.getInstance().showCommunity(mainActivity, params, communityBannerClickListener, communityCloseListener, communityFailedListener);
                break;
            case FORUM:
                //forum 게시판 보여주기.//, forumId 의 카테고리 내용을 보여주거나, threadId 의 특정 게시물을 보여줍니다.

                if (eveBannerLink.threadID == 0 ) {

                    // Forum mode passes the forum id with -1 for the thread.
                    NXBoardManager.getInstance().showForum(mainActivity, eveBannerLink.forumID, -1, forumCloseListener);
                }
                else {
                    // Thread mode passes -1 for the forum and the thread id instead.
                    NXBoardManager.getInstance().showForum(mainActivity, -1, eveBannerLink.threadID, forumCloseListener);
                }
                break;
            case META_PURCHASED:
            case META:
                // Meta links report straight to eveListener rather than through invokeEveResult,
                // so they carry no error fields.
                if (eveListener == null) {
                    break;
                }

                NXPEveResult eveResult = new NXPEveResult();
                eveResult.result.linkType = eveLinkType.getValue();
                eveResult.result.meta = eveBannerLink.meta;

                // Only META_PURCHASED results carry the pid; plain META results carry only the
                // meta value.
                if (eveLinkType.equals(NXPEveLinkInfo.NXPEveLinkType.META_PURCHASED)) {
                    eveResult.result.pid = eveBannerLink.pid;
                }

                eveListener.onResult(eveResult);

                break;

            case URL_SCHEME_PURCHASED:
            case URL_SCHEME:

                // Success is reported before the launch, so the host gets it even when no activity
                // handles the scheme; that case is only logged.
                invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", eveLinkType.getValue());

                try {
                    Intent scheme = new Intent(Intent.ACTION_VIEW, Uri.parse(eveBannerLink.urlScheme));
                    // REORDER_TO_FRONT brings an existing instance of the target activity in the
                    // task forward instead of stacking a new one.
                    scheme.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivity(scheme);
                } catch (ActivityNotFoundException e) {
                    ToyLog.d(e.getMessage());
                }
                break;
            case URL_BROWSER:
                invokeEveResult(NXToyErrorCode.SUCCESS.getCode(), "", "", eveLinkType.getValue());

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(eveBannerLink.url));
                // NEW_TASK starts the browser in its own task, apart from the game's.
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Any launch exception, not only ActivityNotFoundException, is caught and logged
                // after success was already reported.
                try
                {
                    mainActivity.startActivity(browserIntent);
                }
                catch (Exception exception)
                {
                    ToyLog.d("exception :" + exception);
                }
                break;
            case URL_WEBVIEW:

                // The page opens as an event web view without a title bar, and the result is sent
                // only when that view closes, with the link type and default result fields.
                NXPWebInfo webInfo = new NXPWebInfo(eveBannerLink.url);
                webInfo.setTitleBar(false);
                webInfo.setEventWeb(true);

                NXBoardManager.getInstance().showWeb(mainActivity, webInfo, new NPCloseListener()
                {
                    @Override
                    public void onClose(NXToyCloseResult closeResult)
                    {
                        if (eveListener == null) {
                            return;
                        }

                        NXPEveResult resultData = new NXPEveResult();
                        resultData.result.linkType = eveLinkType.getValue();

                        eveListener.onResult(resultData);
                    }
                });

                break;
        }
    }

    /**
     * Falls back to the result's errorText when alertMessage is null or empty. When dismissWebView
     * is true the Eve dialog closes first, and the alert still shows on the host activity. Both
     * the confirm button and cancelling report the same result with an empty detail.
     */
    public void showAlertDialog(@Nullable String alertMessage, final NXPEveResult result, boolean dismissWebView) {

        if (NXStringUtil.isNullOrEmpty(alertMessage)) {
            alertMessage = result.errorText;
        }

        if (dismissWebView) {
            dismiss();
        }

        new NXPAlertDialog.Builder(mainActivity)
                .setMessage(alertMessage)
                .hideSoftNavigation()
                .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener()
                {
                    @Override
                    protected void onSwallowClick(View view)
                    {
                        invokeEveResult(result.errorCode, result.errorText, "", result.result.linkType);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        invokeEveResult(result.errorCode, result.errorText, "", result.result.linkType);
                    }
                })
                .create().show();

    }

    /**
     * Sends a red-dot update with one placement whose reddot flag is false, tagged with the given
     * npsn and character id; with no red-dot listener nothing is sent.
     */
    public void removeEveRedDot(String npSN, String npCharacterID, String placementId)
    {
        if (eveRedDotListener == null)
            return;

        NXPEveRedDotResult eveRedDotResult = new NXPEveRedDotResult();

        eveRedDotResult.result.npsn = npSN;
        eveRedDotResult.result.characterId = npCharacterID;

        NXPEveRedDotPlacement placement = new NXPEveRedDotPlacement();
        placement.placementId = placementId;
        placement.reddot = false;

        List<NXPEveRedDotPlacement> placements = new ArrayList<>();
        placements.add(placement);

        eveRedDotResult.result.placements = placements;

        eveRedDotListener.onResult(eveRedDotResult);
    }
}
