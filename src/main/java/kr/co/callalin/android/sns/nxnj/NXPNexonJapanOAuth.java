/*
 * Runs one web-based login. signIn builds an NXPWebInfo for the configured login URL with success
 * and close listeners registered against two callback scheme URLs, and showWeb opens it in an
 * NXPWebDialog. Success delivers memberSN and email parsed from the scheme data. The close scheme
 * and the dialog's own close callback both report code 90201 with a localized cancel message.
 * invokeResult and dismissDialog share lockObject and clear their field before acting, so the
 * result listener is called at most once.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXPWebSchemeActionListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NXPWebDialog;

public class NXPNexonJapanOAuth
{
	/**
	 * The base URL is read from the config manager each time an instance is created; the login
	 * page is that URL plus /login.
	 */
	private final String URL_DEFAULT = NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.NexonJapan);
	private final String URL_LOGIN = URL_DEFAULT + "/login";
	
	private final String CALLBACK_URL_DEFAULT = "nxptoy://authhost.example";
	private final String CALLBACK_URL_CLOSE = CALLBACK_URL_DEFAULT + "/webviewclose";
	private final String CALLBACK_URL_AUTH_SUCCESS = CALLBACK_URL_DEFAULT + "/authsuccess";
	
	private NPAuthListener resultListener;
	
	private NXToyLocaleManager localeManager;
	
	private final Object lockObject = new Object();	
	private NXPWebDialog webDialog;
	
	/**
	 * NXPNexonJapanOAuth 생성자
	 */
	NXPNexonJapanOAuth(NPAuthListener paramResultListener)
	{
		resultListener = paramResultListener;
		localeManager = NXToyLocaleManager.getInstance();
	}
	
	/**
	 * 대화상자를 닫는다.
	 */
	private void dismissDialog() 
	{
	    synchronized (lockObject) 
	    {
	    	// Clearing the field before dismiss means a repeated call finds null and never
	    	// dismisses the same dialog twice.
	    	NPDialogBase dialog = webDialog;
	        webDialog = null;
	        
	        if (dialog != null) 
	        {
	        	dialog.dismiss();
	        }
	    }
	}
	
	/**
	 * 웹뷰 Close Scheme URL 리스너
	 * @return {@link NXPWebSchemeActionListener}
	 */
	private NXPWebSchemeActionListener getCloseWebListener()
	{
		class LoginCancelInfoImpl implements NXPWebSchemeActionListener
		{		
			@Override
			public void actionPerformed(String url, String data)
			{
				invokeResult(90201, localeManager.getString(R.string.npres_logincancel), null);
				dismissDialog();
			}
		}
		
		return new LoginCancelInfoImpl();
	}
	
	/**
	 * 로그인 성공 후 이동 할 scheme URL 리스너
	 * @return {@link NXPWebSchemeActionListener}
	 */
	private NXPWebSchemeActionListener getLoginSuccessListener()
	{
		class LoginSuccessListener implements NXPWebSchemeActionListener
		{		
			@Override
			public void actionPerformed(String url, final String data)
			{
				String id = getValueFromSchemeData("memberSN=", data);
				String email = getValueFromSchemeData("email=", data);

				Bundle resultBundle = new Bundle();
				resultBundle.putString("KEY_ID", id);
				resultBundle.putString("KEY_ACCESSTOKEN", "");
				resultBundle.putString("KEY_EMAIL", email);

				invokeResult(NXToyErrorCode.SUCCESS.getCode(), "", resultBundle);
				dismissDialog();
			}			
		}
		
		return new LoginSuccessListener();
	}
	
	/**
	 * schemeData에서 원하는 값을 가져온다.
	 */	
	private String getValueFromSchemeData(@NonNull final String type, final String data)
	{
		// Pairs are split on '&' and matched by a prefix that includes '='. If a key appears
		// twice, the last pair wins. Values are returned as they are, without URL decoding.
		String[] array = data.split("&");
		String result = "";
		
		for ( String s : array )
		{
			if ( s.startsWith(type) )
			{
				result = s.substring(type.length());
			}
		}
		
		return result;
	}

	/**
	 * Login 과정 후 Result를 처리한다.
	 */
	private void invokeResult(int resCode, String appCode, Bundle extras)
	{
		synchronized (lockObject) 
    	{
    		// Taking and clearing the listener inside the lock makes the first result final. A
    		// later cancel, such as the dialog's close callback firing after a success, finds null
    		// and is dropped.
    		NPAuthListener local = resultListener;
    		resultListener = null;

    		if ( local != null )
    		{
    			local.onResult(resCode, appCode, extras);
    		}
		}
	}
	
	/**
	 * 로그인 진행을 한다.
	 */
	private void showWeb(Activity activity, NXPWebInfo info)
	{
		// Closing the dialog directly reports the same cancel result as the close scheme URL,
		// through the listener set below.
		webDialog = NXPWebDialog.newInstance(activity, info);
		webDialog.setCloseListener(new NPCloseListener() {
			@Override
			public void onClose(NXToyCloseResult result)
			{
				invokeResult(90201, localeManager.getString(R.string.npres_logincancel), null);
			}
		});
		
		webDialog.showDialog(activity, "NXPWebDialog");
	}
	
	/**
	 * Login을 진행한다.
	 */
	public void signIn(Activity activity)
	{
		NXPWebInfo info = new NXPWebInfo(URL_LOGIN);
		info.setTitleBar(false);
		info.addSchemeAction(CALLBACK_URL_AUTH_SUCCESS, getLoginSuccessListener());
		info.addSchemeAction(CALLBACK_URL_CLOSE, getCloseWebListener());
		
		showWeb(activity, info);
	}
}
