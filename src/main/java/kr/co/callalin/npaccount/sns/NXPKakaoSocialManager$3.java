package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;

/**
 * Auth callback for connecting a Kakao account: failures are reported to the wrapped listener, and
 * success starts a server check on the Kakao id.
 */
class NXPKakaoSocialManager$3
        implements NPAuthListener
{
  final NXPKakaoSocialManager outer;
  final NXPKakaoConnectionListener decoratedListener;
  final NXToyLocaleManager localeManager;
  final Activity activity;
  final NXPKakao kakaoProvider;

  NXPKakaoSocialManager$3(NXPKakaoSocialManager outer, NXPKakaoConnectionListener decoratedListener, NXToyLocaleManager localeManager, Activity activity, NXPKakao kakaoProvider)
  {
    this.outer = outer;
    this.decoratedListener = decoratedListener;
    this.localeManager = localeManager;
    this.activity = activity;
    this.kakaoProvider = kakaoProvider;
  }

  public void onResult(int errorCode, String errorDetail, Bundle bundle)
  {
    if (errorCode != NXToyErrorCode.SUCCESS.getCode())
    {
      // A cancelled login gets its own message, so the user can tell it apart from a real failure.
      // The raw error code is passed through either way.
      if (errorCode == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {
        this.decoratedListener.onResult(new NXPKakaoConnectionResult(errorCode, this.localeManager.getString(R.string.npres_kakao_connect_canceled), errorDetail));
        return;
      }
      this.decoratedListener.onResult(new NXPKakaoConnectionResult(errorCode, this.localeManager.getString(R.string.npres_kakao_connect_failed), errorDetail));
      return;
    }

    // The bundle is only read on success. A failed callback may carry no bundle, so reading it
    // before the error check could throw.
    final String kakaoId = bundle.getString("KEY_ID");
    final String memberKey = bundle.getString("KEY_MEMBER_KEY");
    final String accessToken = bundle.getString("KEY_ACCESSTOKEN");
    int loginType = NXToyLoginType.LoginTypeKakao.getValue();

    // The server checks the Kakao id before anything is linked. The member key and token go on to
    // the next callback so they can be used once that check passes.
    NXToyValidateLinkMemIDtoNPSNRequest request = new NXToyValidateLinkMemIDtoNPSNRequest(loginType, kakaoId);
    NXToyRequestPostman.getInstance().postRequest(request, new NXPKakaoSocialManager$3$1(this, kakaoId, memberKey, accessToken));
  }
}
