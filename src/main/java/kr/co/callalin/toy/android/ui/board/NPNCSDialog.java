/*
 * Shows a customer-service web page in a WebView dialog and runs in one of two modes, fixed in
 * newInstance by whether the page URL contains "/ingame". In customer-center mode, initContent
 * loads the session, locale and country and registers a JavaScript bridge. initUrl then builds a
 * tokenised or logged-out URL, and each page start injects an npaInfo object that returns device,
 * language and e-mail data. In the other mode, initUrl appends numbered P parameters taken from
 * the JSON extra data. File uploads run in UploadFileTask, which posts the file as multipart data
 * and hands back a script that adds the file to the page's list.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.games.GameIdentifiers;
import com.callalin.platform.games.Games;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.util.NXFileUtil;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;

import org.json.JSONException;
import org.json.JSONObject;

public class NPNCSDialog extends NPWebDialogTitleBar {
	public static final String TAG = "NPNCSDialog";

	private static final String NEXON_CUSTOMER_CENTER_PATH = "/ingame";
	private static final String KEY_EXTRA_DATA = "jsonParams";
	private static final String KEY_NEXON_CUSTOMER_CENTER = "cc_ncs";
	/**
	 * Stays empty until initUrl runs, and getURL returns it as it stands.
	 */
	private String ncsUrl = "";
	/**
	 * Set only in customer-center mode by initContent; initUrl and the injected script helpers
	 * read it together with locale and country.
	 */
	private NXToySession session;
	private static final String CS_INTERFACE_NAME = "CustomerCenter";
	private String locale;
	private String country;

	/**
	 * Builds a JSON object literal that is spliced straight into the injected script, so a blank
	 * address gives {"emailAddr":""} rather than a missing key.
	 */
	private String getEmailAddress(){
		JSONObject jsonObject = new JSONObject();
		try {
			String emailAddress = session.getEmailId();
			jsonObject.put("emailAddr", NXStringUtil.isNotBlank(emailAddress) ? emailAddress : "");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private String getLanguage(){
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("language", locale);
			jsonObject.put("country", country );
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * LinkedHashMap keeps insertion order, so the keys serialise in the order they are put. The
	 * caller's jsonParams becomes a nested gameMetaInfo object, or "" when it is empty or fails to
	 * parse. The method returns "" when serialisation fails.
	 */
	private String getMetaInfo(){
		LinkedHashMap<String, Object> values = new LinkedHashMap<>();
		values.put("language", locale);
		values.put("country", country);
		values.put("os", "Android " + Build.VERSION.RELEASE);
		values.put("device", Build.MODEL);
		values.put("sdk", "1.5.71");
		GameIdentifiers gameIds = Games.getInstance();
		values.put("gid", NXPApplicationConfigManager.getInstance().getServiceId());
		values.put("gsid", NXStringUtil.getOrEmpty(gameIds.getNXCMDServerID()));
		String jsonParams = getArguments().getString(KEY_EXTRA_DATA, "");
		Map<String, Object> gameMetaInfo = null;
		if(NXStringUtil.isNotNull(jsonParams)) {
			try {
				gameMetaInfo = NXJsonUtil.fromObject(jsonParams, Map.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		values.put("gameMetaInfo", gameMetaInfo != null ? gameMetaInfo : "");
		String result = "";
		try {
			result = NXJsonUtil.toJsonString(values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private boolean isCompletionUrl(String currentUrl){
		if (NXStringUtil.isNull(currentUrl) || NXStringUtil.isNull(webInfo.getCompletionUrl()))
			return false;

		if (currentUrl.toLowerCase().startsWith(webInfo.getCompletionUrl()))
			return true;
		return false;
	}

	private boolean isNexonCustomerCenter(){
		return getArguments().getBoolean(KEY_NEXON_CUSTOMER_CENTER);
	}
	
	/**
	 * The customer-center flag is computed once here and stored in the arguments, so every later
	 * isNexonCustomerCenter check reads the same value.
	 */
	public static NPNCSDialog newInstance(Activity context, NXPWebInfo webInfo, String jsonParams) {
		NPNCSDialog pdf = new NPNCSDialog();
		Bundle arg = new Bundle();
		arg.putInt("android:theme", NPDialogBase.getToyDefaultTheme(context));
		arg.putString("web_info", NXJsonUtil.toJsonString(webInfo));
		arg.putString(KEY_EXTRA_DATA, jsonParams);
		arg.putBoolean(KEY_NEXON_CUSTOMER_CENTER, webInfo.getUrl().contains(NEXON_CUSTOMER_CENTER_PATH));
        pdf.setArguments(arg);
		return pdf;
	}


	@Override
	public NXToyRequestTag getRequestTag() {
		return NXToyRequestTag.CloseWeb;
	}

	@Override
	public String getURL() {
		return ncsUrl;
	}

	@Override
	public String getDialogName() {
		return "ncs";
	}

	@Override
	public WebViewClient getWebViewClient() {
		return new NPWebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			// Injected at every page start so each page in the center finds npaInfo before its own
			// scripts ask for it. The returned values are literals captured at injection time, so
			// later session changes appear only on the next page load.
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(isNexonCustomerCenter()) {
					// The bridge name in this script must match the one registered in initContent;
					// otherwise sendExpiredTokenAction throws in the page.
					String js =
									"javascript:npaInfo = {"
									+ " getInfoData: function() {"
									+ " return " + getMetaInfo() + "; "
									+ "},"
									+ "getAcceptLanguage: function() {"
									+ " return " + getLanguage() + "; "
									+ "},"
									+ "getEmailAddr: function() {"
									+ "return " + getEmailAddress() + "; "
									+ "},"
									+ "sendExpiredTokenAction: function() { " + CS_INTERFACE_NAME + ".invokeNativeFunction(); }" // word sensitive
									+ " }";
					evaluateJavascript(js);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Below API level 21 the page gets a toyClientJS.popImage shim that forwards to
				// window.Android.open.
				if (Build.VERSION.SDK_INT < 21) {
					String js = "javascript:toyClientJS = { popImage: function(popupId) { return window.Android.open(popupId); } }";
					evaluateJavascript(js);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// A completion URL hides the back button. The "/cc" page clears history so back cannot
			// leave it. Other pages show the button only when the WebView has history to return
			// to.
			@Override
			public void checkCanGoBack(WebView webview, String url) {

				if(isCompletionUrl(url)){
					backButton.setVisibility(View.INVISIBLE);
					return;
				}

				if (url.equals(getPageServerUrl() + "/cc")) {
					webview.clearHistory();
					if (backButton != null) {
						backButton.setVisibility(View.INVISIBLE);
					}
				} else if(webview.canGoBack()) {
					if (backButton != null) {
						backButton.setVisibility(View.VISIBLE);
					}
				}

			}
		};
	}

	/**
	 * The session, locale and country must be set before initUrl and the injected scripts read
	 * them, and the bridge is added before the base setup continues.
	 */
	@Override
	public void initContent(Dialog dialog) {
		if(isNexonCustomerCenter()){
			Activity context = getActivity();
			NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context.getApplicationContext());
			session = NXToySessionManager.getInstance().getSession();
			locale = localeManager.getLocale().getLocaleCode();
			country = localeManager.getCountry().getCountryCode();
			currentWebView.addJavascriptInterface(new NXPCustomerCenterInterface(), CS_INTERFACE_NAME);
		}

		super.initContent(dialog);
		initUrl();
	}

	/**
	 * Not-logged-in users get the URL from NXBoardManager in place of the base URL. Logged-in
	 * users get client_id, npsn and np_token appended. In the other mode, questionInfos ["a
	 * b","c"] gives "&P1=<model>&P2=Android+OS<release>&P3=a+b&P4=c", because the question values
	 * start at P3 and URLEncoder turns spaces into "+".
	 */
	public void initUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append(webInfo.getUrl());

		if(isNexonCustomerCenter()){
			if(NXToyLoginType.convertIntLoginTypeToEnumLoginType(session.getType()) == NXToyLoginType.LoginTypeNotLogined){
				urlBuilder.delete(0, urlBuilder.length());
				urlBuilder.append(NXBoardManager.getNcsUrl(session));
			}else{
				urlBuilder.append(String.format("?client_id=%s&npsn=%s&np_token=%s", NXToyCommonPreferenceController.getInstance().getServiceClientId(), session.getUserId(), session.getNptoken()));
			}
		} else {
			String jsonParams = getArguments().getString(KEY_EXTRA_DATA);

			if(NXStringUtil.isNotNull(jsonParams)) {
				Map<String, Object> map = new Gson().fromJson(jsonParams, Map.class);
				List la = (List) map.get("questionInfos");
				// P1 and P2 (device model and OS version) are always appended
				urlBuilder.append("&P1=");
				urlBuilder.append(Build.MODEL);
				urlBuilder.append("&P2=");
				urlBuilder.append("Android+");
				urlBuilder.append("OS");
				urlBuilder.append(Build.VERSION.RELEASE);
				if (la != null) {
					for (int i = 0; i < la.size(); i++) {
						urlBuilder.append("&");
						urlBuilder.append("P");
						urlBuilder.append(i + 3);
						urlBuilder.append("=");
						try {
							urlBuilder.append(URLEncoder.encode((String) la.get(i), "UTF-8"));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		this.ncsUrl = urlBuilder.toString();
	}

	/**
	 * Called from page script through CustomerCenter.invokeNativeFunction. WebView runs bridge
	 * methods on its own background thread, not necessarily the UI thread.
	 */
	private class NXPCustomerCenterInterface {
		@JavascriptInterface
		public void invokeNativeFunction(){
			NXBoardManager.openNcsUrl(getActivity(), NXToySessionManager.getInstance().getSession());
		}
	}

	/**
	 * The bridge is removed and the cache cleared before the WebView is destroyed, and only then
	 * is the base class torn down.
	 */
	@Override
	public void onDestroy() {
		if(currentWebView != null) {
			if(isNexonCustomerCenter()){
				currentWebView.removeJavascriptInterface(CS_INTERFACE_NAME);
			}
			currentWebView.clearCache(true);
			currentWebView.destroy();
		}
		super.onDestroy();
	}

	/******************************************************************
	 * @Comment 파일 업로드 기능
	 ******************************************************************/
	@Override
	protected void uploadFile(String filePath, String popupId) {
		if (currentWebView == null)
			return;

		// The result arrives later on the main thread, so the dialog may already be dismissed or
		// its activity gone; the script is run only while both are still alive.
		UploadFileTaskListener listener = new UploadFileTaskListener() {

			@Override
			public void processResult(String result) {
				if (NXStringUtil.isNull(result)) {
					return ;
				}
				
				if (!didDismiss && !isNotRunningActivity()) {
					evaluateJavascript(result);
				}
			}
		};
		
		UploadFileTask uploadTask = new UploadFileTask(getActivity(), currentWebView.getUrl(), filePath, popupId, listener);
		uploadTask.execute();
	}

	private interface UploadFileTaskListener {
		void processResult(String result);
	}

	/**
	 * Holds the context only weakly, so a task that outlives its activity ends with null instead
	 * of keeping the activity alive.
	 */
	private static class UploadFileTask extends AsyncTask<Void, Void, String> {

		private WeakReference<Context> weakContext;
		private URL ncsPageURL;
		private String filePath;
		private String popupId;

		private UploadFileTaskListener listener;

		/**
		 * A malformed page URL leaves ncsPageURL null, and uploadFile then falls back to https and
		 * a fixed host and sends no cookies.
		 */
		UploadFileTask(Context context, String ncsPageUrl, String filePath, String popupId, UploadFileTaskListener listener) {
			weakContext = new WeakReference<>(context);
			try {
				this.ncsPageURL = new URL(ncsPageUrl);
			} catch (Exception e) {
				ToyLog.d("ncsPageUrl exception : " + e.toString());
				e.printStackTrace();
			}
			this.filePath = filePath;
			this.popupId = popupId;
			this.listener = listener;
		}

		/**
		 * Returns null when the path or popup id is missing, the context is gone, or the upload
		 * yields nothing. It returns "" when the response lacks usable File fields, and a script
		 * otherwise.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = "";

			if (NXStringUtil.isNull(filePath) || NXStringUtil.isNull(popupId)) {
				return null;
			}

			Context context = weakContext.get();

			if (context == null) {
				return null;
			}

			File file = null;

			try {
				file = NXFileUtil.uriToFile(context, Uri.parse(filePath));
			} catch (Exception e) {
				ToyLog.d("failed uriToFile(" + filePath + ") : " + e.getMessage());
				e.printStackTrace();
			}

			String strJson = uploadFile(file);

			if (NXStringUtil.isNull(strJson)) {
				return null;
			}

			JSONObject fileJsonObject, fileTempJsonObject = null;
			int fileId = 0;
			int fileSize = 0;
			String fileName = "";

			// Expects {"File":{"ID":int,"Size":int,"Name":string}}. A missing key or a wrong type
			// is caught and the defaults of 0 and "" remain, so no script is built.
			try {
				fileTempJsonObject = new JSONObject(strJson);
				fileJsonObject = (JSONObject) fileTempJsonObject.get("File");

				if (fileJsonObject != null) {
					fileId = (int) fileJsonObject.get("ID");
					fileSize = (int) fileJsonObject.get("Size");
					fileName = (String) fileJsonObject.get("Name");
				}

			} catch (JSONException | ClassCastException e1) {
				e1.printStackTrace();
			}

			// For example, ID 12, Size 2048 and Name "a.png" append an li whose delete button has
			// value 12 and data-file-totalsize 2048 to the element "#popupId". The file name is
			// HTML-encoded before it is added to the markup.
			if (fileId != 0 && fileSize != 0 && NXStringUtil.isNotNull(fileName)) {
				String fileListScript = "javascript:$(" + toJsString("#" + popupId) + ").append(" + toJsString("<li><button type='button' onclick='deleteFile(this)' class='btn_delete' data-file-totalsize='" + fileSize + "' value='" + fileId + "'>파일 삭제</button>" + TextUtils.htmlEncode(fileName) + "</li>") + ")";
				result = fileListScript;
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (listener != null) {
				listener.processResult(result);
			}
		}

		/**
		 * JSONObject.quote produces a quoted literal with quotes and backslashes escaped. "%" is
		 * escaped because javascript: URLs are percent-decoded before they run, and U+2028 and
		 * U+2029 are escaped because older JavaScript treats them as line terminators inside
		 * string literals.
		 */
		private static String toJsString(String value) {
			return JSONObject.quote(value)
					.replace("%", "\\u0025")
					.replace("\u2028", "\\u2028")
					.replace("\u2029", "\\u2029");
		}

		/**
		 * The file is read fully into memory and posted to /Common/FileUploadPost on the page's
		 * own protocol and host. Only HTTP 200 yields a body; any other status or exception
		 * returns null.
		 */
		private String uploadFile(File file) {

			if (file == null || !file.exists()) {
				return null;
			}

			byte[] fileBytes = NXFileUtil.fileToByteArray(file);

			if (fileBytes == null) {
				return null;
			}

			URL url = null;

			try {
				String protocol = null;
				String host = null;

				if (ncsPageURL != null) {
					protocol = ncsPageURL.getProtocol();
					host = ncsPageURL.getHost();
				}

				if (NXStringUtil.isNull(protocol)) {
					protocol = "https";
				}
				if (NXStringUtil.isNull(host)) {
					host = "support.example";
				}
				url = new URL(protocol + "://" + host + "/Common/FileUploadPost");

			} catch (Exception e) {
				ToyLog.d("Exception while uploading file : " + e.getMessage());
				e.printStackTrace();
			}

			if (url == null) {
				return null;
			}

			InputStream inputStream = null;
			HttpURLConnection httpURLConnection = null;
			DataOutputStream dataOutputStream = null;

			String boundary = "*******boundary*******";
			String lineEnd = "\r\n";

			String resultJson = null;

			try {
				httpURLConnection = (HttpURLConnection) url.openConnection();
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
				httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
				httpURLConnection.setRequestProperty("Accept", "*/*");

				// Forwarding the WebView's cookies for the page lets the server tie the upload to
				// the page's session.
				if (ncsPageURL != null) {
					String cookie = CookieManager.getInstance().getCookie(ncsPageURL.toString());

					if (NXStringUtil.isNotNull(cookie)) {
						httpURLConnection.setRequestProperty("Cookie", cookie);
					}
				}

				httpURLConnection.setDoInput(true);
				httpURLConnection.setDoOutput(true);
				httpURLConnection.setUseCaches(false);

				// The multipart body has one part named "saveFile" with a URL-encoded filename. It
				// is framed by the boundary lines, and the raw bytes follow a blank line.
				String encodeFileName = URLEncoder.encode(file.getName(), "UTF-8");
				
				dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
				dataOutputStream.writeBytes("--" + boundary);
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"saveFile\"; filename=\"" + encodeFileName + "\"");
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName()));
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("Content-Transfer-Encoding: binary");
				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes(lineEnd);

				dataOutputStream.flush();
				dataOutputStream.write(fileBytes, 0, fileBytes.length);

				dataOutputStream.writeBytes(lineEnd);
				dataOutputStream.writeBytes("--" + boundary + "--");
				dataOutputStream.writeBytes(lineEnd);

				dataOutputStream.flush();
				
				int responseCode = 0;
				responseCode = httpURLConnection.getResponseCode();
				
				if (responseCode == HttpURLConnection.HTTP_OK) {
					inputStream = httpURLConnection.getInputStream();
					resultJson = readInputStream(inputStream);
				}

			} catch (Exception e) {
				ToyLog.d("Exception while uploading file : " + e.getMessage());
				e.printStackTrace();
			} finally {

				if (httpURLConnection != null) {
					httpURLConnection.disconnect();
				}

				if (dataOutputStream != null) {
					try {
						dataOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			return resultJson;
		}
		
		/**
		 * Lines are joined without their line breaks, which leaves JSON content intact. Bytes are
		 * decoded with the platform default charset, and a read error returns whatever had been
		 * read so far.
		 */
		private String readInputStream(@NonNull InputStream inputStream) {
			String result = null;
			
			BufferedReader br = null;
			StringBuilder stringBuilder = new StringBuilder();
			
			try {
				br = new BufferedReader(new InputStreamReader(inputStream));
				String tmp = null;
				
				while ((tmp = br.readLine()) != null) {
					stringBuilder.append(tmp);
				}
			} catch (Exception e) {
				ToyLog.d("Exception while converting input stream to string : " + e.getMessage());
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			result = stringBuilder.toString();
			return result;
		}
	}
}
