/*
 * Shows the batch notice page full screen and tells an optional listener when the dialog closes.
 * newInstance sets the full-screen theme argument, and createView inflates the notice view.
 * onActivityCreated then loads the notice URI, sizes the view for the current orientation, makes
 * the close button dismiss the dialog, and installs a link handler. Links that lead away from the
 * notice URI open through NPAccount.showWeb with an empty title. Each orientation change applies
 * the layout parameters again.
 */
package kr.co.callalin.toy.android.ui.board;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.view.NXPBatchNoticeView;

public class NXPBatchNoticeDialog extends NPDialogBase {
    public static final String TAG = "NXPBatchNoticeDialog";

    public static final String screenName = "batch_notice";

    private NXPBatchNoticeView batchNoticeView;
    private NPCloseListener closeListener;

    public static NXPBatchNoticeDialog newInstance() {
        NXPBatchNoticeDialog dialog = new NXPBatchNoticeDialog();
        Bundle arguments = new Bundle();
        arguments.putInt("android:theme", R.style.ToyDialogThemeFullScreen);

        dialog.setArguments(arguments);

        return dialog;
    }

    private void updateLayoutParams(int orientation) {
        batchNoticeView.updateLayoutParams(orientation);
    }

    @Override
    public View createView() {
        // batchNoticeView is used by onActivityCreated and onConfigurationChanged, so both need
        // createView to have run first.
        batchNoticeView = (NXPBatchNoticeView) LayoutInflater.from(applicationContext).inflate(R.layout.nxp_batch_notice, null);

        return batchNoticeView;
    }

    @Override
    public void dismiss() {
        // Every dismiss, including the one from the close button, sends the listener a result
        // tagged with screenName. With no listener set, the dialog only dismisses.
        super.dismiss();
        if (closeListener != null) {
            NXToyCloseResult result = new NXToyCloseResult();
            result.screenName = screenName;
            closeListener.onClose(result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same uri is captured by the handler below, so the handler can tell the notice page
        // apart from links inside it.
        Uri uri = NXBoardManager.getInstance().getBatchNoticeUri(null, null);
        batchNoticeView.loadUrl(uri);

        updateLayoutParams(getResources().getConfiguration().orientation);
        batchNoticeView.setOnCloseListener(view -> {
            this.dismiss();
        });

        // The handler returns false for a null view, for the notice URI itself and when the
        // fragment has no activity. Any other URL, such as a link tapped on the notice page, goes
        // to showWeb and the handler returns true.
        batchNoticeView.setHandler((WebView view, String url) -> {
            if (view == null) {
                return false;
            }

            if (url.equals(uri.toString())) {
                return false;
            }

            if (getActivity() == null) {
                return false;
            }

            NXPWebInfo webInfo = new NXPWebInfo(url);
            webInfo.setTitle("");
            NPAccount.getInstance(getActivity()).showWeb(getActivity(), webInfo, null);

            return true;
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateLayoutParams(newConfig.orientation);
    }

    public void setOnCloseListener(@NonNull NPCloseListener listener) {
        closeListener = listener;
    }
}
