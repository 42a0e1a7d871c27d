/*
 * Exposes Twitch Prime features (listing offers, reporting a claimed reward, checking membership)
 * as one shared instance, all routed through the Amazon provider held by NXPProviderManager. Each
 * entry point first checks that this provider exists; if it does not, it reports UNSUPPORTED and
 * stops. Server calls go through NXToyRequestPostman and finish asynchronously, and their
 * callbacks cast or tag the generic result before handing it on. Membership checking chains three
 * asynchronous steps: connect the Amazon SNS account, read the user's info from the provider, then
 * post the verify request. Every listener may be null, in which case outcomes are simply not
 * reported.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.amazon.NXPAmazon;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetTwitchPrimeOffersRequest;
import kr.co.callalin.npaccount.auth.request.NXToyNotifyTwitchPrimeRewardRequest;
import kr.co.callalin.npaccount.auth.request.NXToyVerifyTwitchPrimeMembershipRequest;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeMembershipResult;
import kr.co.callalin.npaccount.auth.result.NXPToyTwitchPrimeOffersResult;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeMembershipListener;
import kr.co.callalin.npaccount.listener.NXPTwitchPrimeOffersListener;
import kr.co.callalin.toy.listener.NPListener;

public class NXPTwitchPrimeManager
{
  /**
   * Holder idiom: the instance is built when the nested Singleton class is first initialised,
   * which the JVM does once and thread-safely on the first call here.
   */
  public static NXPTwitchPrimeManager getInstance()
  {
    return NXPTwitchPrimeManager.Singleton.instance;
  }

  /**
   * Asks the server for the offers tied to the provider's Amazon game id and delivers them
   * asynchronously through the listener.
   */
  public void getTwitchPrimeOffers(final NXPTwitchPrimeOffersListener listener)
  {
    NXPAmazon amazonProvider = NXPProviderManager.getInstance().getAmazonProvider();
    if (amazonProvider == null)
    {
      ToyLog.d("Amazon Provider is not supported.");
      if (listener != null)
      {
        // The same fixed English text serves as both error text and detail, unlike the localized
        // messages used elsewhere.
        listener.onResult(new NXPToyTwitchPrimeOffersResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
        return;
      }
      return;
    }

    NXToyGetTwitchPrimeOffersRequest offersRequest = new NXToyGetTwitchPrimeOffersRequest(amazonProvider.getAmazonGameId());
    NXToyRequestPostman.getInstance().postRequest(offersRequest, new NXToyRequestListener()
    {
      public void onComplete(NXToyResult result)
      {
        // The cast relies on the postman producing an offers result object for this request type.
        if (listener != null)
          listener.onResult((NXPToyTwitchPrimeOffersResult)result);
      }
    });
  }

  /**
   * Steps run in this order: provider check, login-session check, Amazon access token fetch, then
   * the server request carrying that token and offerId. Each failure ends the chain with a result
   * tagged NotifyTwitchPrimeReward.
   */
  public void notifyTwitchPrimeReward(@NonNull final Activity activity, @NonNull final String offerId, final NPListener listener)
  {
    final NXPAmazon amazonProvider = NXPProviderManager.getInstance().getAmazonProvider();
    if (amazonProvider == null)
    {
      ToyLog.d("Amazon Provider is not supported.");
      if (listener != null)
      {
        listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type", NXToyRequestTag.NotifyTwitchPrimeReward.getValue()));
        return;
      }
      return;
    }

    // Fetched once with the application context so the asynchronous token callback below can still
    // build localized messages.
    final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
    // The current session's login type must be a valid one; otherwise the call fails with
    // TOYSERVER_AUTH_NOT_VALID before any Amazon work starts.
    if (!NXToyLoginType.isValidLoginType(NXToySessionManager.getInstance().getSession().getType()))
    {
      if (listener != null)
      {
        // The localized user-info failure message fills both errorText and errorDetail.
        String message = localeManager.getString(R.string.npres_get_userinfo_fail);
        NXToyResult authResult = new NXToyResult();
        authResult.errorCode = NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode();
        authResult.errorText = message;
        authResult.errorDetail = message;
        authResult.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();
        listener.onResult(authResult);
      }
      return;
    }

    amazonProvider.getAccessToken(new NPAuthListener()
    {
      public void onResult(int errorCode, String errorDetail, Bundle bundle)
      {
        // On token failure the provider's own error code and detail are passed through, with only
        // the text replaced by a localized message.
        if (errorCode != NXToyErrorCode.SUCCESS.getCode())
        {
          if (listener != null)
          {
            NXToyResult tokenResult = new NXToyResult();
            tokenResult.errorCode = errorCode;
            tokenResult.errorText = localeManager.getString(R.string.npres_amazon_getting_access_token_failed);
            tokenResult.errorDetail = errorDetail;
            tokenResult.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();
            listener.onResult(tokenResult);
            return;
          }
          return;
        }

        // Only reached on success, so the bundle is expected to hold the token under this key.
        String accessToken = bundle.getString("KEY_ACCESSTOKEN");
        NXToyNotifyTwitchPrimeRewardRequest rewardRequest = new NXToyNotifyTwitchPrimeRewardRequest(accessToken, offerId);
        NXToyRequestPostman.getInstance().postRequest(rewardRequest, new NXToyRequestListener()
        {
          public void onComplete(NXToyResult result)
          {
            if (listener != null)
            {
              // The server result is retagged so the listener sees the same request tag on success
              // as on every failure path of this method.
              result.requestTag = NXToyRequestTag.NotifyTwitchPrimeReward.getValue();
              listener.onResult(result);
            }
          }
        });
      }
    });
  }

  /**
   * Verification needs a connected Amazon account and fresh user info, so the server request is
   * only sent after both asynchronous steps succeed.
   */
  public void verifyTwitchPrimeMembership(@NonNull final Activity activity, final NXPTwitchPrimeMembershipListener listener)
  {
    final NXPAmazon amazonProvider = NXPProviderManager.getInstance().getAmazonProvider();
    if (amazonProvider == null)
    {
      ToyLog.d("Amazon Provider is not supported.");
      if (listener != null)
      {
        listener.onResult(new NXPToyTwitchPrimeMembershipResult(NXToyErrorCode.UNSUPPORTED.getCode(), "Unsupported type", "Unsupported type"));
        return;
      }
      return;
    }

    // Connects the Amazon SNS account first; a failure here forwards the connect result's code,
    // text and detail unchanged.
    NXPSNSManager.getInstance().connectToNpsn(activity, NPAccount.SnsTypeAmazon, new NPListener()
    {
      public void onResult(NXToyResult connectResult)
      {
        if (connectResult.errorCode != NXToyErrorCode.SUCCESS.getCode())
        {
          ToyLog.i("Failed verifyTwitchPrimeMembership. (connectAmazon)", new Object[] { "errorCode", Integer.valueOf(connectResult.errorCode), "errorText", connectResult.errorText, "errorDetail", connectResult.errorDetail });
          if (listener != null)
          {
            listener.onResult(new NXPToyTwitchPrimeMembershipResult(connectResult.errorCode, connectResult.errorText, connectResult.errorDetail));
            return;
          }
        }
        else
        {
          // User info is read with the application context; its bundle supplies the access token
          // and profile fields used below.
          amazonProvider.getUserInfo(activity.getApplicationContext(), new NPAuthListener()
          {
            public void onResult(int errorCode, String errorDetail, Bundle bundle)
            {
              if (errorCode != NXToyErrorCode.SUCCESS.getCode())
              {
                ToyLog.i("Failed verifyTwitchPrimeMembership. (getUserInfo)", new Object[] { "errorCode", Integer.valueOf(errorCode), "errorDetail", errorDetail });
                if (listener != null)
                {
                  NXPToyTwitchPrimeMembershipResult loginFailedResult = new NXPToyTwitchPrimeMembershipResult();
                  // Any user-info failure is reported as AMAZON_LOGIN_FAILED; the provider's
                  // original code survives only in the log line above, while its detail is kept.
                  loginFailedResult.errorCode = NXToyErrorCode.AMAZON_LOGIN_FAILED.getCode();
                  // Unlike the other paths, the locale manager here is obtained with the activity
                  // itself.
                  loginFailedResult.errorText = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_loginfailed);
                  loginFailedResult.errorDetail = errorDetail;
                  listener.onResult(loginFailedResult);
                  return;
                }
              }
              else
              {
                // Only the access token and client id go into the request; id, email and name are
                // captured solely for the log entry after the response.
                String accessToken = bundle.getString("KEY_ACCESSTOKEN");
                final String amazonClientId = amazonProvider.getAmazonClientId();
                final String amazonUserId = bundle.getString("KEY_ID");
                final String amazonUserEmail = bundle.getString("KEY_EMAIL");
                final String amazonUserName = bundle.getString("KEY_PERSON_NAME");
                NXToyVerifyTwitchPrimeMembershipRequest verifyRequest = new NXToyVerifyTwitchPrimeMembershipRequest(accessToken, amazonClientId);
                NXToyRequestPostman.getInstance().postRequest(verifyRequest, new NXToyRequestListener()
                {
                  public void onComplete(NXToyResult result)
                  {
                    NXPToyTwitchPrimeMembershipResult membershipResult = (NXPToyTwitchPrimeMembershipResult)result;
                    // Fourteen slots hold seven name/value pairs, each name string followed by its
                    // value, the layout ToyLog.i receives elsewhere in this class.
                    Object[] logParams = new Object[14];
                    logParams[0] = "errorCode";
                    logParams[1] = Integer.valueOf(result.errorCode);
                    logParams[2] = "errorText";
                    logParams[3] = result.errorText;
                    logParams[4] = "errorDetail";
                    logParams[5] = result.errorDetail;
                    logParams[6] = "amazonUserId";
                    logParams[7] = amazonUserId;
                    logParams[8] = "amazonUserEmail";
                    logParams[9] = amazonUserEmail;
                    logParams[10] = "amazonUserName";
                    logParams[11] = amazonUserName;
                    logParams[12] = "isPrimeMember";
                    // The prime-member flag is read from the cast result's nested result object
                    // and logged whatever the error code.
                    logParams[13] = Boolean.valueOf(membershipResult.result.isPrimeMember);
                    // The log message is chosen by the error code, but the listener receives the
                    // membership result in both cases.
                    ToyLog.i(result.errorCode != NXToyErrorCode.SUCCESS.getCode()
                            ? "Failed verifyTwitchPrimeMembership. (verifyMembership.nx)"
                            : "Succeeded verifyTwitchPrimeMembership. (verifyMembership.nx)", logParams);

                    if (listener != null)
                      listener.onResult(membershipResult);
                  }
                });
              }
            }
          });
        }
      }
    });
  }

  /**
   * Private so the only instance is the one held by Singleton and returned by getInstance.
   */
  private NXPTwitchPrimeManager() {}

  private static class Singleton
  {
    private static final NXPTwitchPrimeManager instance = new NXPTwitchPrimeManager();
  }
}
