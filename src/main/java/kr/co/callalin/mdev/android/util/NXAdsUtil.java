/*
 * Reads the Google advertising ID and the limit-ad-tracking flag. getAdvertisingId does the
 * blocking lookup on its own thread and delivers an NXToyAdIdResult to the listener on the main
 * thread. getAdvertisingIdAfterCaching wraps that call to store a successful ID in the common
 * preferences, which getCachedAdvertisingId reads back. isLimitAdTrackingEnabled instead blocks
 * its caller and rethrows lookup failures unchecked.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;

import java.io.IOException;

import kr.co.callalin.npaccount.auth.result.NXToyAdIdResult;
import kr.co.callalin.toy.listener.NPListener;

public class NXAdsUtil {

    public static void getAdvertisingId(@NonNull Context context, @Nullable NPListener listener) {

        // The lookup blocks, so it runs on a new thread; nothing here waits for that thread or
        // cancels it.
        Thread thread = new Thread(() -> {
            // The defaults describe failure: an empty ID, tracking limited, the failure code and a
            // generic message. Only a non-null info switches them to success.
            String advertisingId = "";
            boolean isLimitAdTrackingEnabled = true;
            int errorCode = NXToyErrorCode.GOOGLE_GET_ADVERTISING_FAILED.getCode();
            String errorText = "Google Play Services is not installed, up-to-date, or enabled";

            try {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);

                if (info != null) {
                    errorCode = 0;
                    errorText = "success";
                    advertisingId = info.getId();
                    isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();

                    ToyLog.d("getAdvertisingId :" + advertisingId);
                } else {
                    // A null info keeps the failure code but clears the message.
                    errorText = "";
                }
            } catch (IOException e) {
                ToyLog.d("getAdvertisingId IOException:" + e.getMessage());
                errorText = "getAdvertisingId IOException :" + e.getMessage();
            } catch (GooglePlayServicesNotAvailableException e) {
                ToyLog.d("google play service not available!!");
                errorText = "google play service not available!!";
            } catch (GooglePlayServicesRepairableException e) {
                // This case keeps the default message set above.
                ToyLog.d("Google Play Services is not installed, up-to-date, or enabled");
            } catch (Exception e) {
                ToyLog.d("getAdvertisingId Exception :" + e.getMessage());
                errorText = "getAdvertisingId Exception :" + e.getMessage();
            }

            if (listener != null) {
                NXToyAdIdResult adIdResult = new NXToyAdIdResult();
                adIdResult.requestTag = NXToyRequestTag.GetAdId.getValue();
                adIdResult.errorCode = errorCode;
                adIdResult.errorText = errorText;
                adIdResult.errorDetail = errorText;
                adIdResult.result.adId = advertisingId;
                adIdResult.result.isLimitAdTrackingEnabled = isLimitAdTrackingEnabled;

                // Posting at the front of the main queue runs the listener on the main thread
                // ahead of other pending messages. errorDetail is given the same text as
                // errorText.
                NXActivityUtil.getMainHandler().postAtFrontOfQueue(() -> listener.onResult(adIdResult));
            }
        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    public static void getAdvertisingIdAfterCaching(@NonNull Context context, @Nullable NPListener listener) {
        getAdvertisingId(context, new NPListener() {
            @Override
            public void onResult(NXToyResult nxToyResult) {
                // Only a result whose code equals SUCCESS is cached. Failures leave the previously
                // stored ID as it is.
                if (nxToyResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                    NXToyAdIdResult adIdResult = (NXToyAdIdResult) nxToyResult;
                    NXToyCommonPreferenceController.getInstance().setAdvertisingId(adIdResult.result.adId);
                }

                if (listener != null) {
                    // The caller gets every result, successful or not, and gets it on the main
                    // thread, because this wrapper is the listener that getAdvertisingId posts
                    // there.
                    listener.onResult(nxToyResult);
                }
            }
        });
    }

    public static String getCachedAdvertisingId() {
        // Returns whatever was last stored; no lookup happens here.
        return NXToyCommonPreferenceController.getInstance().getAdvertisingId();
    }

    public static boolean isLimitAdTrackingEnabled(Context context) {
        // Runs on the calling thread and blocks it. The initial true is either overwritten or
        // never returned, because each caught exception is rethrown as a RuntimeException.
        boolean isLimitAdTrackingEnabled = true;
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            isLimitAdTrackingEnabled = info.isLimitAdTrackingEnabled();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } catch (GooglePlayServicesNotAvailableException e) {
            throw new RuntimeException(e);
        } catch (GooglePlayServicesRepairableException e) {
            throw new RuntimeException(e);
        }

        return isLimitAdTrackingEnabled;
    }

}
