/*
 * Shows one URL in a WebView inside a dialog and sends a locale header with every page load.
 * newInstance stores the theme and URL; createView builds the layout through initView, shows the
 * progress dialog and starts the load. NXPWebViewClient shows the progress dialog and hides the
 * buttons while each page loads, and routes every navigation back through loadUrl so the header is
 * kept. It hides the view on errors and shows a toast or an alert. Back walks the web history
 * before falling through to the base dialog.
 */
package kr.co.callalin.android.sns.email.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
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
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;

public class NPEmailWebDialog extends NPDialogBase
{
	private WebView                  webView;
	private FrameLayout              webViewContainer;
	private boolean                  webViewErrorFlag;
	private Button                   closeButton;
	private Button                   backButton;
	private NPLocalizedStringWrapper stringWrapper;
	public static final String TAG = "NPEmailWebDialog";
	public static final String KEY_URL = "url";

	/**
	 * Turns the stored locale into a hyphenated tag, for example "ko_KR" becomes "ko-KR".
	 */
	private Map<String, String> getToyExtraHeader()
	{
		Map<String, String> headers  = new HashMap<String, String>();
		NXToyCommonPreferenceController                   pref     = NXToyCommonPreferenceController.getInstance();
		String                                            locale   = pref.getLocale();
		String                                            languageCode = locale.replace("_", "-");
		headers.put("x-toy-locale", languageCode);
		return headers;
	}

	/**
	 * Must run before any load, because createView and onBackPressed use webView and the client
	 * uses both buttons. The WebView is created in code and stretched to fill the layout's
	 * container.
	 */
	private void initView(Dialog dialog)
	{
		dialog.setContentView(R.layout.nxp_common_web);

		webView = new WebView(getActivity());
		webView.setBackgroundResource(R.color.nxp_color_common_webview_background);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebViewClient(new NXPWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webViewContainer = (FrameLayout) dialog.findViewById(R.id.webViewContainer);
		webViewContainer.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		backButton = (Button) dialog.findViewById(R.id.btnBack);
		backButton.setOnClickListener(new NXClickListener()
		{
			@Override
			public void onSwallowClick(View v)
			{
				onBackPressed();
			}
		});
		closeButton = (Button) dialog.findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new NXClickListener()
		{
			@Override
			public void onSwallowClick(View v)
			{
				dismiss();
			}
		});
	}

	public static NPEmailWebDialog newInstance(Activity activity, String url)
	{
		NPEmailWebDialog dialog    = new NPEmailWebDialog();
		Bundle           arguments = new Bundle();
		int              theme     = NPDialogBase.getToyDefaultTheme(activity);

		arguments.putInt("android:theme", theme);
		arguments.putString(KEY_URL, url);

		dialog.setArguments(arguments);

		return dialog;
	}

	@Override
	public View createView()
	{
		initView(getDialog());

		stringWrapper = new NPLocalizedStringWrapper(getActivity());

		String url = getArguments().getString(KEY_URL);

		// Shown before the load starts; onPageFinished dismisses it and reveals the buttons.
		progressDialog.show();
		webView.loadUrl(url, getToyExtraHeader());

		return getView();
	}

	/**
	 * Only connection, host-lookup and unknown errors map to the network message. Every other code
	 * returns "", which sends onReceivedError to the alert that shows the platform's description.
	 */
	protected String getWebViewClientErrorText(int errorCode)
	{
		switch (errorCode)
		{
			case WebViewClient.ERROR_CONNECT:
			case WebViewClient.ERROR_HOST_LOOKUP:
			case WebViewClient.ERROR_UNKNOWN:
				return stringWrapper.getString(R.string.npres_check_network);
		}

		return "";
	}

	/**
	 * While a page is loading, back does nothing; afterwards it goes back one history entry, and
	 * only with no history does the base handling run.
	 */
	@Override
	public void onBackPressed()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			return;
		}
		if (webView.canGoBack() == true)
		{
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}

	public class NXPWebViewClient extends WebViewClient
	{
		/**
		 * Only shows the back button; it is hidden again at the start of the next page load.
		 */
		public void checkCanGoBack(WebView view, String url)
		{
			if(view.canGoBack() == true)
			{
				if(backButton !=null)backButton.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// The buttons come back only when a page finishes while the progress dialog is still
			// showing.
			if (progressDialog != null && progressDialog.isShowing())
			{
				progressDialog.dismiss();
				closeButton.setVisibility(View.VISIBLE);
				checkCanGoBack(view, url);
			}

			// onReceivedError sets this flag and nothing in this class clears it, so after an
			// error the view is not made visible again here.
			if (!webViewErrorFlag)
			{
				view.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			closeButton.setVisibility(View.INVISIBLE);
			if(backButton !=null)backButton.setVisibility(View.INVISIBLE);
			// The progress dialog is skipped if the activity is already finishing.
			if (!getActivity().isFinishing())
			{
				progressDialog.show();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);

			Log.e("WebViewERROR", "errorCode " + errorCode + " description " + description + " url " + failingUrl);

			// The flag is set before the view is hidden, so the onPageFinished call that follows
			// keeps the view gone.
			webViewErrorFlag = true;
			view.setVisibility(View.GONE);

			String message = getWebViewClientErrorText(errorCode);
			if (NXStringUtil.isNotNull(message))
			{
				NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
			}
			else
			{
				NXPAlertDialog dialog = new NXPAlertDialog.Builder(getActivity()).setMessage(description).setPositiveButton(stringWrapper.getString(R.string.confirm), new NXClickListener()
				{
					@Override
					protected void onSwallowClick(View v)
					{
						dismiss();
					}
				}).create();

				dialog.show();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Each navigation is reloaded with the locale header, and returning true cancels the
			// WebView's own load of the same URL.
			webView.loadUrl(url, getToyExtraHeader());
			return true;
		}
	}
}
