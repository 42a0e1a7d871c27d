/*
 * Full-screen web dialog that signs the user into the forum page and opens a forum, a thread or
 * the forum root. initContent reads the forum and thread ids from the arguments. getURL uses those
 * ids to build an auth URL carrying the client id, user id and token, with the target path as
 * redirect_uri. After setup, forumURLPrefix records the landing URL that checkCanGoBack treats as
 * the start page.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.toy.android.ui.NPDialogBase;

public class NPForumDialog extends NPWebDialogFullScreen {
    public static final String TAG = "NPForumDialog";
    /**
     * checkCanGoBack compares this by exact string equality with the loaded URL.
     */
    private String forumURLPrefix;

    /**
     * A value of -1 means the id was not given, and both default to -1 when missing from the
     * arguments.
     */
    private int forumId;
    private int threadId;

    private static final String KEY_FORUM_ID = "forumId";
    private static final String KEY_THREAD_ID = "threadId";


    @Override
    protected String getURL( ) {
        NXToySession session = NXToySessionManager.getInstance().getSession();

        StringBuilder url = new StringBuilder();
        url.append(getPageServerUrl())
                .append("/auth?")
                .append("client_id=").append( NXToyCommonPreferenceController.getInstance().getServiceClientId() ).append("&")
                .append("npsn=").append( session.getUserId() ).append("&")
                .append("np_token=").append( session.getNptoken() ).append("&")
                .append("redirect_uri=").append("/forum");

        // A thread id takes precedence: forum 3 with thread 7 redirects to /forum/thread/7, forum
        // 3 alone to /forum/3, and neither id to /forum.
        if(forumId != -1 && threadId == -1) {
            url.append("/").append(forumId);
        }

        if(threadId != -1) {
            url.append("/thread/").append(threadId);
        }

        return url.toString();
    }
    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.CloseWeb;
    }

    @Override
    public WebViewClient getWebViewClient() {
        return new NPWebDialogBase.NPWebViewClient() {
            @Override
            public void checkCanGoBack(WebView view, String Url) {
                // On the landing page the history is cleared and the back button hidden; elsewhere
                // the button is shown when history allows, and left as it is when history is
                // empty.
                if (Url.equals(forumURLPrefix)) {
                    view.clearHistory();

                    if (backButton != null)
                        backButton.setVisibility( View.INVISIBLE );
                } else if (view.canGoBack()) {
                    if (backButton != null)
                        backButton.setVisibility( View.VISIBLE );
                }
            }
        };
    }

    @Override
    public void initContent(Dialog dialog) {
        forumId = getArguments().getInt(KEY_FORUM_ID, -1);
        threadId = getArguments().getInt(KEY_THREAD_ID, -1);

        super.initContent(dialog);

        // Here the forum id wins over the thread id, unlike in getURL, so forum 3 with thread 7
        // gives a prefix ending in /forum/3.
        if(forumId != -1){
            forumURLPrefix = getPageServerUrl() + "/forum/" + forumId;
        }else if(threadId != -1){
            forumURLPrefix = getPageServerUrl() + "/thread/" + threadId;
        }else{
            forumURLPrefix = getPageServerUrl() + "/forum";
        }
    }

    @Override
    public void loadURL(String url) {
        // Each load sends the headers from getToyHeader along with the URL.
        currentWebView.loadUrl( url, getToyHeader() );
    }

    public static NPForumDialog newInstance(Activity activity, NXPWebInfo webInfo, int forumId, int threadId){
        NPForumDialog dialog = new NPForumDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        arguments.putInt(KEY_FORUM_ID, forumId);
        arguments.putInt(KEY_THREAD_ID, threadId);
        arguments.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public String getDialogName() {
        return "forum";
    }
}
