/*
 * Authentication plugin whose only interactive path is login, which creates a fresh
 * NXPNexonJapanOAuth for each call and lets that helper run the web sign-in and report through the
 * given NPAuthListener. signIn wraps login and turns the result bundle into an
 * NXPProviderAuthenticationInfo or an NXPAuthError. The other plugin methods answer at once with
 * fixed values and do no network work.
 */
package kr.co.callalin.android.sns.nxnj;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPProviderAuthenticationListener;
import com.callalin.platform.auth.NXPSignIn;
import com.callalin.platform.auth.model.NXPAuthError;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;

public class NXPNexonJapan extends NPAuthPlugin implements NXPSignIn
{
    public static String SERVICE_NAME = "NexonJapan";
      
    public NXPNexonJapan(Context applicationContext) {
        super(applicationContext);
    }

	/**
	 * Reports success with empty access and secret token strings; the callback runs synchronously
	 * and is skipped when listener is null.
	 */
	@Override
	public void getAccessToken(Context applicationContext, NPAuthListener listener)
	{
        if ( listener != null )
        {
	        Bundle bundle = new Bundle();
	        
	        bundle.putString("KEY_ACCESSTOKEN", "");
	        bundle.putString("KEY_SECRETTOKEN", "");
	        
	        listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, bundle);
        }
	}

	@Override
	public void getFriends(Context applicationContext, boolean isNextPage, NPAuthFriendsListener listener)
	{
		// Answers with code 90200 and null or false for the other arguments, whatever isNextPage
		// is.
		if ( listener != null )
		{
			listener.onResult(90200, null, false, null);
		}
	}

	@Override
	public int getProviderCode()
	{
        return NXToyLoginType.LoginTypeNXJapan.getValue();
    }

	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	/**
	 * Delegates to isConnect and forwards its result unchanged, so the caller gets the success
	 * code, the appCode "success" and null extras.
	 */
	@Override
	public void getUserInfo(Context context, final NPAuthListener listener)
	{
		isConnect(context, new NPAuthListener() {
			
			@Override
			public void onResult(int resCode, String appCode, Bundle extras)
			{
				if ( listener != null )
				{
					listener.onResult(resCode, appCode, extras);
				}				
			}
		});
	}

	@Override
	public void isConnect(Context context, NPAuthListener listener)
	{
		if ( listener != null )
		{
			listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", null);
		}
	}

	@Override
	public void login(Activity activity, final NPAuthListener listener)
	{
		// A new helper per call gives each login its own listener and dialog state.
		NXPNexonJapanOAuth authenticator = new NXPNexonJapanOAuth(listener);
		authenticator.signIn(activity);
	}

	@Override
	public void logout(Context context, NPAuthListener listener)
	{
		if ( listener != null )
		{
    		listener.onResult(NXToyErrorCode.SUCCESS.getCode(), null, null);
		}
	}
	
	@Override
    public void signIn(@NonNull final Activity activity, @NonNull final NXPProviderAuthenticationListener listener)
    {
        login(activity, new NPAuthListener() {
            
            @Override
            public void onResult(int resCode, String appCode, Bundle extras) {
                // A non-success code becomes an NXPAuthError that uses appCode for both of its
                // text arguments.
                if (resCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onFailure(new NXPAuthError(resCode, appCode, appCode));
                    return;
                }

                String userID = extras.getString("KEY_ID");
                // These keys match the ones the OAuth success listener writes. The empty-string
                // default keeps toCharArray from running on null. That listener writes an empty
                // token, so the char array has length zero.
                String accessToken = extras.getString("KEY_ACCESSTOKEN", "");
                String email = extras.getString("KEY_EMAIL");
                
                NXPProviderAuthenticationInfo authenticationInfo = new NXPProviderAuthenticationInfo(NXToyLoginType.LoginTypeNXJapan.getValue(),
                        userID, accessToken.toCharArray(), email);
                listener.onSuccess(authenticationInfo);
            }
        });
    }

	@Override
	public boolean isConnected() {
		return false;
	}
}
