package kr.co.callalin.npaccount.sns;

import android.content.Context;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.toy.listener.NPListener;

/**
 * First step of disconnecting Kakao: only a successful earlier step leads to a Kakao logout and
 * then a server unlink.
 */
class NXPKakaoSocialManager$8
        implements NPListener
{
  final NXPKakaoSocialManager outer;
  final NPListener listener;
  final NXPKakao kakaoProvider;
  final Context applicationContext;
  final NXToyLocaleManager localeManager;

  NXPKakaoSocialManager$8(NXPKakaoSocialManager outer, NPListener listener, NXPKakao kakaoProvider, Context applicationContext, NXToyLocaleManager localeManager)
  {
    this.outer = outer;
    this.listener = listener;
    this.kakaoProvider = kakaoProvider;
    this.applicationContext = applicationContext;
    this.localeManager = localeManager;
  }

  public void onResult(NXToyResult result)
  {
    // On failure the result is handed on unchanged and no logout is started.
    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
    {
      if (this.listener != null)
        this.listener.onResult(result);
      return;
    }

    // The key is read before logout is called. The later unlink request needs it, and logout may
    // clear the current member.
    String currentMemberKey = this.kakaoProvider.getCurrentMemberKey();

    this.kakaoProvider.logout(this.applicationContext, new NXPKakaoSocialManager$8$1(this, currentMemberKey));
  }
}
