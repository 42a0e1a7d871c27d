package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Handles the server reply to guild chat creation, including a single retry after the user accepts
 * the guild chat agreement.
 */
class NXPKakaoSocialManager$20 implements NXToyRequestListener {
    final Activity activity;
    final String guildDesc;
    final String guildId;
    final String guildImageUrl;
    final String guildName;
    final NXPKakao kakaoProvider;
    final NXToyLocaleManager localeManager;
    final NXPCreateKakaoGuildChatListener listener;
    final String nickname;
    final String playerId;
    final String profileImageUrl;
    final boolean showGuildChatAgreement;
    final NXPKakaoSocialManager socialManager;
    final String worldId;

    NXPKakaoSocialManager$20(NXPKakaoSocialManager socialManager, boolean showGuildChatAgreement, NXPKakao kakaoProvider, Activity activity, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, String guildId, String playerId, String guildName, String nickname, String worldId, String guildImageUrl, String guildDesc, String profileImageUrl) {
        this.socialManager = socialManager;
        this.showGuildChatAgreement = showGuildChatAgreement;
        this.kakaoProvider = kakaoProvider;
        this.activity = activity;
        this.listener = listener;
        this.localeManager = localeManager;
        this.guildId = guildId;
        this.playerId = playerId;
        this.guildName = guildName;
        this.nickname = nickname;
        this.worldId = worldId;
        this.guildImageUrl = guildImageUrl;
        this.guildDesc = guildDesc;
        this.profileImageUrl = profileImageUrl;
    }

    public void onComplete(NXToyResult nxToyResult) {
        // The agreement popup is shown only when showGuildChatAgreement is true and the server
        // reports no permission; every other reply is sent to the listener.
        if (!this.showGuildChatAgreement || nxToyResult.errorCode != NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {
            // The reply is expected to be an NXPCreateKakaoGuildChatResult; another type fails
            // this cast.
            final NXPCreateKakaoGuildChatResult result = (NXPCreateKakaoGuildChatResult) nxToyResult;
            // An invalid NPSN goes straight to the listener without an alert so the caller can
            // handle it.
            if (nxToyResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
            if (this.listener != null) {
                this.listener.onResult(result);
            }
        } else if (nxToyResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            // Other errors show an alert first, and the listener is called only after the dialog
            // closes.
            this.socialManager.showAlertDialog(this.activity, this.localeManager.getString(R.string.npres_kakao_common_error_popup_title), nxToyResult.errorText, new NPListener() {
                public void onResult(NXToyResult nxToyResult) {
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
        } else if (this.listener != null) {
            // On success the error fields are cleared so callers see empty strings, not leftover
            // server text.
            result.errorText = "";
            result.errorDetail = "";
            this.listener.onResult(result);
        }
        } else {
            // After agreement the creation is retried with false, so a second no-permission reply
            // goes to the listener instead of showing the popup again.
            this.kakaoProvider.showGuildChatAgreement(this.activity, new NPAuthListener() {
            public void onResult(int errorCode, String errorDetail, Bundle extra) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        String errorText;
                        if (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) {
                            errorText = localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled);
                        } else {
                            errorText = localeManager.getString(R.string.npres_kakao_create_guild_chat_failed);
                        }

                        // A new result is built here because there is no server result for an
                        // agreement failure.
                        NXPCreateKakaoGuildChatResult agreementResult = new NXPCreateKakaoGuildChatResult();
                        agreementResult.errorCode = errorCode;
                        agreementResult.errorText = errorText;
                        agreementResult.errorDetail = errorDetail;
                        listener.onResult(agreementResult);
                    }

                    return;
                }
                socialManager.createGuildChat(activity, kakaoProvider, guildId, playerId, guildName, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl, false, listener);
            }
            });
        }
    }
}
