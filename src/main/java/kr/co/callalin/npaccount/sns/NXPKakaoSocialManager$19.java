package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.os.Bundle;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.npaccount.R;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;

/**
 * Callback for the Kakao step before guild chat creation; on success it asks for nickname
 * agreement and then creates the chat.
 */
class NXPKakaoSocialManager$19 implements NPAuthListener {
    final NXPKakaoSocialManager socialManager;
    final NXPCreateKakaoGuildChatListener listener;
    final NXToyLocaleManager localeManager;
    final Activity activity;
    final NXPKakao kakaoProvider;
    final String guildId;
    final String guildName;
    final String nickname;
    final String worldId;
    final String guildImageUrl;
    final String guildDesc;
    final String profileImageUrl;

    NXPKakaoSocialManager$19(NXPKakaoSocialManager socialManager, NXPCreateKakaoGuildChatListener listener, NXToyLocaleManager localeManager, Activity activity, NXPKakao kakaoProvider, String guildId, String guildName, String nickname, String worldId, String guildImageUrl, String guildDesc, String profileImageUrl) {
        this.socialManager = socialManager;
        this.listener = listener;
        this.localeManager = localeManager;
        this.activity = activity;
        this.kakaoProvider = kakaoProvider;
        this.guildId = guildId;
        this.guildName = guildName;
        this.nickname = nickname;
        this.worldId = worldId;
        this.guildImageUrl = guildImageUrl;
        this.guildDesc = guildDesc;
        this.profileImageUrl = profileImageUrl;
    }

    public void onResult(int errorCode, String errorDetail, Bundle bundle) {
        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
            // The listener may be null, so every result is dropped silently when no listener is
            // given.
            if (this.listener != null) {
                this.listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode, this.localeManager.getString(R.string.npres_kakao_create_guild_chat_failed), errorDetail));
            }
        } else {
            // The Kakao ID from this bundle becomes the player ID for both the agreement popup and
            // chat creation.
            final String playerID = bundle.getString("KEY_ID");
            this.socialManager.showNicknameAgreementPopup(this.activity, this.kakaoProvider, playerID, new NPAuthListener() {
                public void onResult(int errorCode, String errorDetail, Bundle extra) {
                    if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        if (listener != null) {
                            listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errorDetail));
                        }
                        // A cancelled or failed agreement ends here; createGuildChat is only
                        // reached after the user agrees.
                        return;
                    }
                    // Passing true lets the server result offer the guild chat agreement once if
                    // permission is missing.
                    socialManager.createGuildChat(activity, kakaoProvider, guildId, playerID, guildName, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl, true, listener);
                }
            });
        }
    }
}
