package kr.co.callalin.npaccount.sns;

import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;

/**
 * Runs once the Kakao logout has finished, then unlinks the member from the server.
 */
class NXPKakaoSocialManager$8$1
        implements NPAuthListener
{
  final NXPKakaoSocialManager$8 outer;
  final String memberKey;

  /**
   * The member key is captured before logout, because the provider may no longer report it
   * afterward.
   */
  NXPKakaoSocialManager$8$1(NXPKakaoSocialManager$8 outer, String memberKey)
  {
    this.outer = outer;
    this.memberKey = memberKey;
  }

  public void onResult(int errorCode, String errorDetail, Bundle bundle)
  {
    // The member is unlinked whatever the logout result is
    NXToyUnlinkMemIDtoNPSNRequest unlinkRequest = new NXToyUnlinkMemIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), this.memberKey);
    NXToyRequestPostman.getInstance().postRequest(unlinkRequest, new NXPKakaoSocialManager$8$1$1(this));
  }
}
