/*
 * A singleton that opens board pages in dialogs and builds board URLs from the server addresses in
 * the application config. Most public methods join a config server URL and a path into an
 * NXPWebInfo, build the matching dialog, and hand it to the private show. show posts the work to
 * the UI thread, wraps the caller's close listener and records the dialog in currentWeb. closeWeb
 * and evaluateJavascript act on currentWeb, the one piece of shared state, which finalizer also
 * clears. showBatchNotice skips show, and the URL helpers open no dialog.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySession;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;

import java.util.Map;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.util.NXDateUtil;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPTodayListener;
import kr.co.callalin.toy.android.ui.board.NPShowTodayDialog;
import kr.co.callalin.toy.android.ui.board.NXPBatchNoticeDialog;
import kr.co.callalin.toy.android.ui.board.NPCSDialog;
import kr.co.callalin.toy.android.ui.board.NPForumDialog;
import kr.co.callalin.toy.android.ui.board.NPNCSDialog;
import kr.co.callalin.toy.android.ui.board.NPWebDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPSurveyDialog;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

/**
 * Opens the board pages (web, survey, forum, help center, customer center) in their dialogs and
 * builds the board URLs (batch notice, customer center). The web opened last by showWeb can be
 * closed or given a script while it is shown.
 */
public class NXBoardManager {
    /**
     * Used both for the in-app customer center dialog and for the signed-in branch of getNcsUrl,
     * so both reach the same page under the customer center server.
     */
    private static final String NEXON_CUSTOMER_CENTER_PATH = "/ingame";

    /**
     * Holds any dialog shown through show, not only those from showWeb. The batch notice dialog is
     * never stored here. It is null when nothing is shown, after the tracked dialog closes, or
     * after closeWeb.
     */
    @Nullable
    private NPWebDialogBase currentWeb;

    /**
     * Drops the web held from an earlier session; NXPDisposalUtil calls it by reflection.
     */
    private static NXPFinalizer finalizer = () -> LazyHolder.INSTANCE.currentWeb = null;

    /**
     * Holder idiom: INSTANCE is built on first access to LazyHolder, such as the first getInstance
     * call, and the JVM's class initialisation makes that happen once.
     */
    private static class LazyHolder {
        private static final NXBoardManager INSTANCE = new NXBoardManager();
    }

    public static NXBoardManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    private NXBoardManager() {
    }

    /**
     * Every page URL in this class starts from this lookup, so hosts come from the config and no
     * host is written in this class.
     */
    private static String getServerUrl(NXPApplicationConfigInterface.ServerType type) {
        return NXPApplicationConfigManager.getInstance().getServerURL(type);
    }

    /**
     * Shows the dialog with the close listener; the dialog becomes the current web until it closes.
     */
    private void show(@NonNull final Activity activity, @NonNull final NPWebDialogBase dialog, @NonNull final String tag, @Nullable final NPCloseListener closeListener) {
        // Dialog work must run on the UI thread, so the dialog may appear after show returns, and
        // currentWeb is set only when this runnable runs.
        activity.runOnUiThread(() -> {
            // If the activity is no longer running, the dialog is dropped and the caller's close
            // listener is never called.
            if (NXActivityUtil.isNotRunningActivity(activity)) {
                ToyLog.d("Failed to show " + tag + ". Activity is not running.");
                return;
            }
            // Only clears currentWeb if it still points at this dialog. Example: A is shown, then
            // B (currentWeb is B); A then closes, so currentWeb stays B and closeWeb still reaches
            // B.
            dialog.setCloseListener(result -> {
                if (currentWeb == dialog) {
                    currentWeb = null;
                }
                if (closeListener != null) {
                    closeListener.onClose(result);
                }
            });
            // Assigned before showDialog, so the identity check in the wrapper above matches any
            // close of this dialog.
            currentWeb = dialog;
            dialog.showDialog(activity, tag);
        });
    }

    /**
     * Shows a web page in the in-app web dialog.
     */
    public void showWeb(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, @Nullable NPCloseListener closeListener) {
        show(activity, NXPWebDialog.newInstance(activity, webInfo), NXPWebDialog.TAG, closeListener);
    }

    /**
     * Shows a survey page in the survey dialog.
     */
    public void showSurvey(@NonNull Activity activity, @NonNull NXPWebInfo webInfo, @Nullable NPCloseListener closeListener) {
        show(activity, NXPSurveyDialog.newInstance(activity, webInfo), NXPSurveyDialog.TAG, closeListener);
    }

    /**
     * Shows the community forum, opened at the forum or thread given (-1 for none).
     */
    public void showForum(@NonNull Activity activity, int forumId, int threadId, @Nullable NPCloseListener closeListener) {
        // Page server URL plus "/forum". forumId and threadId go to the dialog, not into the URL.
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.Page) + "/forum");
        show(activity, NPForumDialog.newInstance(activity, webInfo, forumId, threadId), NPForumDialog.TAG, closeListener);
    }

    /**
     * Shows the help center; params (may be null) go to the page as its meta data.
     */
    public void showHelpCenter(@NonNull Activity activity, @Nullable Map<String, Object> params, @Nullable NPCloseListener closeListener) {
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.Page) + "/cs");
        // Null params become an empty string, so the dialog always gets a non-null meta data
        // string.
        String metaData = params == null ? "" : NXJsonUtil.toJsonString(params);
        show(activity, NPCSDialog.newInstance(activity, webInfo, metaData), NPCSDialog.TAG, closeListener);
    }

    /**
     * Shows the in-game customer center with the title given; params (may be null) go to the page.
     */
    public void showNexonCustomerCenter(@NonNull Activity activity, @Nullable Map<String, Object> params, @Nullable String title, @Nullable NPCloseListener closeListener) {
        // Customer center server URL plus "/ingame". The title may be null and is set as given.
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.NexonCustomerCenter) + NEXON_CUSTOMER_CENTER_PATH);
        webInfo.setTitle(title);
        String jsonParams = params == null ? "" : NXJsonUtil.toJsonString(params);
        show(activity, NPNCSDialog.newInstance(activity, webInfo, jsonParams), NPNCSDialog.TAG, closeListener);
    }

    /**
     * Closes the web shown last, if it is still shown.
     */
    public void closeWeb() {
        // The field is copied and cleared first, so a second closeWeb call finds null. Dismissal
        // is then posted to the UI thread.
        final NPWebDialogBase web = currentWeb;
        currentWeb = null;
        if (web != null) {
            NXActivityUtil.runOnUiThread(web::dismiss);
        }
    }

    /**
     * Runs a script in the web shown last; without one the script is dropped.
     */
    public void evaluateJavascript(@NonNull String script) {
        // The local copy pins the dialog seen now, so the posted script still goes to it even if
        // currentWeb changes before the runnable runs.
        final NPWebDialogBase web = currentWeb;
        if (web == null) {
            ToyLog.d("evaluateJavascript: no web is shown.");
            return;
        }
        NXActivityUtil.runOnUiThread(() -> web.evaluateJavascript(script));
    }

    /**
     * The batch notice page: the BatchNotice server's URL, with the path given (e.g. "list") and
     * the community id as query when given.
     */
    public Uri getBatchNoticeUri(@Nullable String path, @Nullable String communityId) {
        // Example: path "list" and communityId "7" give the BatchNotice URL plus "/list?commId=7".
        // A null or empty path or id is left out, and the builder encodes both values.
        Uri.Builder builder = Uri.parse(getServerUrl(NXPApplicationConfigInterface.ServerType.BatchNotice)).buildUpon();
        if (NXStringUtil.isNotEmpty(path)) {
            builder.appendPath(path);
        }
        if (NXStringUtil.isNotEmpty(communityId)) {
            builder.appendQueryParameter("commId", communityId);
        }
        return builder.build();
    }

    /**
     * The customer center URL for the session: the in-game page with the session's npsn and token,
     * or the public page when nobody is signed in.
     */
    public static String getNcsUrl(@Nullable NXToySession session) {
        String base = getServerUrl(NXPApplicationConfigInterface.ServerType.NexonCustomerCenter);
        // With no session, or a not-logged-in session, the bare server URL is returned, with
        // neither the "/ingame" path nor credentials.
        if (session == null || NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()) == NXToyLoginType.LoginTypeNotLogined) {
            return base;
        }
        // The signed-in result is base + "/ingame?npsn=<userId>&nptoken=<token>", with both values
        // encoded by the Uri builder.
        return Uri.parse(base + NEXON_CUSTOMER_CENTER_PATH).buildUpon()
                .appendQueryParameter("npsn", session.getUserId())
                .appendQueryParameter("nptoken", session.getNptoken())
                .build().toString();
    }

    /**
     * Opens the customer center URL of the session in the browser.
     */
    public static void openNcsUrl(@Nullable Activity activity, @Nullable NXToySession session) {
        // A null activity is ignored silently. The NEW_TASK flag is added before starting the view
        // intent.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getNcsUrl(session)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Any failure to start, such as having no activity to handle the URL, is only logged, so
        // the caller gets no signal.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ToyLog.d("openNcsUrl failed: " + e);
        }
    }

    /**
     * Shows a page of the page server (notice, faq, probability) in the in-app web dialog.
     */
    private void showPage(@NonNull Activity activity, @NonNull String path, @Nullable NPCloseListener closeListener) {
        // The path is joined to the server URL as is, so it must start with "/".
        showWeb(activity, new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.Page) + path), closeListener);
    }

    public void showNotice(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        showPage(activity, "/notice", closeListener);
    }

    public void showFAQ(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        showPage(activity, "/faq", closeListener);
    }

    public void showItemProbability(@NonNull Activity activity, @Nullable NPCloseListener closeListener) {
        showPage(activity, "/probability", closeListener);
    }

    /**
     * Shows the group's today page, unless its don't-show-today was ticked today: then the
     * listener hears the close at once and nothing is shown.
     */
    public void showToday(@NonNull Activity activity, int group, boolean useDontShowToday, @Nullable NPTodayListener listener) {
        // Today's date is formatted with the dialog's date format and compared as a string with
        // the date stored for this group. Only an exact match on the same day skips the page.
        String today = NXDateUtil.getCurrentTimeFormat(NPShowTodayDialog.KEY_DATE_FORMAT);
        if (today.equals(NXToyCommonPreferenceController.getInstance().getNotShowDateForShowToday(group))) {
            if (listener != null) {
                // The close result made here carries only the ShowToday request tag, since no
                // dialog produced it.
                NXToyCloseResult closeResult = new NXToyCloseResult();
                closeResult.requestTag = NXToyRequestTag.ShowToday.getValue();
                listener.onClose(closeResult);
            }
            return;
        }
        NXPWebInfo webInfo = new NXPWebInfo(getServerUrl(NXPApplicationConfigInterface.ServerType.Page) + "/today/" + group);
        NPShowTodayDialog dialog = NPShowTodayDialog.newInstance(activity, webInfo, group, useDontShowToday);
        // Meta clicks from the page go to onClick. Each lambda checks the listener for null,
        // because the listener is optional.
        dialog.setTodayMetaCallbackListener(meta -> {
            if (listener != null) {
                listener.onClick(meta);
            }
        });
        // This wrapper is passed to show, so show's own wrapper clears currentWeb before onClose
        // is called.
        show(activity, dialog, "NPShowTodayDialog", result -> {
            if (listener != null) {
                listener.onClose(result);
            }
        });
    }

    /**
     * Shows the batch notice list; its close goes to the listener.
     */
    public void showBatchNotice(@NonNull final Activity activity, @Nullable final NPCloseListener closeListener) {
        // Unlike show, this never sets currentWeb, so closeWeb and evaluateJavascript cannot reach
        // this dialog, and a stopped activity returns without logging.
        activity.runOnUiThread(() -> {
            if (NXActivityUtil.isNotRunningActivity(activity)) {
                return;
            }
            NXPBatchNoticeDialog dialog = NXPBatchNoticeDialog.newInstance();
            // A null listener skips the setter, so the dialog keeps whatever close handling it
            // already has.
            if (closeListener != null) {
                dialog.setOnCloseListener(closeListener);
            }
            dialog.showDialog(activity, "NXPBatchNoticeDialog");
        });
    }
}
