/*
 * Shows a URL given at creation in a WebView inside a dialog, sending the user's locale as an
 * extra request header. The nested client drives the shared progress dialog and the buttons. When
 * a page starts, close and back are hidden and progress is shown; when it finishes, progress goes
 * away, close comes back, back appears if there is history, and the WebView is revealed unless an
 * error was recorded. Back first walks the WebView history before handing off to the base class,
 * and it is ignored while a page loads. Load errors hide the WebView and show either a network
 * toast or an alert.
 */
package kr.co.callalin.android.sns.nxarena.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.android.sns.email.util.NPLocalizedStringWrapper;
import kr.co.callalin.android.sns.nxarena.util.NXPArenaUtil;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.dialog.NPLoadingDialog;

public class NXPArenaWebDialog extends NPDialogBase {
	public static final String TAG = "NXPArenaWebDialog";

	public static final String KEY_URL = "url";

	private Button backButton;
	private Button closeButton;
	private FrameLayout webViewContainer;
	private WebView webView;
	/**
	 * Once onReceivedError sets this it stays true, so later page finishes leave the WebView
	 * hidden for the rest of this dialog.
	 */
	private boolean webViewErrorFlag;

	private NPLocalizedStringWrapper stringWrapper;

	public class NXPWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {
			return (!url.startsWith("http") && !url.startsWith("about:blank"));
		}

		@Override
		public void onPageFinished(final WebView view, String url) {
			// The buttons are updated only when a progress dialog is still showing, which is the
			// first finish after a start. Later finish callbacks only re-check whether the WebView
			// should be visible.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				closeButton.setVisibility(View.VISIBLE);

				checkCanGoBack(view, url);
			}

			if (!webViewErrorFlag) {
				view.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * if the page can go back, the back button become visible
		 *
		 */
		public void checkCanGoBack(final WebView view, String url) {
			if (view.canGoBack() && backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			closeButton.setVisibility(View.INVISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			}

			// Skips showing progress on an activity that is already finishing.
			if (!getActivity().isFinishing()) {
				progressDialog.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String url) {
			super.onReceivedError(view, errorCode, description, url);
			Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + url);

			// Recording the error here keeps onPageFinished, which runs after this, from making
			// the hidden WebView visible again.
			webViewErrorFlag = true;
			view.setVisibility(View.GONE);

			String errorText = getWebViewClientErrorText(errorCode);
			if (NXStringUtil.isNotNull(errorText)) {
				NXToastUtil.show(applicationContext, errorText, Toast.LENGTH_SHORT);
			} else {
				NXPArenaUtil.showErrorAlert(getActivity(), description, errorCode);
			}
		}
	}

	private Map<String, String> getToyExtraHeader() {
		Map<String, String> headers = new HashMap<String, String>();

		//언어설정 (ko-kr, en-gb)
		String locale = NXToyCommonPreferenceController.getInstance().getLocale();
		// Turns underscores into hyphens, e.g. a locale "ko_kr" is sent as "ko-kr".
		headers.put("x-toy-locale", locale.replace("_", "-"));

		return headers;
	}

	private void initView(Dialog dialog) {
		dialog.setContentView(R.layout.nxp_common_web);

		// The WebView is built in code with the activity as its context and then added to the
		// layout's container to fill it.
		webView = new WebView(getActivity());
		webView.setBackgroundResource(R.color.nxp_color_common_webview_background);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setWebViewClient(new NXPWebViewClient());

		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		backButton = (Button) dialog.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				onBackPressed();
			}
		});

		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		// Close dismisses the dialog directly and does not go through onBackPressed.
		closeButton.setOnClickListener(new NXClickListener() {
			@Override
			public void onSwallowClick(View v) {
				dismiss();
			}
		});
	}

	public static NXPArenaWebDialog newInstance(Activity activity, String url) {
		NXPArenaWebDialog dialog = new NXPArenaWebDialog();

		Bundle args = new Bundle();
		args.putInt("android:theme", getToyDefaultTheme(activity));
		args.putString(KEY_URL, url);
		dialog.setArguments(args);

		return dialog;
	}

	@Override
	public View createView() {
		initView(getDialog());

		stringWrapper = new NPLocalizedStringWrapper(getActivity());

		String url = getArguments().getString(KEY_URL);

		// Showing progress before the load makes onBackPressed ignore back until the first page
		// finishes.
		progressDialog.show();
		webView.loadUrl(url, getToyExtraHeader());

		// The content was already set on the dialog in initView, so this returns whatever getView
		// gives back rather than a new view.
		return getView();
	}

	/**
	 * Only connect, host-lookup and unknown errors map to the localized network message. Every
	 * other code returns "", so the caller shows an alert with the WebView's own description.
	 */
	protected String getWebViewClientErrorText(int errorCode) {
		switch (errorCode) {
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_UNKNOWN:
				return stringWrapper.getString(R.string.npres_check_network);
			default:
				return "";
		}
	}

	@Override
	public void onBackPressed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}

		// Back steps through the page history first; only with no history left does it fall
		// through to the base class.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

}
