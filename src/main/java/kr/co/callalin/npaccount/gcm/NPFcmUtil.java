/*
 * Manages the FCM registration token and notification setup. initializeFCM checks Google Play
 * services and asks once for notification permission on Android 13+. It then reuses the token
 * cached in private preferences or fetches one asynchronously and caches it with the app version
 * code. getRegistrationToken treats a token stored under another version as absent, and
 * deleteInstanceId empties the cache. getValidNotificationCount counts shown notifications,
 * leaving out the group summary and the banner group that NXPBaseFcmMessagingService uses.
 */
package kr.co.callalin.npaccount.gcm;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXPackageUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Arrays;

import kr.co.callalin.android.sns.google.NPGoogleSignIn;
import kr.co.callalin.mdev.android.permission.NXRuntimePermissionManager;
import kr.co.callalin.npaccount.listener.NPGCMListener;

public class NPFcmUtil {

	/**
	 * Preference keys for the cached token and the app version code it was stored under;
	 * storeRegistrationToken writes both together.
	 */
	private final String PROPERTY_REG_TOKEN = "registration_id";
	private final String PROPERTY_APP_VERSION = "appVersion";

	public NPFcmUtil() {
	}

	public static void createNotificationChannel(Context context, @NonNull String notificationChannelId, @NonNull String notificationChannelName, @Nullable String SoundResName) {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		for (NotificationChannel channel : notificationManager.getNotificationChannels()) {
			if(channel.getId().equals(notificationChannelId)) {
				return;
			}
		}

		NotificationChannel nPushNotiChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_HIGH);
		if (NXStringUtil.isNotEmpty(SoundResName)) {
			Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + SoundResName);
			AudioAttributes audioAttributes = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_NOTIFICATION)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();
			ToyLog.d("soundUri = " + soundUri);
			nPushNotiChannel.setSound(soundUri, audioAttributes);
		}

		nPushNotiChannel.enableLights(true);
		nPushNotiChannel.enableVibration(true);

		notificationManager.createNotificationChannel(nPushNotiChannel);
	}

	/**
	 * deleteToken is started on a new thread and not awaited. Failures are only printed, and the
	 * caller gets no result. Once the deletion succeeds the stored token is emptied, so it is not
	 * reported again and the next request fetches a new one.
	 */
	public static void deleteInstanceId()
	{
		Context context = NXPApplicationManager.getInstance().getApplicationContext();
		Thread t = new Thread(() -> {
			try
			{
				FirebaseMessaging.getInstance().deleteToken().addOnSuccessListener(unused -> {
					if (context != null) {
						new NPFcmUtil().storeRegistrationToken(context, "");
					}
				});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		t.start();
	}

	/**
	 * Returns the service ID plus "_general_default", so service ID 123 gives
	 * "123_general_default". When getInstance(true) throws, the manager is treated as not
	 * initialized and is initialized here before its service ID is read.
	 */
	public static String getDefaultChannelId()
	{
		String defaultChannelId = "";

		NXPApplicationConfigManager appConfigManager = null;
		try
		{
			appConfigManager = NXPApplicationConfigManager.getInstance(true);
		}
		catch (Exception exp)
		{
			ToyLog.e("In getDefaultChannelId, NXPApplicationConfigManager is not initialized. " + exp.toString());
			appConfigManager = NXPApplicationConfigManager.getInstance();
			appConfigManager.initialize(NXPApplicationManager.getInstance());
		}

		defaultChannelId = appConfigManager.getServiceId() + "_general_default";

		return defaultChannelId;
	}

	private SharedPreferences getFcmPreferences(Context context) 
	{
		return context.getSharedPreferences("NPAccountGCMPref", Activity.MODE_PRIVATE);
	}


	/**
	 * Returns "" when no token is cached or when the cached one was stored under another app
	 * version code, so an app update forces a fresh fetch in initializeFCM. A missing version
	 * reads as Integer.MIN_VALUE, which does not match a normal version code.
	 */
	@NonNull
	public String getRegistrationToken(Context context) 
	{
		final SharedPreferences prefs = getFcmPreferences(context);
		String registrationID = prefs.getString(PROPERTY_REG_TOKEN, "");

		if (NXStringUtil.isNullOrEmpty(registrationID)) 
		{
			ToyLog.d("Registration Token is empty.");
			return "";
		}

		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		int currentVersion = NXPackageUtil.getAppVersionCode(context);
		if (registeredVersion != currentVersion) 
		{
			ToyLog.d("App version changed.");
			return "";
		}
		return registrationID;
	}

	/**
	 * Returns -1 on API 23 and below, or when the system gives no array. Otherwise it starts from
	 * the active count and subtracts one for each notification whose ID is startGroupNotifyId. It
	 * also subtracts one for each notification whose group key contains "<package>.Banner". For
	 * example, 5 active notifications, one with the group ID and two banners, give 2. A
	 * notification that matches both rules is subtracted twice.
	 */
	public int getValidNotificationCount(Context context, NotificationManager notiManager, int startGroupNotifyId) {
		if (Build.VERSION.SDK_INT <= 23) {
			return -1;
		}

		StatusBarNotification[] activeNotis = notiManager.getActiveNotifications();
		if (activeNotis == null) {
			return -1;
		}

		int notiCount = activeNotis.length;

		String bannerNotiKey = context.getPackageName() + ".Banner";

		for (StatusBarNotification noti : activeNotis) {
			if(noti.getId() == startGroupNotifyId)
			{
				--notiCount;
			}

			if (noti.getGroupKey() != null)
			{
				if (noti.getGroupKey().contains(bannerNotiKey)) {
					--notiCount;
				}
			}
		}

		return notiCount;
	}

	/**
	 * The listener receives the outcome as a code. Missing Play services with no Play Store
	 * package ends here with SERVICE_MISSING. If the store is present, flow falls through to the
	 * general check below, which passes the same code.
	 */
	public boolean initializeFCM(final Activity activity  ,final boolean disableErrorDialog   , final NPGCMListener listener ) 
	{



		int playServiceAvailable = NPGoogleSignIn.isAvailable(activity,false);
		
		if(playServiceAvailable == ConnectionResult.SERVICE_MISSING)
		{
			try
			{
			    activity.getPackageManager().getApplicationInfo("com.android.vending", 0);			    					
			}
			catch (PackageManager.NameNotFoundException e) 
			{
				ToyLog.d("Google init fail, Android market is not installed.");
				
				if(listener != null)
				{
					listener.onResult(ConnectionResult.SERVICE_MISSING);
				}
				
				return false;
			}
		}
		
		if (playServiceAvailable != ConnectionResult.SUCCESS) 
		{
		      ToyLog.d(  "Google sign-in not available.");
		      NPGoogleSignIn.isAvailable(activity,!disableErrorDialog);
			  if(listener != null)
			  {
					listener.onResult(playServiceAvailable);
			  }
		      return  false;
		}


		Context context = activity.getApplicationContext();

		// Notification permission is requested only on Android 13+ and only the first time it is
		// asked. Its result is just logged, and token setup carries on without waiting for it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& NXToyCommonPreferenceController.getInstance().isFirstTimeAskingPermission(Manifest.permission.POST_NOTIFICATIONS)) {
			String[] permissions = {Manifest.permission.POST_NOTIFICATIONS};
			NXRuntimePermissionManager.getInstance().requestPermissionsWithoutExplanation(activity, permissions, 10005,
					(requestCode, permissions1, grantResults) -> ToyLog.d("pushInit notification permissions granted result = " + Arrays.toString(grantResults)));
		}

		String regid = getRegistrationToken(context);
		// A stored token for this app version is reused; otherwise a new one is fetched below.
		if (NXStringUtil.isNotEmpty(regid)) 
		{
			if(listener != null)
			{
				listener.onResult(ConnectionResult.SUCCESS);
			}
			return true;
		}
		
		ToyLog.dd("Try to make registration Token");
		// The fetch is asynchronous, so the method returns true below before the token exists. On
		// success, the token is cached with the version code and the listener gets
		// NXToyErrorCode.SUCCESS's code, whereas the cached path above passes
		// ConnectionResult.SUCCESS. Failure and cancellation give the push error codes.
		FirebaseMessaging.getInstance().getToken()
				.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						String token = task.getResult();
						storeRegistrationToken(context, token);
						ToyLog.d("Success to make registration token:" + token);
						if (listener != null) {
							listener.onResult(NXToyErrorCode.SUCCESS.getCode());
						}
					} else {
						// Failure and cancellation are reported to the listener by the listeners below.
						ToyLog.d("Registration Token task did not succeed.");
					}
				})
				.addOnFailureListener(e -> {
					ToyLog.e("Fail to make registration Token, Error :" + e);
					if (listener != null)
					{
						listener.onResult(NXToyErrorCode.CODE_PUSH_UNKNOWN_ERROR.getCode());
					}
				})
				.addOnCanceledListener(() -> {
					ToyLog.d("canceled to make registration Token");
					if (listener != null) {
						listener.onResult(NXToyErrorCode.CODE_PUSH_REQUEST_TOKEN_CANCELED.getCode());
					}
				});
		return true;
	}
	
	/**
	 * Writes the token and the current version code with commit(), which saves before returning.
	 * An empty token, as deleteInstanceId writes, makes getRegistrationToken return "", so the
	 * next initializeFCM fetches again. NXPBaseFcmMessagingService.onNewToken also calls this.
	 */
	public void storeRegistrationToken(Context context, String Token) 
	{
		final SharedPreferences prefs = getFcmPreferences(context);
		int appVersion = NXPackageUtil.getAppVersionCode(context);
		ToyLog.d("Store registrationToken, app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_TOKEN, Token);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
}
