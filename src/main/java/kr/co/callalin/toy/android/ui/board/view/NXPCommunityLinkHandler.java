/*
 * Callback contract through which community views ask their host to switch tabs, open a
 * deep-linked page with its parameters, open a URI or custom tab, or show a failure page.
 */
package kr.co.callalin.toy.android.ui.board.view;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;

import kr.co.callalin.toy.android.ui.board.NXPCommunityDialog;
import kr.co.callalin.toy.listener.NPListener;

public interface NXPCommunityLinkHandler {
    
    void changeTab(NXPCommunityDialog.NXPCommunityTab nxpCommunityTab);
    
    /**
     * Both arguments are non-null; dic carries the parameters for the deep link.
     */
    void handlePage(@NonNull String deepLink, @NonNull HashMap<String, Object> dic);
    
    void openBrowser(Uri uri);
    
    void showCustomTabs(Activity activity, String url, NPListener listener);

    /**
     * FailPage 를 표시한다.
     */
    void showFailPage(@NonNull HashMap<String, Object> failInfo);
}
