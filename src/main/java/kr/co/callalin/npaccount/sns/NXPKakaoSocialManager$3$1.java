package kr.co.callalin.npaccount.sns;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Server validation callback used during Kakao connection; it decides whether to link the Kakao ID
 * to the NPSN or to log out of Kakao and report the error.
 */
class NXPKakaoSocialManager$3$1
		implements NXToyRequestListener {

	final NXPKakaoSocialManager$3 outer;
	final String playerId;
	final String memberKey;
	final String accessToken;

	NXPKakaoSocialManager$3$1(final NXPKakaoSocialManager$3 outer, final String npsnParam, final String uuidParam, final String tokenParam) {
		this.outer = outer;
		this.playerId = npsnParam;
		this.memberKey = uuidParam;
		this.accessToken = tokenParam;
	}

	public void onComplete(NXToyResult validationResult) {
		// An invalid NPSN offers reconnection; linking happens only if the user confirms.
		if (validationResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
			outer.this$0.showReconnectPopup(outer.val$activity, new NPListener() {
				public void onResult(NXToyResult reconnectResult) {
					if (reconnectResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
						// Declining or failing the reconnect logs out of Kakao before reporting,
						// so no half-connected session remains.
						outer.val$kakaoProvider.logout(outer.val$activity, null);
						NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
						connectionResult.errorCode = reconnectResult.errorCode;
						connectionResult.errorText = reconnectResult.errorText;
						connectionResult.errorDetail = reconnectResult.errorDetail;
						outer.val$decoratedListener.onResult(connectionResult);
						return;
					}
					outer.this$0.linkKakaoIDtoNPSN(outer.val$activity, outer.val$kakaoProvider, playerId, memberKey, accessToken, outer.val$decoratedListener);
				}
			});
		} else if (validationResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
			// Any other validation error also logs out of Kakao and passes the server's code, text
			// and detail on unchanged.
			outer.val$kakaoProvider.logout(outer.val$activity, null);
			NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
			connectionResult.errorCode = validationResult.errorCode;
			connectionResult.errorText = validationResult.errorText;
			connectionResult.errorDetail = validationResult.errorDetail;
			outer.val$decoratedListener.onResult(connectionResult);
		} else {
			// Validation succeeded, so the ID, member key and token captured at construction are
			// linked directly.
			outer.this$0.linkKakaoIDtoNPSN(outer.val$activity, outer.val$kakaoProvider, this.playerId, this.memberKey, this.accessToken, outer.val$decoratedListener);
		}
	}
}
