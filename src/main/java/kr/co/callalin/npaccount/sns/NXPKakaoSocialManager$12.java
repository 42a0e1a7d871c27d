package kr.co.callalin.npaccount.sns;

import android.content.Context;
import android.os.Bundle;

import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;

/**
 * Callback for the Kakao friends request: on success it checks the Kakao connection, maps friend
 * IDs to NPSNs and hands the final result to the friends listener exactly once on every path.
 */
class NXPKakaoSocialManager$12
		implements NPAuthListener {

	final NXPKakaoSocialManager socialManager;
	final NXToyLocaleManager localeManager;
	final NXPKakaoFriendsListener listener;
	final Context applicationContext;
	final NXPKakao kakaoProvider;

	NXPKakaoSocialManager$12(NXPKakaoSocialManager socialManager, 
			NXToyLocaleManager localeManager, 
			NXPKakaoFriendsListener listener, 
			Context applicationContext, 
			NXPKakao kakaoProvider) {
		this.socialManager = socialManager;
		this.localeManager = localeManager;
		this.listener = listener;
		this.applicationContext = applicationContext;
		this.kakaoProvider = kakaoProvider;
	}

	public void onResult(int errorCode, String errorDetail, final Bundle bundle) {
		String errorText = null;
		// A failed Kakao call never reaches the connection check; a non-KakaoTalk user gets its
		// own message, every other code the generic friend-failure text.
		if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
			if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
				errorText = this.localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
			} else {
				errorText = this.localeManager.getString(R.string.npres_get_friend_failed);
			}
			this.listener.onResult(new NXPKakaoFriendsResult(errorCode, errorText, errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
			return;
		}
		// The friend bundle is only read after the connection is confirmed, so a disconnected
		// account reports a connection error even when friends were returned.
		this.socialManager.validateKakaoConnection(this.applicationContext, this.kakaoProvider, false, new NXPKakaoConnectionListener() {
			public void onResult(final NXPKakaoConnectionResult result) {
				if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
					NXPKakaoFriendsResult socialResult = new NXPKakaoFriendsResult();
					socialResult.errorCode = result.errorCode;
					socialResult.errorDetail = result.errorDetail;
					socialResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
					// A not-connected error is shown as the friend-failure text; any other
					// connection error keeps the text the connection check supplied.
					if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
						socialResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
					} else {
						socialResult.errorText = result.errorText;
					}
					listener.onResult(socialResult);
					return;
				}
				// A missing or empty list is a success with an empty friends list, not an error,
				// and no server request is sent.
				final ArrayList friends = bundle.getParcelableArrayList("KEY_FRIEND_LIST");
				if ((friends == null) || (friends.isEmpty())) {
					NXPKakaoFriendsResult socialResult = new NXPKakaoFriendsResult();
					socialResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
					socialResult.result.friends = new ArrayList();
					listener.onResult(socialResult);
					return;
				}
				final List strFriendsList = new ArrayList();
				Iterator iter = friends.iterator();
				while (iter.hasNext()) {
					// Each entry must be a Bundle; a missing KEY_ID adds null, so the request list
					// stays the same length and order as the friend list.
					strFriendsList.add(((Bundle)iter.next()).getString("KEY_ID"));
				}
				NXToyGetNPSNsRequest request = new NXToyGetNPSNsRequest(NXToyLoginType.LoginTypeKakao.getValue(), strFriendsList);
				NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
					public void onComplete(NXToyResult result) {
						if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
							listener.onResult(new NXPKakaoFriendsResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
							return;
						}
						// The original friend bundles are passed along with the NPSN result so
						// both can be combined by processFriendsResult.
						socialManager.processFriendsResult(applicationContext, friends, (NXToyNPSNsResult)result, listener);
					}
				});
			}
		});
	}
}
