package kr.co.callalin.npaccount.sns;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

/**
 * Handles the server reply to the unlink request, the last step of disconnecting Kakao.
 */
class NXPKakaoSocialManager$8$1$1
        implements NXToyRequestListener
{
  final NXPKakaoSocialManager$8$1 outer;

  NXPKakaoSocialManager$8$1$1(NXPKakaoSocialManager$8$1 outer)
  {
    this.outer = outer;
  }

  public void onComplete(NXToyResult result)
  {
    if (result.errorCode != NXToyErrorCode.SUCCESS.getCode())
    {
      // Passing a null listener is allowed, so every report is guarded and the disconnect still
      // runs without one.
      if (this.outer.outer.listener != null)
        this.outer.outer.listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.DisconnectKakao.getValue()));
      return;
    }

    // The success toast is shown even when no listener is set. It comes before the callback, so
    // the user sees it whatever the listener does.
    NXToastUtil.show(this.outer.outer.applicationContext, this.outer.outer.localeManager.getString(R.string.npres_kakao_disconnect_success), 0);

    if (this.outer.outer.listener != null)
      this.outer.outer.listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
  }
}
