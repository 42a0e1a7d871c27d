/*
 * Coordinates linking the signed-in session with a Kakao account, and the Kakao social features
 * built on that link: friends, invites, message settings, the chatting tab and guild chats. Most
 * public calls get the Kakao provider from NXPProviderManager and first reject a null provider or
 * an unsupported connection. They then chain asynchronous steps: a provider refresh or Kakao call,
 * validateKakaoConnection pairing the local Kakao player with the server link, and a request
 * posted through NXToyRequestPostman. Dialogs are built on the UI thread and resume the chain from
 * their button handlers. The singleton's only mutable field is the popup options, persisted as
 * JSON in common preferences.
 */
package kr.co.callalin.npaccount.sns;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.interfaces.NXToyRequestListener;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;
import com.callalin.platform.store.vendor.VendorHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.kakao.NXPKakao;
import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPProviderManager;
import kr.co.callalin.npaccount.auth.request.NXToyLinkKakaoIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyGetNPSNsRequest;
import kr.co.callalin.npaccount.auth.request.NXToyUnlinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateLinkMemIDtoNPSNRequest;
import kr.co.callalin.npaccount.auth.request.NXToyValidateNPSNtoLinkMemIDRequest;
import kr.co.callalin.npaccount.auth.result.NXToyNPSNsResult;
import kr.co.callalin.npaccount.games.NXPGames;
import kr.co.callalin.npaccount.games.result.NXPGameMetaInfoListResult;
import kr.co.callalin.npaccount.games.result.model.NXPGameMetaInfo;
import kr.co.callalin.npaccount.listener.NXPCreateKakaoGuildChatListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListListener;
import kr.co.callalin.npaccount.listener.NXPGameMetaInfoListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionListener;
import kr.co.callalin.npaccount.listener.NXPKakaoConnectionStatusListener;
import kr.co.callalin.npaccount.listener.NXPKakaoFriendsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoMessageSettingsListener;
import kr.co.callalin.npaccount.listener.NXPKakaoUserInfoListener;
import kr.co.callalin.npaccount.sns.request.NXPCreateKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPDeleteKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPJoinKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPKickFromKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPLeaveKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendFeedMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPSendTemplateMessageToKakaoGuildChatRequest;
import kr.co.callalin.npaccount.sns.request.NXPUpdateKakaoGuildChatProfileRequest;
import kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPDeleteKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPJoinKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoMessageSettingsResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoUserInfoResult;
import kr.co.callalin.npaccount.sns.result.NXPLeaveKakaoGuildChatResult;
import kr.co.callalin.npaccount.sns.result.NXPRemoveKakaoGuildChatUserResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatFeedMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPSendKakaoGuildChatTemplateMessageResult;
import kr.co.callalin.npaccount.sns.result.NXPUpdateKakaoGuildChatProfileResult;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoFriendInfo;
import kr.co.callalin.npaccount.sns.result.model.NXPKakaoUserInfo;
import kr.co.callalin.npaccount.stats.NXLog;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.listener.NPListener;

/**
 * 카카오 SNS 관련 API를 제공하는 매니저.
 */
public class NXPKakaoSocialManager {
    /**
     * Log key under which sendInviteLog reports each successful invite. The three constants after
     * it are the JSON field names of that log's payload: the receiver's member key, then the
     * sender's member key and player id, both read from the provider.
     */
    private final String NXLOG_KEY_KAKAO_INVITE = "TOY_KakaoInvite";
    private final String NXLOG_RECEIVER_MEMBER_KEY = "receiverkakaomemberkey";
    private final String NXLOG_SENDER_MEMBER_KEY = "senderkakaomemberkey";
    private final String NXLOG_SENDER_PLAYER_ID = "senderkakaoplayerid";
    /**
     * Field name for the store code in the invite log. The field is added only when getMarketId
     * returns a non-null code, so logs from unrecognised stores simply lack this key.
     */
    private final String NXLOG_MARKET_ID = "marketid";
    /**
     * Store codes that getMarketId returns for the GOOGLE, ONE and SAMSUNG vendor types. Any other
     * vendor type, or a null type, produces no code and no marketid field.
     */
    private final String NXLOG_STORE_TYPE_GOOGLE = "gps";
    private final String NXLOG_STORE_TYPE_ONE = "one";
    private final String NXLOG_STORE_TYPE_SAMSUNG = "sgs";
    /**
     * Popup settings read each time showConnectPopup or showDisconnectPopup runs. They are loaded
     * from preferences once in the constructor and replaced, and saved again, only through
     * setOptions. getOptions hands out this same object, so edits made to it change later popups
     * but are not written back to preferences.
     */
    private NXPKakaoOptions options;

    /**
     * Returns the shared instance through the holder-class idiom. The constructor, with its
     * preference read, runs when Singleton is first initialised by this call, and the JVM
     * guarantees that class initialisation happens once even under concurrent first calls.
     */
    public static NXPKakaoSocialManager getInstance() { return NXPKakaoSocialManager.Singleton.instance; }

    /**
     * Assigns default options before anything else, so options holds a value even when nothing was
     * saved or the saved JSON cannot be parsed. A null or empty preference string skips parsing,
     * and only a non-empty string reaches NXJsonUtil.fromObject.
     */
    private NXPKakaoSocialManager() {
        options = new NXPKakaoOptions();
        String optionStr = NXToyCommonPreferenceController.getInstance().getKakaoOptions();
        if (NXStringUtil.isNotEmpty(optionStr)) {
            try {
                options = NXJsonUtil.fromObject(optionStr, NXPKakaoOptions.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holder class whose static field creates the instance the first time getInstance touches
     * Singleton, not when the outer class loads.
     */
    private static class Singleton {
        private static final NXPKakaoSocialManager instance = new NXPKakaoSocialManager();
    }

    /**
     * Maps the current store vendor to the short code attached to invite logs. A null vendor type,
     * or any type other than ONE, SAMSUNG or GOOGLE, gives null, and sendInviteLog reads null as
     * leaving the marketid field out.
     */
    private String getMarketId() {
        VendorHolder.VendorType type = VendorHolder.getType();

        // This check must come before the switch, because switching on a null enum reference
        // throws NullPointerException.
        if (type == null) {
            return null;
        }

        switch (type) {
            case ONE:
                return NXLOG_STORE_TYPE_ONE;
            case SAMSUNG:
                return NXLOG_STORE_TYPE_SAMSUNG;
            case GOOGLE:
                return NXLOG_STORE_TYPE_GOOGLE;
            default:
                return null;
        }
    }

    /**
     * Copies a provider bundle, keyed by the KEY_* strings, into a user-info object. Missing
     * string keys come back null. Missing boolean and int keys read as false and 0, as Bundle
     * defaults. This mapping is shared by friend and user entries, so a key rename here changes
     * both. When guid is non-empty it must be numeric, because Long.parseLong throws
     * NumberFormatException otherwise.
     */
    private void initKakaoUserInfo(final NXPKakaoUserInfo kakaoUserInfo, @NonNull final Bundle kakaoUserInfoBundle, @Nullable final String guid) {
        kakaoUserInfo.guid = NXStringUtil.getOrEmpty(guid);
        // guid is stored as "" when absent. npsn is the same value parsed as a long, or 0 when
        // guid is null or empty. For example, guid "12345" gives npsn 12345, and a null guid gives
        // guid "" and npsn 0.
        kakaoUserInfo.npsn = NXStringUtil.isNotEmpty(guid) ? Long.parseLong(guid) : 0L;
        kakaoUserInfo.playerId = kakaoUserInfoBundle.getString("KEY_ID");
        kakaoUserInfo.memberKey = kakaoUserInfoBundle.getString("KEY_MEMBER_KEY");
        kakaoUserInfo.nickname = kakaoUserInfoBundle.getString("KEY_PERSON_NAME");
        kakaoUserInfo.profileImageUrl = kakaoUserInfoBundle.getString("KEY_PROFILE_IMAGE_URL");
        kakaoUserInfo.thumbnailImageUrl = kakaoUserInfoBundle.getString("KEY_PICTURE_URL");
        kakaoUserInfo.isAllowedMessage = kakaoUserInfoBundle.getBoolean("KEY_IS_ALLOWED_MESSAGE");
        kakaoUserInfo.remainingInviteCount = kakaoUserInfoBundle.getInt("KEY_REMAINING_INVITE_COUNT");
        kakaoUserInfo.remainingGroupMessageCount = kakaoUserInfoBundle.getInt("KEY_REMAINING_GROUP_MESSAGE_COUNT");
        kakaoUserInfo.accessToken = kakaoUserInfoBundle.getString("KEY_ACCESSTOKEN");
    }

    /**
     * 카카오 플레이어 아이디와 NPSN을 연결한다.
     *
     * @param activity 플레이 중인 액티비티.
     * @param kakaoProvider 카카오 프로바이더.
     * @param playerId 카카오 플레이어 아이디.
     * @param memberKey 카카오 멤버 키.
     * @param accessToken 카카오 액세스 토큰.
     * @param listener 연결 결과 리스너.
     */
    final void linkKakaoIDtoNPSN(@NonNull final Activity activity, final @NonNull NXPKakao kakaoProvider
            , final String playerId, final String memberKey, final String accessToken, final NXPKakaoConnectionListener listener) {
        // The login type is fixed to Kakao, and only the player id and member key go to the
        // server. The access token is not part of the request; it is only echoed back in the
        // success result below.
        NXToyLinkKakaoIDtoNPSNRequest request = new NXToyLinkKakaoIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), playerId, memberKey);

        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(@NonNull NXToyResult result) {
                // Any non-success code logs the provider out first, so a failed link leaves no
                // Kakao login without a server link. The logout is given a null callback, so its
                // outcome is not awaited and the listener is called straight after it.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    kakaoProvider.logout(activity, null);

                    // The listener is optional here. When it is null, a failure still logs out of
                    // Kakao and a success still shows the toast; only the report is skipped.
                    if(listener != null) {
                        NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                        connectionResult.errorCode = result.errorCode;
                        connectionResult.errorText = result.errorText;
                        connectionResult.errorDetail = result.errorDetail;
                        listener.onResult(connectionResult);
                    }

                    return;
                }

                // 성공 메시지
                Context applicationContext = activity.getApplicationContext();
                // The success toast uses the application context and is shown before the listener
                // check, so it appears even when no listener was passed.
                NXToastUtil.show(applicationContext, NXToyLocaleManager.getInstance(applicationContext).getString(R.string.npres_kakao_connect_success), 0);

                if(listener != null) {
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    // The reported npsn and guid come from the current session's user id, not from
                    // the server reply. A null or empty id gives npsn 0 with guid passed through
                    // unchanged. For example, user id "9001" gives npsn 9001 and guid "9001".
                    String guid = NXToySessionManager.getInstance().getSession().getUserId();
                    connectionResult.result.npsn = NXStringUtil.isNullOrEmpty(guid) ? 0L : Long.parseLong(guid);
                    connectionResult.result.guid = guid;
                    connectionResult.result.playerId = playerId;
                    connectionResult.result.memberKey = memberKey;
                    connectionResult.result.accessToken = accessToken;
                    listener.onResult(connectionResult);
                }
           }
        });
    }

    /**
     * Builds a friend entry through the same field mapping as makeKakaoUserInfo.
     * getInvitableFriends passes a null guid, which gives guid "" and npsn 0. processFriendsResult
     * passes the first linked npsn as a string.
     */
    private NXPKakaoFriendInfo makeKakaoFriendInfo(@NonNull final Bundle kakaoUserInfoBundle, @Nullable final String guid) {
        NXPKakaoFriendInfo kakaoFriendInfo = new NXPKakaoFriendInfo();
        initKakaoUserInfo(kakaoFriendInfo, kakaoUserInfoBundle, guid);
        return kakaoFriendInfo;
    }

    /**
     * Used by getUserInfo, which passes the session's user id as guid, so the npsn of the
     * signed-in user comes from the session and not from Kakao.
     */
    private NXPKakaoUserInfo makeKakaoUserInfo(@NonNull final Bundle kakaoUserInfoBundle, String guid) {
        NXPKakaoUserInfo kakaoUserInfo = new NXPKakaoUserInfo();
        initKakaoUserInfo(kakaoUserInfo, kakaoUserInfoBundle, guid);
        return kakaoUserInfo;
    }

    /**
     * 카카오톡 친구 목록 결과를 처리한다.
     *
     * @param context 컨텍스트.
     * @param friendInfoList 카카오로부터 받은 친구 목록.
     * @param toyNPSNsResult 토이서버로부터 받은 친구 목록.
     * @param listener 결과 리스너.
     */
    final void processFriendsResult(@NonNull final Context context, final List<Bundle> friendInfoList, @NonNull final NXToyNPSNsResult toyNPSNsResult, @NonNull final NXPKakaoFriendsListener listener) {
        // The server reply describes the friends sent to it in two ways: linkWithSNS maps a Kakao
        // player id to the npsn values linked to it, and npSNs is a list whose size must match the
        // number of friend bundles.
        NXToyNPSNsResult.ResultSet resultSet = toyNPSNsResult.result;
        final Map<String, List<Long>> linkWithKakaoSNS = resultSet.linkWithSNS;
        final List<Long> npsnList = resultSet.npSNs;

        NXPKakaoFriendsResult kakaoFriendsResult = new NXPKakaoFriendsResult();
        // The GetKakaoFriends tag is set before any branch, so every result this method delivers,
        // success or failure, carries it.
        kakaoFriendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
        // A missing map or list, or a count that differs from the friend bundles sent, ends with
        // KAKAO_GET_FRIENDS_FAILED and a localized size-mismatch text. For example, 5 friend
        // bundles with an npSNs list of 4 fails here before any friend is examined.
        if(linkWithKakaoSNS == null || npsnList == null || npsnList.size() != friendInfoList.size()) {
            kakaoFriendsResult.errorCode = NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode();
            kakaoFriendsResult.errorText = NXToyLocaleManager.getInstance(context).getString(R.string.npres_mismatch_friend_size);
            listener.onResult(kakaoFriendsResult);
            return;
        }

        // Only friends with at least one linked npsn are kept. Both lists grow together, so the
        // n-th guid belongs to the n-th kept friend, and the guid list becomes the metadata query.
        final List<NXPKakaoFriendInfo> linkedKakaoFriendList = new ArrayList<>();
        final List<String> nexonSessionUserIdList = new ArrayList<>();

        List<Long> npsnListForPlayerId;
        for(Bundle kakaoFriendBundle : friendInfoList) {
            // The lookup key is the bundle's KEY_ID. A friend whose id has no entry in the map, or
            // maps to an empty list, is dropped from the result.
            npsnListForPlayerId = linkWithKakaoSNS.get(kakaoFriendBundle.getString("KEY_ID"));
            if(npsnListForPlayerId != null && !npsnListForPlayerId.isEmpty()) {
                // For example, if the map holds [111, 222] for a player id, the friend gets guid
                // "111" and npsn 111, and 222 is ignored.
                String guid = String.valueOf(npsnListForPlayerId.get(0));  // 첫번째 npsn만 사용
                linkedKakaoFriendList.add(makeKakaoFriendInfo(kakaoFriendBundle, guid));
                nexonSessionUserIdList.add(guid);
            }
        }

        // With no linked friends, the metadata call is skipped and a success result is delivered
        // at once: an empty friends list, totalCount 0 and hasNext false.
        if(linkedKakaoFriendList.isEmpty()) {
            kakaoFriendsResult.result.friends = linkedKakaoFriendList;
            kakaoFriendsResult.result.totalCount = linkedKakaoFriendList.size();
            kakaoFriendsResult.result.hasNext = false;
            listener.onResult(kakaoFriendsResult);
            return;
        }

        // Game metadata is fetched in one call for all kept npsn values. The listener fires from
        // that callback, so in this path the result arrives asynchronously, after
        // processFriendsResult has returned.
        NXPGames.getInstance().getMetaInfoListByNpsns(context, nexonSessionUserIdList, new NXPGameMetaInfoListListener() {
            @Override
            public void onResult(@NonNull NXPGameMetaInfoListResult result) {
                // A metadata failure replaces the whole answer. The listener gets the metadata
                // error code, text and detail, and the friends list is not attached.
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    kakaoFriendsResult.errorCode = result.errorCode;
                    kakaoFriendsResult.errorText = result.errorText;
                    kakaoFriendsResult.errorDetail = result.errorDetail;
                    listener.onResult(kakaoFriendsResult);
                    } else {
                    kakaoFriendsResult.result.friends = linkedKakaoFriendList;
                    kakaoFriendsResult.result.totalCount = linkedKakaoFriendList.size();
                    kakaoFriendsResult.result.hasNext = false;

                    // contents is keyed by npsn as a decimal string. A null map still delivers the
                    // friends, each with metaList left unset.
                    final Map<String, List<NXPGameMetaInfo>> friendMetaData = result.result.contents;
                    if(friendMetaData == null) {
                        listener.onResult(kakaoFriendsResult);
                        return;
                    }
                    // Each friend's metaList is looked up by String.valueOf(npsn). For example,
                    // npsn 111 reads key "111", and friends missing from the map get null.
                    for(NXPKakaoFriendInfo linkedFriend : kakaoFriendsResult.result.friends) {
                        linkedFriend.metaList = friendMetaData.get(String.valueOf(linkedFriend.npsn));
                    }
                    listener.onResult(kakaoFriendsResult);
                }
            }
        });
    }

    /**
     * Logs a sent invite with the receiver's member key plus the current player's member key and
     * player id, read from the provider at call time and serialised to JSON. sendInviteMessage
     * calls this only after the provider reports success.
     */
    private void sendInviteLog(@NonNull final NXPKakao kakaoProvider, final String receiverKakaoMemberKey) {
        String kakaoPlayerId = kakaoProvider.getCurrentPlayerId();
        String kakaoMemberKey = kakaoProvider.getCurrentMemberKey();

        Map<String, String> logParam = new HashMap<>();
        logParam.put(NXLOG_RECEIVER_MEMBER_KEY, receiverKakaoMemberKey);
        logParam.put(NXLOG_SENDER_MEMBER_KEY, kakaoMemberKey);
        logParam.put(NXLOG_SENDER_PLAYER_ID, kakaoPlayerId);

        String marketId = getMarketId();

        // marketid is added only for recognised stores, so the JSON has either three or four
        // fields.
        if (marketId != null) {
            logParam.put(NXLOG_MARKET_ID, marketId);
        }

        NXLog.getInstance().sendNXLog(NXLOG_KEY_KAKAO_INVITE, NXJsonUtil.toJsonString(logParam));
    }

    /**
     * 확인 버튼만 있는 알림 팝업을 띄운다.
     *
     * @param activity 플레이 중인 액티비티.
     * @param title 팝업 타이틀.
     * @param message 팝업 메시지.
     * @param listener 결과 리스너.
     */
    final void showAlertDialog(@NonNull final Activity activity, final String title, final String message, @NonNull final NPListener listener) {
        // The dialog is built inside runOnUiThread, so callers may invoke this from a network
        // callback thread. The listener is called from the OK handler with SUCCESS and empty text,
        // so callers use it to continue only after the user confirms.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                NXClickListener okListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    }
                };

                new NXPAlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(localeManager.getString(R.string.confirm), okListener)
                        .show();
            }
        });
    }

    /**
     * 로그인시 보여지는 팝업.
     *
     * @param activity 플레이 중인 액티비티.
     * @param listener 결과 리스너.
     */
    private void showConnectPopup(@NonNull final Activity activity, @NonNull final NPListener listener) {
        // Shown by connect when the link check fails, before Kakao login starts. OK reports
        // SUCCESS and cancel reports KAKAO_LOGIN_CANCELED; connect forwards the cancel result
        // unchanged.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // options is read on the UI thread when the runnable runs, so a setOptions call
                // made before then already takes effect here.
                NXPKakaoOptions.PopupOptions popupOptions = options.getConnectPopupOptions();
                if (!popupOptions.isEnabled()) {
                    // A disabled connect popup reports SUCCESS immediately, so connect goes
                    // straight to the Kakao login without asking the user.
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    return;
                }

                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                String title = popupOptions.getTitle();
                String message = popupOptions.getMessage();

                // A blank or null custom title or message falls back to the localized default,
                // each on its own. For example, a title of "  " is replaced by the built-in title
                // while a non-blank custom message is kept.
                if (NXStringUtil.isNullOrBlank(title)) {
                    title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
                }

                if (NXStringUtil.isNullOrBlank(message)) {
                    message = localeManager.getString(R.string.npres_kakao_connect_popup_message);
                }

                NXClickListener cancelListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),
                                localeManager.getString(R.string.npres_kakao_connect_canceled)));
                    }
                };

                NXClickListener okListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    }
                };

                new NXPAlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener)
                        .setPositiveButton(localeManager.getString(R.string.confirm), okListener)
                        .show();
            }
        });
    }

    /**
     * Same flow as showConnectPopup, driven by the disconnect options, with default texts from the
     * disconnect strings. The cancel and OK results carry the DisconnectKakao request tag. The
     * disabled path reports a plain SUCCESS without a tag, and disconnect then goes on to log out.
     */
    private void showDisconnectPopup(@NonNull final Activity activity, @NonNull final NPListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXPKakaoOptions.PopupOptions popupOptions = options.getDisconnectPopupOptions();
                if (!popupOptions.isEnabled()) {
                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    return;
                }

                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                String title = popupOptions.getTitle();
                String message = popupOptions.getMessage();

                if (NXStringUtil.isNullOrBlank(title)) {
                    title = localeManager.getString(R.string.npres_kakao_disconnect_popup_title);
                }

                if (NXStringUtil.isNullOrBlank(message)) {
                    message = localeManager.getString(R.string.npres_kakao_disconnect_popup_message);
                }

                NXClickListener cancelListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // Cancel reports KAKAO_LOGOUT_CANCELED with the DisconnectKakao tag;
                        // disconnect hands this result to its listener unchanged.
                        listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(),
                                localeManager.getString(R.string.npres_kakao_disconnect_canceled), "",
                                NXToyRequestTag.DisconnectKakao.getValue()));
                    }
                };

                NXClickListener okListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "",
                                "", NXToyRequestTag.DisconnectKakao.getValue()));
                    }
                };

                new NXPAlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener)
                        .setPositiveButton(localeManager.getString(R.string.confirm), okListener)
                        .show();
            }
        });
    }

    /**
     * Asks for consent to use the Kakao nickname, and skips the dialog when the provider already
     * records agreement for the session's user id and this player id. In that case SUCCESS is
     * delivered synchronously on the calling thread. Confirm saves the agreement, then reports
     * SUCCESS. Cancel reports KAKAO_NICKNAME_AGREEMENT_CANCELED and saves nothing. The Bundle
     * argument is null in every callback here.
     */
    final void showNicknameAgreementPopup(
            @NonNull final Activity activity,
            @NonNull final NXPKakao kakaoProvider,
            final String kakaoPlayerId,
            @NonNull final NPAuthListener authListener) {
        // guid is read once, before the dialog, so the agreement saved on confirm is recorded
        // under the user who was current when the flow began.
        final String guid = NXToySessionManager.getInstance().getSession().getUserId();
        final boolean isUsageAgreed = kakaoProvider.isNicknameUsageAgreed(guid, kakaoPlayerId);

        if (isUsageAgreed) {
            authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                final String title = localeManager.getString(R.string.npres_kakao_nickname_agreement_title);
                final String message = localeManager.getString(R.string.npres_kakao_nickname_agreement_message);
                final String positiveBtnString = localeManager.getString(R.string.npres_kakao_nickname_agreement_confirm);
                final String negativeBtnString = localeManager.getString(R.string.npres_cancel);

                NXClickListener negativeClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        authListener.onResult(NXToyErrorCode.KAKAO_NICKNAME_AGREEMENT_CANCELED.getCode(), "", null);
                    }
                };

                NXClickListener positiveClickListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        // The agreement is saved before the callback, so code that runs from the
                        // listener and checks consent again already sees it as given.
                        kakaoProvider.setNicknameUsageAgreed(guid, kakaoPlayerId);
                        authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
                    }
                };

                new NXPAlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeBtnString, negativeClickListener)
                .setPositiveButton(positiveBtnString, positiveClickListener)
                .show();
            }
        });
    }

    /**
     * The server checks the Kakao id before anything is linked. An invalid NPSN offers
     * reconnection, and linking happens only if the user confirms; any other validation error logs
     * out of Kakao and passes the server's code, text and detail on unchanged, so no
     * half-connected session remains.
     */
    final void validateAndLinkKakaoIDtoNPSN(@NonNull final Activity activity, @NonNull final NXPKakao kakaoProvider,
                                             final String playerId, final String memberKey, final String accessToken,
                                             @NonNull final NXPKakaoConnectionListener decoratedListener) {
        // This request only checks the player id. The member key and token are held in the closure
        // for the link call that follows.
        NXToyValidateLinkMemIDtoNPSNRequest request = new NXToyValidateLinkMemIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), playerId);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(NXToyResult validationResult) {
                // INVALID_NPSN is the one validation error that asks the user before failing. OK
                // on the reconnect popup leads to the same link call as plain success.
                if (validationResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    showReconnectPopup(activity, new NPListener() {
                        @Override
                        public void onResult(NXToyResult reconnectResult) {
                            if (reconnectResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                // Declining or failing the reconnect logs out of Kakao before
                                // reporting.
                                kakaoProvider.logout(activity, null);
                                NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                                connectionResult.errorCode = reconnectResult.errorCode;
                                connectionResult.errorText = reconnectResult.errorText;
                                connectionResult.errorDetail = reconnectResult.errorDetail;
                                decoratedListener.onResult(connectionResult);
                                return;
                            }
                            // Confirming the reconnect runs the full link request, and that
                            // request's own failure path logs out of Kakao again.
                            linkKakaoIDtoNPSN(activity, kakaoProvider, playerId, memberKey, accessToken, decoratedListener);
                        }
                    });
                } else if (validationResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    kakaoProvider.logout(activity, null);
                    NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                    connectionResult.errorCode = validationResult.errorCode;
                    connectionResult.errorText = validationResult.errorText;
                    connectionResult.errorDetail = validationResult.errorDetail;
                    decoratedListener.onResult(connectionResult);
                } else {
                    // Validation succeeded, so the id, member key and token are linked directly.
                    linkKakaoIDtoNPSN(activity, kakaoProvider, playerId, memberKey, accessToken, decoratedListener);
                }
            }
        });
    }

    /**
     * 카카오톡 재연결을 안내하는 팝업.
     *
     * @param activity 플레이 중인 액티비티.
     * @param listener 결과 리스너.
     */
    final void showReconnectPopup(@NonNull final Activity activity, @NonNull final NPListener listener) {
        // Unlike the connect popup, this ignores options and is always built, with the reconnect
        // message under the connect title. Cancel reports KAKAO_LOGIN_CANCELED, and
        // validateAndLinkKakaoIDtoNPSN then logs out of Kakao.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
                String title = localeManager.getString(R.string.npres_kakao_connect_popup_title);
                String message = localeManager.getString(R.string.npres_kakao_reconnect_popup_message);

                NXClickListener cancelListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(),
                                localeManager.getString(R.string.npres_kakao_connect_canceled)));
                    }
                };

                NXClickListener okListener = new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), ""));
                    }
                };

                new NXPAlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(message)
                        .setNegativeButton(localeManager.getString(R.string.npres_cancel), cancelListener)
                        .setPositiveButton(localeManager.getString(R.string.confirm), okListener)
                        .show();
            }
        });
    }

    /**
     * 카카오톡 연결 상태 유효성 검사.
     * 카카오에서 로그인 여부 확인 후 성공, 토이서버에서 연결 여부 확인 후 연결 상태 정보 return.
     *
     * @param applicationContext 컨텍스트.
     * @param kakaoProvider 카카오 프로바이더.
     * @param authenticate 로컬 플레이어 갱신 여부.
     * @param listener 결과 리스너.
     */
    final void validateKakaoConnection(@NonNull final Context applicationContext, @NonNull final NXPKakao kakaoProvider, boolean authenticate, final NXPKakaoConnectionListener listener) {
        // Both branches at the end of this method feed this listener, so the server check runs the
        // same way whether the Kakao state was refreshed or only read locally.
        NPAuthListener authListener = new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle data) {
                // A Kakao-side failure skips the server. The code and detail are kept, and the
                // text is replaced by the localized user-info failure. For example,
                // KAKAO_NOT_CONNECTED from the local check arrives with that text.
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if(listener != null) {
                        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
                        String errorText = localeManager.getString(R.string.npres_get_userinfo_fail);
                        listener.onResult(new NXPKakaoConnectionResult(errorCode, errorText, errorDetail));
                    }
                    return;
                }

                // The player id and member key are read from the provider after the Kakao step, so
                // they reflect a refresh that has just run.
                final String kakaoPlayerId = kakaoProvider.getCurrentPlayerId();
                final String kakaoMeberKey = kakaoProvider.getCurrentMemberKey();
                final NXToyValidateNPSNtoLinkMemIDRequest request = new NXToyValidateNPSNtoLinkMemIDRequest(NXToyLoginType.LoginTypeKakao.getValue(), kakaoPlayerId);
                final NXToyRequestListener requestListener = new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // Only INVALID_NPSN, the case the guild-chat code labels a broken
                            // link, forces a Kakao logout here. Other server errors keep the Kakao
                            // login and are only reported.
                            if (result.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                                kakaoProvider.logout(applicationContext, null);
                            }
                            // listener may be null, as startKakao passes it. The check then runs
                            // only for its logout side effect on INVALID_NPSN.
                            if(listener != null) {
                                NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                                connectionResult.errorCode = result.errorCode;
                                connectionResult.errorText = result.errorText;
                                connectionResult.errorDetail = result.errorDetail;
                                listener.onResult(connectionResult);
                            }
                        } else {
                            if(listener != null) {
                                NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                                // Success reports the session's user id as guid and npsn, not a
                                // value from the server. The access token is read fresh from the
                                // provider at this point.
                                String guid = NXToySessionManager.getInstance().getSession().getUserId();
                                connectionResult.result.npsn = NXStringUtil.isNullOrEmpty(guid) ? 0L : Long.parseLong(guid);
                                connectionResult.result.guid = guid;
                                connectionResult.result.playerId = kakaoPlayerId;
                                connectionResult.result.memberKey = kakaoMeberKey;
                                connectionResult.result.accessToken = kakaoProvider.getAccessToken();
                                listener.onResult(connectionResult);
                            }
                        }
                    }
                };

                // The request is posted from inside the Kakao callback, so the server is contacted
                // only after the Kakao side has passed.
                NXToyRequestPostman.getInstance().postRequest(request, requestListener);
            }
        };

        // With authenticate true the provider refreshes its local player first. With false nothing
        // is refreshed: an empty current player id counts as KAKAO_NOT_CONNECTED and any other id
        // as signed in. getConnectionStatus passes false after its own refresh.
        if (authenticate) {
            kakaoProvider.refreshLocalPlayer(applicationContext, authListener);
        } else {
            // 로컬 플레이어가 없으면 로그인 되어 있지 않은 것으로 판단한다.
            if (NXStringUtil.isNullOrEmpty(kakaoProvider.getCurrentPlayerId())) {
                authListener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "", null);
            } else {
                authListener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
        }
    }


    /**
     * 카카오톡과 계정 연결을 시도한다.
     * 이미 연결되어 있으면 바로 결과를 전달하고, 그렇지 않으면 연결 팝업 후 카카오 로그인을 진행한다.
     *
     * @param activity 플레이 중인 액티비티.
     * @param listener 연결 결과 리스너.
     */
    public void connect(@NonNull final Activity activity, final NXPKakaoConnectionListener listener) {
        // Passes null for all four metadata arguments, so after a successful connection the
        // decorated listener never calls setMetaInfo.
        connect(activity, null, null, null, null, listener);
    }

    /**
     * Runs the guards in order: provider present, connection supported, valid session login type,
     * non-guest session. Each failing guard calls the listener and returns. A refreshed link check
     * then decides. An existing link reports success at once; otherwise the connect popup, Kakao
     * login, nickname consent and server validate-and-link follow. A success triggers setMetaInfo
     * when any metadata argument is given.
     */
    public void connect(@NonNull final Activity activity, final String worldId, final String characterId, final Map<String, String> charInfo, final NXPGameMetaInfoListener metaListener, final NXPKakaoConnectionListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // The session type is read once and used for both the validity and the guest checks below.
        final int sessionType = NXToySessionManager.getInstance().getSession().getType();
        if (!NXToyLoginType.isValidLoginType(sessionType)) {
            if (listener != null) {
                listener.onResult(new NXPKakaoConnectionResult(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), localeManager.getString(R.string.npres_kakao_connect_failed)));
            }
            return;
        }

        // Guest sessions are refused before any Kakao UI appears, with
        // SNS_DONT_CONNECT_WITH_GUEST, a localized text and a fixed English detail.
        if (sessionType == NXToyLoginType.LoginTypeGuest.getValue()) {
            if (listener != null) {
                NXPKakaoConnectionResult connectionResult = new NXPKakaoConnectionResult();
                connectionResult.errorCode = NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode();
                connectionResult.errorText = localeManager.getString(R.string.npres_dont_connect_with_guest);
                connectionResult.errorDetail = "The guest account cannot use the SNS connection.";
                listener.onResult(connectionResult);
            }
            return;
        }

        // Wraps the caller's listener so that each outcome reaching it is reported first, and only
        // a success then triggers setMetaInfo. The metadata result goes to metaListener, not to
        // listener.
        final NXPKakaoConnectionListener decoratedListener = new NXPKakaoConnectionListener() {
            @Override
            public void onResult(final NXPKakaoConnectionResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }

                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    return;
                }

                // Metadata is skipped only when all four metadata arguments are null. Passing just
                // worldId, for example, still calls setMetaInfo with the other three null.
                if (worldId == null && characterId == null && charInfo == null && metaListener == null) {
                    return;
                }

                NXPGames.getInstance().setMetaInfo(activity, worldId, characterId, charInfo, metaListener);
            }
        };

        // Handles the result of provider.login. It is defined here so that the popup callback
        // further down can start the login with it.
        final NPAuthListener kakaoLoginListener = new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorDetail, final Bundle data) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    // A canceled Kakao login gets the cancel text, and any other failure gets the
                    // generic connect-failed text. Both keep the provider's code and detail.
                    if (errorCode == NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode()) {
                        decoratedListener.onResult(new NXPKakaoConnectionResult(errorCode, localeManager.getString(R.string.npres_kakao_connect_canceled), errorDetail));
                        return;
                    }
                    decoratedListener.onResult(new NXPKakaoConnectionResult(errorCode, localeManager.getString(R.string.npres_kakao_connect_failed), errorDetail));
                    return;
                }

                // The player id is read after login succeeds, so consent and linking use the
                // account that has just signed in.
                String kakaoPlayerId = kakaoProvider.getCurrentPlayerId();
                showNicknameAgreementPopup(activity, kakaoProvider, kakaoPlayerId, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle data) {
                        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            // 닉네임 이용 동의 취소시, 서버 통신 없이 로그아웃 처리
                            kakaoProvider.logout(activity, null);
                            decoratedListener.onResult(new NXPKakaoConnectionResult(errorCode,
                                    localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled),
                                    errorDetail));
                            return;
                        }

                        // 서버에 카카오 아이디와 NPSN 연결 요청
                        final String memberKey = kakaoProvider.getCurrentMemberKey();
                        validateAndLinkKakaoIDtoNPSN(activity, kakaoProvider, kakaoPlayerId, memberKey, kakaoProvider.getAccessToken(), decoratedListener);
                    }
                });
            }
        };

        // Refreshes first, so an existing server-linked Kakao login reports success with no popup,
        // login or link request.
        validateKakaoConnection(applicationContext, kakaoProvider, true, new NXPKakaoConnectionListener() {
            @Override
            public void onResult(final NXPKakaoConnectionResult connectionResult) {
                if (connectionResult.errorCode == NXToyErrorCode.SUCCESS.getCode()) { // 이미 로그인이 되어 있는 경우
                    decoratedListener.onResult(connectionResult);
                } else { // 로그인이 필요한 경우 로그인
                    // Any failure of the check leads to the connect popup rather than to an error
                    // report. That includes a server error, or INVALID_NPSN, which has already
                    // logged out inside the check.
                    showConnectPopup(activity, new NPListener() {
                        @Override
                        public void onResult(NXToyResult result) {
                            // Canceling the popup is copied into a connection result with the
                            // popup's code, text and detail, and the Kakao login state is left as
                            // it is.
                            if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                NXPKakaoConnectionResult kakaoConnectionResult = new NXPKakaoConnectionResult();
                                kakaoConnectionResult.errorCode = result.errorCode;
                                kakaoConnectionResult.errorText = result.errorText;
                                kakaoConnectionResult.errorDetail = result.errorDetail;
                                decoratedListener.onResult(kakaoConnectionResult);
                                return;
                            }

                            // Login starts only after the popup confirms, or at once when the
                            // popup is disabled; kakaoLoginListener continues the chain.
                            kakaoProvider.login(activity, kakaoLoginListener);
                        }
                    });
                }
            }
        });
    }

    /**
     * 카카오톡 계정 연결을 해제한다.
     *
     * @param activity 플레이 중인 액티비티.
     * @param listener 결과 리스너.
     */
    public void disconnect(@NonNull final Activity activity, final NPListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        // Each early return below carries the DisconnectKakao tag, so callers can tell disconnect
        // results from other NXToyResult reports.
        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                        "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                        "", NXToyRequestTag.DisconnectKakao.getValue()));
            }
            return;
        }

        // Not being connected to Kakao counts as already disconnected: SUCCESS, with no popup,
        // unlink request or toast.
        if (!kakaoProvider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXToyRequestTag.DisconnectKakao.getValue()));
            }

            return;
        }

        showDisconnectPopup(activity, new NPListener() {
            @Override
            public void onResult(NXToyResult result) {
                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        // A cancel from the popup already carries KAKAO_LOGOUT_CANCELED and the
                        // DisconnectKakao tag, so it is forwarded unchanged.
                        listener.onResult(result);
                    }
                    return;
                }

                // The member key is captured before logout, so the unlink request names the
                // account that was being disconnected.
                final String currentMemberKey = kakaoProvider.getCurrentMemberKey();
                kakaoProvider.logout(applicationContext, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle data) {
                        // The member is unlinked whatever the logout result is
                        NXToyUnlinkMemIDtoNPSNRequest unlinkRequest = new NXToyUnlinkMemIDtoNPSNRequest(NXToyLoginType.LoginTypeKakao.getValue(), currentMemberKey);
                        NXToyRequestPostman.getInstance().postRequest(unlinkRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                if (result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    if (listener != null) {
                                        // An unlink failure is rewrapped with the DisconnectKakao
                                        // tag, keeping the server's code, text and detail. The
                                        // Kakao logout that has already run is not reversed.
                                        listener.onResult(new NXToyResult(result.errorCode, result.errorText, result.errorDetail, NXToyRequestTag.DisconnectKakao.getValue()));
                                    }
                                    return;
                                }
                                // The success toast is shown even when no listener is set, before
                                // the callback.
                                NXToastUtil.show(applicationContext, localeManager.getString(R.string.npres_kakao_disconnect_success), 0);
                                if (listener != null) {
                                    listener.onResult(new NXToyResult(NXToyErrorCode.SUCCESS.getCode(), "", "",
                                            NXToyRequestTag.DisconnectKakao.getValue()));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 카카오톡과 계정 연결 상태를 확인한다.
     * 카카오 로그인 상태를 확인하여 연결된 상태라면 토이 서버와 연결 상태를 확인하여
     * 두 상태가 모두 연결되어 있다면 연결 상태로 판단한다.
     *
     * @param listener 연결 상태 결과 리스너.
     */
    public void getConnectionStatus(@NonNull Context context, @NonNull final NXPKakaoConnectionStatusListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoConnectionStatusResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // Refreshes the Kakao player first, then calls validateKakaoConnection with authenticate
        // false, so the provider is refreshed only once per status query.
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle data) {
                // KAKAO_NOT_CONNECTED from the refresh is not treated as an error for a status
                // query. The listener gets a freshly built status result without isConnected being
                // set. Other refresh failures are reported with the user-info failure text.
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if(errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                        listener.onResult(new NXPKakaoConnectionStatusResult());
                    } else {
                        String errorText = localeManager.getString(R.string.npres_get_userinfo_fail);
                        listener.onResult(new NXPKakaoConnectionStatusResult(errorCode, errorText, errorDetail));
                    }
                    return;
                }

                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult result) {
                        NXPKakaoConnectionStatusResult connectionResult = new NXPKakaoConnectionStatusResult();
                        // Maps the check's code to a status. SUCCESS sets isConnected.
                        // KAKAO_NOT_CONNECTED and INVALID_NPSN leave a result with no error,
                        // meaning not connected. Any other code is copied as an error. For
                        // example, a server INVALID_NPSN, which also logged out inside the check,
                        // yields an error-free, not-connected status.
                        switch(NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(result.errorCode)) {
                            case SUCCESS:
                                connectionResult.result.isConnected = true;
                                break;
                            case KAKAO_NOT_CONNECTED:
                            case INVALID_NPSN:
                                break;
                            default:
                                connectionResult.errorCode = result.errorCode;
                                connectionResult.errorText = result.errorText;
                                connectionResult.errorDetail = result.errorDetail;
                                break;
                        }
                        listener.onResult(connectionResult);
                    }
                });
            }
        });
    }

    /**
     * 카카오톡으로 연결된 친구목록을 조회한다.
     * 
     * @param context 컨텍스트.
     * @param listener 결과 리스너.
     */
    public void getFriends(@NonNull Context context, @NonNull final NXPKakaoFriendsListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                    "", NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                    "", NXToyRequestTag.GetKakaoFriends.getValue()));
            return;
        }

        // Three asynchronous stages follow: the Kakao friend list, link validation, then a server
        // lookup of npsn values for the friends' ids, ending in processFriendsResult.
        kakaoProvider.getFriends(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, final Bundle data) {
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorText;
                    // KAKAO_NOT_KAKAOTALK_USER gets its own text. Every other Kakao failure gets
                    // the generic friend-failure text, and both keep the provider's code and
                    // detail.
                    if (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) {
                        errorText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                    } else {
                        errorText = localeManager.getString(R.string.npres_get_friend_failed);
                    }
                    listener.onResult(new NXPKakaoFriendsResult(errorCode, errorText, errorDetail, NXToyRequestTag.GetKakaoFriends.getValue()));
                    return;
                }

                // 연결 상태 유효성검사(카카오톡에 연결된 상태인지 확인 후, 토이서버에 연결된 상태인지 다시한번 확인)
                // The friend bundle is only read after the connection is confirmed, so a
                // disconnected account reports a connection error even when friends were returned.
                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult result) {
                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPKakaoFriendsResult friendsResult = new NXPKakaoFriendsResult();
                            friendsResult.errorCode = result.errorCode;
                            friendsResult.errorDetail = result.errorDetail;
                            friendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                            // Not being connected is reported with the friend-failure text. Other
                            // validation errors keep the text the check produced.
                            if(result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                                friendsResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                            } else {
                                friendsResult.errorText = result.errorText;
                            }
                            listener.onResult(friendsResult);
                            return;
                        }

                        // data comes from the outer provider callback. An absent or empty
                        // KEY_FRIEND_LIST ends in a success result with an empty friends list and
                        // no server call.
                        final List<Bundle> friendInfoList = data.getParcelableArrayList("KEY_FRIEND_LIST");
                        if (friendInfoList == null || friendInfoList.isEmpty()) {
                            NXPKakaoFriendsResult friendsResult = new NXPKakaoFriendsResult();
                            friendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                            friendsResult.result.friends = new ArrayList<>();
                            listener.onResult(friendsResult);
                            return;
                        }

                        // A missing KEY_ID adds null, so the request list stays the same length
                        // and order as the friend list.
                        List<String> friendIdList = new ArrayList<>();
                        for (Bundle friendInfo : friendInfoList) {
                            friendIdList.add(friendInfo.getString("KEY_ID"));
                        }
                        // Asks the server which npsn values are linked to each Kakao friend id,
                        // under the Kakao login type.
                        NXToyGetNPSNsRequest toyNPSNsRequest = new NXToyGetNPSNsRequest(NXToyLoginType.LoginTypeKakao.getValue(), friendIdList);
                        NXToyRequestPostman.getInstance().postRequest(toyNPSNsRequest, new NXToyRequestListener() {
                            @Override
                            public void onComplete(NXToyResult result) {
                                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                    NXPKakaoFriendsResult friendsResult = new NXPKakaoFriendsResult();
                                    friendsResult.errorCode = result.errorCode;
                                    friendsResult.errorText = result.errorText;
                                    friendsResult.errorDetail = result.errorDetail;
                                    friendsResult.requestTag = NXToyRequestTag.GetKakaoFriends.getValue();
                                    listener.onResult(friendsResult);
                                } else {
                                    // On success the result is cast to NXToyNPSNsResult, so the
                                    // postman must return that subtype for this request.
                                    // processFriendsResult then checks the sizes and joins the two
                                    // lists.
                                    NXToyNPSNsResult toyNPSNsResult = (NXToyNPSNsResult) result;
                                    processFriendsResult(applicationContext, friendInfoList, toyNPSNsResult, listener);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 카카오톡으로 초대 가능한 친구 목록을 조회한다.
     * 
     * @param context 컨텍스트.
     * @param offset 친구 가져올 위치.
     * @param limit 가져올 친구 수.
     * @param listener 결과 리스너.
     */
    public void getInvitableFriends(@NonNull Context context, final int offset,
                                    final int limit, @NonNull final NXPKakaoFriendsListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                    "", NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoFriendsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                    "", NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
            return;
        }

        // offset and limit go to the provider as given; no range check happens here.
        kakaoProvider.getInvitableFriends(applicationContext, offset, limit, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, final Bundle data) {
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    String errorText = (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) ?
                            localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error) : localeManager.getString(R.string.npres_get_friend_failed);
                    listener.onResult(new NXPKakaoFriendsResult(errorCode, errorText, errorDetail,
                                                                NXToyRequestTag.GetKakaoInvitableFriends.getValue()));
                    return;
                }

                // The invitable list is returned only when the account is also linked on the
                // server; a failed link check discards the fetched friends.
                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult result) {
                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPKakaoFriendsResult friendsResult = new NXPKakaoFriendsResult();
                            friendsResult.errorCode = result.errorCode;
                            friendsResult.errorDetail = result.errorDetail;
                            friendsResult.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
                            if(result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode()) {
                                friendsResult.errorText = localeManager.getString(R.string.npres_get_friend_failed);
                            } else {
                                friendsResult.errorText = result.errorText;
                            }
                            listener.onResult(friendsResult);
                        } else {
                            // Unlike getFriends, no server lookup is made. Each bundle becomes a
                            // friend entry with a null guid, so its npsn is 0 and its guid empty.
                            List<Bundle> friendInfoList = data.getParcelableArrayList("KEY_FRIEND_LIST");
                            NXPKakaoFriendsResult friendsResult = new NXPKakaoFriendsResult();
                            friendsResult.requestTag = NXToyRequestTag.GetKakaoInvitableFriends.getValue();
                            // totalCount comes from KEY_INVITABLE_FRIENDS_COUNT, or 0 if the key
                            // is missing. hasNext compares the end of the requested page with it.
                            // For example, offset 20, limit 10 and total 35 gives 30 < 35, true;
                            // with total 30 it gives false.
                            friendsResult.result.totalCount = data.getInt("KEY_INVITABLE_FRIENDS_COUNT", 0);
                            friendsResult.result.hasNext = (offset + limit) < friendsResult.result.totalCount;
                            friendsResult.result.friends = new ArrayList<>();
                            // A null or empty friend list still yields success, with an empty,
                            // non-null friends list and the reported totalCount.
                            if(friendInfoList != null && !friendInfoList.isEmpty()) {
                                for(Bundle bundle : friendInfoList) {
                                    friendsResult.result.friends.add(makeKakaoFriendInfo(bundle, null));
                                }
                            }
                            listener.onResult(friendsResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * 현재 설정된 카카오 옵션을 반환한다.
     *
     * @return 카카오 옵션.
     */
    @NonNull
    public NXPKakaoOptions getOptions() {
        // Returns the live object, not a copy, so mutating it changes later popups in memory; only
        // setOptions writes options to preferences.
        return options;
    }

    /**
     * 현재 로그인 되어있는 카카오톡 사용자 정보를 조회한다.
     * 
     * @param activity 플레이 중인 액티비티.
     * @param listener 결과 리스너.
     */
    public void getUserInfo(@NonNull Activity activity, @NonNull final NXPKakaoUserInfoListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            listener.onResult(new NXPKakaoUserInfoResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            return;
        }

        // The Kakao user-info bundle is fetched first and kept. It becomes an NXPKakaoUserInfo
        // only after the server link is confirmed.
        kakaoProvider.getUserInfo(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, final Bundle data) {
                if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    listener.onResult(new NXPKakaoUserInfoResult(errorCode,
                            localeManager.getString(R.string.npres_get_userinfo_fail), errorDetail));
                    return;
                }

                validateKakaoConnection(applicationContext, kakaoProvider, false, new NXPKakaoConnectionListener() {
                    @Override
                    public void onResult(NXPKakaoConnectionResult result) {
                        // Validation errors pass through with the check's own code, text and
                        // detail, unlike the friend calls, which replace the not-connected text.
                        if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            NXPKakaoUserInfoResult userInfoResult = new NXPKakaoUserInfoResult();
                            userInfoResult.errorCode = result.errorCode;
                            userInfoResult.errorText = result.errorText;
                            userInfoResult.errorDetail = result.errorDetail;
                            listener.onResult(userInfoResult);
                        } else {
                            NXPKakaoUserInfoResult userInfoResult = new NXPKakaoUserInfoResult();
                            // guid is the session's user id, so npsn reflects the signed-in
                            // account, while the Kakao fields come from this getUserInfo bundle.
                            userInfoResult.result = makeKakaoUserInfo(data, NXToySessionManager.getInstance().getSession().getUserId());
                            listener.onResult(userInfoResult);
                        }
                    }
                });
            }
        });
    }

    /**
     * 현재 디바이스가 카카오톡 연결을 지원하는지 확인한다.
     *
     * @return 연결 지원 여부.
     */
    public boolean isConnectionSupported() {
        NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();
        // A null provider gives false, matching isKakaoNotSupported, so callers need no null check
        // of their own.
        return kakaoProvider != null ? kakaoProvider.isConnectionSupported() : false;
    }

    /**
     * 카카오톡 채팅 탭을 연다.
     *
     * @param listener 결과 리스너.
     */
    public void openKakaoTalkChattingTab(@NonNull final Activity activity, @Nullable final NPListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                        "", NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                        "", NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        // Only the provider's local isConnected is consulted before opening the tab; there is no
        // server link validation on this path.
        if (!kakaoProvider.isConnected()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed),
                        "", NXToyRequestTag.OpenKakaoTalkChattingTab.getValue()));
            }
            return;
        }

        // With no listener the provider's outcome is ignored. The provider's text is moved into
        // errorDetail. errorText is set to the localized failure only on failure; on success it
        // stays as the no-argument constructor left it.
        kakaoProvider.openKakaoTalkChattingTab(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorText, Bundle data) {
                if (listener == null) {
                    return;
                }

                NXToyResult result = new NXToyResult();
                result.errorCode = errorCode;
                result.errorDetail = errorText;
                result.requestTag = NXToyRequestTag.OpenKakaoTalkChattingTab.getValue();

                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    result.errorText = localeManager.getString(R.string.npres_kakao_open_chatting_tab_failed);
                }

                listener.onResult(result);
            }
        });
    }

    /**
     * 카카오 채팅방 API의 옵션을 설정한다.
     *
     * @param options 카카오 옵션 클래스
     *
     * @see NXPKakaoOptions
     */
    public void setOptions(@NonNull NXPKakaoOptions options) {
        // The new options take effect in memory at once, then are saved as JSON. If serialisation
        // throws, the empty string is saved, and at the next start the constructor skips parsing
        // and uses default options.
        this.options = options;

        String jsonStr = "";
        try {
            jsonStr = NXJsonUtil.toJsonString(options);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ToyLog.dd("setKakaoOptions options:" + jsonStr);
        NXToyCommonPreferenceController.getInstance().setKakaoOptions(jsonStr);
    }

    /**
     * 카카오 메시지 설정 페이지로 이동한다.
     *
     * @param activity 플레이 중인 액티비티.
     * @param listener 결과 리스너.
     */
    public void showKakaoMessageSettings(@NonNull final Activity activity, final NXPKakaoMessageSettingsListener listener) {
        Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPKakaoMessageSettingsResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // Refreshes and validates first, so the settings screen opens only when both the Kakao
        // login and the server link are in place.
        validateKakaoConnection(applicationContext, kakaoProvider, true, new NXPKakaoConnectionListener() {
            @Override
            public void onResult(NXPKakaoConnectionResult result) {
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener == null) {
                        return;
                    }
                    String errorMsg = result.errorText;
                    // Not-connected and user-info failures get the settings-failed text; other
                    // codes keep the check's text. With no listener the failure is dropped.
                    if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                            result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                        errorMsg = localeManager.getString(R.string.npres_kakao_message_settings_failed);
                    }
                    NXPKakaoMessageSettingsResult messageSettingsResult = new NXPKakaoMessageSettingsResult();
                    messageSettingsResult.errorCode = result.errorCode;
                    messageSettingsResult.errorText = errorMsg;
                    messageSettingsResult.errorDetail = result.errorDetail;
                    listener.onResult(messageSettingsResult);
                } else {
                    kakaoProvider.showKakaoMessageSettings(activity, new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorDetail, Bundle data) {
                            if (listener == null) {
                                return;
                            }
                            if(errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                String errorText = (errorCode == NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode()) ?
                                        localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error) : localeManager.getString(R.string.npres_kakao_message_settings_failed);
                                listener.onResult(new NXPKakaoMessageSettingsResult(errorCode, errorText, errorDetail));
                            } else {
                                NXPKakaoMessageSettingsResult messageSettingsResult = new NXPKakaoMessageSettingsResult();
                                // Success reports only the allow-message flag from the provider's
                                // bundle, which reads as false when the key is missing.
                                messageSettingsResult.result.isAllowedMessage = data.getBoolean("KEY_IS_ALLOWED_MESSAGE");
                                listener.onResult(messageSettingsResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 카카오를 초기화하고 연결 상태를 확인한다.
     *
     * @param activity 플레이 중인 액티비티.
     */
    public void startKakao(@NonNull final Activity activity) {
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            return;
        }

        // The link check runs whatever the initialisation result is. It is local-only and has no
        // listener, so its only visible effect is a Kakao logout when the server answers
        // INVALID_NPSN.
        kakaoProvider.initialize(activity, new NPAuthListener() {
            @Override
            public void onResult(int errorCode, String errorDetail, Bundle data) {
                validateKakaoConnection(activity.getApplicationContext(), kakaoProvider, false, null);
            }
        });
    }

    /**
     * 카카오 길드 채팅 그룹채팅방 생성 API
     *
     * @param activity 액티비티
     * @param guildId 길드 아이디
     * @param guildName 채팅방 이름
     * @param nickname 길드원 닉네임
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param guildImageUrl 그룹 채팅방 프로필 이미지 URL(필수아님)
     * @param guildDesc 그룹 채팅방 소개(필수아님)
     * @param profileImageUrl 해당 그룹채팅방에서 사용할 사용자 프로필 이미지 (필수아님)
     * @param listener 리스너
     *
     * @see NXPCreateKakaoGuildChatListener
     */
    public void createGuildChat(@NonNull final Activity activity,
                                @NonNull final String guildId, @NonNull final String guildName, @NonNull final String nickname,
                                @Nullable final String worldId,
                                @Nullable final String guildImageUrl, @Nullable final String guildDesc, @Nullable final String profileImageUrl,
                                @Nullable final NXPCreateKakaoGuildChatListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPCreateKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // The player id is taken from the refreshed bundle's KEY_ID. A refresh failure reports the
        // create-failed text, with the provider's text as the detail.
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_create_guild_chat_failed), errorText));
                    }
                    return;
                }

                final String playerId = authBundle.getString("KEY_ID");
                // Nickname consent must be given before creation. Declining reports the
                // agreement-canceled text with the consent result's code.
                showNicknameAgreementPopup(activity, kakaoProvider, playerId, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle data) {
                        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            if (listener != null) {
                                listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errorDetail));
                            }

                            return;
                        }

                        // true allows one guild-chat agreement prompt if the server answers
                        // KAKAO_SERVER_NO_PERMISSION.
                        createGuildChat(activity, kakaoProvider, guildId, playerId, guildName, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl, true, listener);
                    }
                });
            }
        });
    }

    /**
     * Posts the create request and sorts the reply. A permission error, while
     * showGuildChatAgreement is true, opens the provider's guild-chat agreement; on acceptance the
     * request is retried with the flag false, so a second permission error falls through to the
     * error dialog instead of prompting again. INVALID_NPSN is reported without UI. Other errors
     * show an alert first, and success is passed on.
     */
    final void createGuildChat(final Activity activity, final NXPKakao kakaoProvider,
                               final String guildId, final String playerId, final String guildName, final String nickname,
                               final String worldId, final String guildImageUrl, final String guildDesc, final String profileImageUrl,
                               final boolean showGuildChatAgreement, final NXPCreateKakaoGuildChatListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXPCreateKakaoGuildChatRequest request = new NXPCreateKakaoGuildChatRequest(guildId, guildName, playerId, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult createGuildChatResult) {
                if (showGuildChatAgreement &&
                        createGuildChatResult.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {

                    kakaoProvider.showGuildChatAgreement(activity, new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorDetail, Bundle data) {
                            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                if (listener != null) {
                                    // A declined agreement gets its own text; any other agreement
                                    // failure gets the create-failed text. Both keep the
                                    // provider's code and detail.
                                    String errorText = (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) ?
                                            localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled) : localeManager.getString(R.string.npres_kakao_create_guild_chat_failed);
                                    listener.onResult(new NXPCreateKakaoGuildChatResult(errorCode, errorText, errorDetail));
                                }
                            } else {
                                createGuildChat(activity, kakaoProvider, guildId, playerId, guildName, nickname, worldId, guildImageUrl, guildDesc, profileImageUrl, false, listener);
                            }
                        }
                    });
                } else if(createGuildChatResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {   // 연결이 끊긴 경우 에러케이스 처리
                    if(listener != null) {
                        listener.onResult(new NXPCreateKakaoGuildChatResult(createGuildChatResult.errorCode, createGuildChatResult.errorText, createGuildChatResult.errorDetail));
                    }
                } else {
                    if(createGuildChatResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        String title = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                        String message = createGuildChatResult.errorText;
                        // The listener is called only after the user taps OK on the alert, with
                        // the server's original code, text and detail.
                        showAlertDialog(activity, title, message, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if (listener != null) {
                                    listener.onResult(new NXPCreateKakaoGuildChatResult(createGuildChatResult.errorCode, createGuildChatResult.errorText, createGuildChatResult.errorDetail));
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            createGuildChatResult.errorText = "";
                            createGuildChatResult.errorDetail = "";
                            // The success reply is cast straight to NXPCreateKakaoGuildChatResult,
                            // so the postman must build that subtype for this request. Its texts
                            // are blanked first, so callers see empty strings.
                            listener.onResult((NXPCreateKakaoGuildChatResult) createGuildChatResult);
                        }
                    }

                }
            }
        });
    }

    /**
     * 카카오 길드 채팅 그룹채팅방 삭제 API
     *
     * @param context 컨텍스트
     * @param guildId 길드 아이디
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param listener 리스너
     *
     * @see NXPDeleteKakaoGuildChatResult
     */
    public void deleteGuildChat(@NonNull Context context,
                                @NonNull final String guildId,
                                @Nullable final String worldId,
                                @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPDeleteKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        // No nickname consent or agreement prompt is used here. The refreshed player id and the
        // given guild and world ids go straight into the delete request.
        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPDeleteKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_delete_guild_chat_failed), errorText));
                    }
                    return;
                }

                final String playerId = authBundle.getString("KEY_ID");
                NXPDeleteKakaoGuildChatRequest request = new NXPDeleteKakaoGuildChatRequest(playerId, guildId, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        // With no listener the server reply is discarded. Otherwise the postman's
                        // result object is forwarded as it is, not rewrapped into
                        // NXPDeleteKakaoGuildChatResult.
                        if (listener != null) {
                            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){   // 성공 시 errorText, errorDetail은 비운다.
                                result.errorText = "";
                                result.errorDetail = "";
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 카카오길드채팅방 사용자 정보 업데이트 API
     *
     * @param context 컨텍스트
     * @param guildId 길드 아이디
     * @param nickname 길드원 닉네임
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param profileImageUrl 해당 그룹채팅방에서 사용할 사용자 프로필 이미지 (필수아님)
     * @param listener 리스너
     *
     * @see NXPUpdateKakaoGuildChatProfileResult
     */
    public void updateGuildChatProfile(@NonNull Context context,
                                       @NonNull final String guildId,
                                       @NonNull final String nickname,
                                       @Nullable final String worldId,
                                       @Nullable final String profileImageUrl,
                                       @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPUpdateKakaoGuildChatProfileResult(errorCode, localeManager.getString(R.string.npres_kakao_update_guild_chat_profile_failed), errorText));
                    }
                    return;
                }

                final String playerId = authBundle.getString("KEY_ID");
                // nickname and profileImageUrl go to the server as given. A null worldId or
                // profileImageUrl is passed through unchanged, and no nickname consent is asked on
                // this path.
                NXPUpdateKakaoGuildChatProfileRequest request = new NXPUpdateKakaoGuildChatProfileRequest(playerId, guildId, nickname, worldId, profileImageUrl);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){   // 성공 시 errorText, errorDetail은 비운다.
                                result.errorText = "";
                                result.errorDetail = "";
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 카카오 길드 채팅 그룹채팅방 참여 API
     *
     * @param activity 액티비티
     * @param guildId 길드 아이디
     * @param nickname 길드원 닉네임
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param profileImageUrl 해당 그룹채팅방에서 사용할 사용자 프로필 이미지 (필수아님)
     * @param listener 리스너
     *
     * @see NXPJoinKakaoGuildChatResult
     */
    public void joinGuildChat(@NonNull final Activity activity,
                              @NonNull final String guildId,
                              @NonNull final String nickname,
                              @Nullable final String worldId,
                              @Nullable final String profileImageUrl,
                              @Nullable final NPListener listener) {
        final Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPJoinKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPJoinKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_join_guild_chat_failed), errorText));
                    }
                    return;
                }

                // Consent is checked for the refreshed player id. The private joinGuildChat then
                // posts the request with one agreement prompt allowed.
                final String playerId = authBundle.getString("KEY_ID");
                showNicknameAgreementPopup(activity, kakaoProvider, playerId, new NPAuthListener() {
                    @Override
                    public void onResult(int errorCode, String errorDetail, Bundle data) {
                        if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                            if (listener != null) {
                                listener.onResult(new NXPJoinKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_nickname_agreement_canceled), errorDetail));
                            }

                            return;
                        }

                        joinGuildChat(activity, kakaoProvider, guildId, playerId, nickname, worldId, profileImageUrl, true, listener);
                    }
                });
            }
        });
    }

    /**
     * Mirrors the private createGuildChat: one agreement prompt on a permission error, then a
     * single retry with the prompt disabled. INVALID_NPSN is returned without UI, and other errors
     * show an alert first. Unlike create, server replies reach the listener as the same result
     * object, not rewrapped or cast.
     */
    private void joinGuildChat(final Activity activity, final NXPKakao kakaoProvider,
                             final String guildId, final String playerId, final String nickname, final String worldId, final String profileImageUrl,
                             final boolean showGuildChatAgreement,
                             final NPListener listener) {
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(activity.getApplicationContext());
        NXPJoinKakaoGuildChatRequest request = new NXPJoinKakaoGuildChatRequest(playerId, guildId, nickname, worldId, profileImageUrl);
        NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
            @Override
            public void onComplete(final NXToyResult joinGuildChatResult) {
                if (showGuildChatAgreement &&
                        joinGuildChatResult.errorCode == NXToyErrorCode.KAKAO_SERVER_NO_PERMISSION.getCode()) {

                    kakaoProvider.showGuildChatAgreement(activity, new NPAuthListener() {
                        @Override
                        public void onResult(int errorCode, String errorDetail, Bundle data) {
                            if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                                if (listener != null) {
                                    // A declined agreement gets its own text; any other agreement
                                    // failure gets the join-failed text.
                                    String errorText = (errorCode == NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode()) ?
                                            localeManager.getString(R.string.npres_kakao_guildchat_agreement_canceled) : localeManager.getString(R.string.npres_kakao_join_guild_chat_failed);
                                    listener.onResult(new NXPJoinKakaoGuildChatResult(errorCode, errorText, errorDetail));
                                }
                            } else {
                                joinGuildChat(activity, kakaoProvider, guildId, playerId, nickname, worldId, profileImageUrl, false, listener);
                            }
                        }
                    });
                } else if(joinGuildChatResult.errorCode == NXToyErrorCode.INVALID_NPSN.getCode()) {
                    if(listener != null) {
                        listener.onResult(joinGuildChatResult);
                    }
                } else {
                    if(joinGuildChatResult.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                        String title = localeManager.getString(R.string.npres_kakao_common_error_popup_title);
                        String message = joinGuildChatResult.errorText;
                        // joinGuildChatResult is final so that the alert's OK callback can report
                        // it after the dialog closes.
                        showAlertDialog(activity, title, message, new NPListener() {
                            @Override
                            public void onResult(NXToyResult result) {
                                if(listener != null) {
                                    listener.onResult(joinGuildChatResult);
                                }
                            }
                        });
                    } else {
                        if(listener != null) {
                            joinGuildChatResult.errorText = "";
                            joinGuildChatResult.errorDetail = "";
                            listener.onResult(joinGuildChatResult);
                        }
                    }
                }
            }
        });
    }

    /**
     * 카카오 길드 채팅 그룹채팅방 탈퇴 API
     *
     * @param context 컨텍스트
     * @param guildId 길드 아이디
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param listener 리스너
     *
     * @see NXPLeaveKakaoGuildChatResult
     */
    public void leaveGuildChat(@NonNull Context context,
                               @NonNull final String guildId,
                               @Nullable final String worldId,
                               @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPLeaveKakaoGuildChatResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPLeaveKakaoGuildChatResult(errorCode, localeManager.getString(R.string.npres_kakao_leave_guild_chat_failed), errorText));
                    }
                    return;
                }

                // The leave request uses the refreshed player id; no consent or agreement is asked
                // before leaving.
                final String playerId = authBundle.getString("KEY_ID");
                NXPLeaveKakaoGuildChatRequest request = new NXPLeaveKakaoGuildChatRequest(playerId, guildId, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){   // 성공 시 errorText, errorDetail은 비운다.
                                result.errorText = "";
                                result.errorDetail = "";
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 카카오 길드 채팅 그룹채팅방 멤버추방 API
     *
     * @param context 컨텍스트
     * @param npsn 대상자 npsn(member Id)
     * @param guildId 길드 아이디
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param listener 리스너
     *
     * @see NXPRemoveKakaoGuildChatUserResult
     */
    public void removeGuildChatUser(@NonNull Context context,
                                    @NonNull final String npsn,
                                    @NonNull final String guildId,
                                    @Nullable final String worldId,
                                    @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPRemoveKakaoGuildChatUserResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPRemoveKakaoGuildChatUserResult(errorCode, localeManager.getString(R.string.npres_kakao_remove_guild_chat_user_failed), errorText));
                    }
                    return;
                }

                final String playerId = authBundle.getString("KEY_ID");
                // The request carries both the acting player id and the target npsn. The npsn
                // string is sent as given, with no parsing or check here.
                NXPKickFromKakaoGuildChatRequest request = new NXPKickFromKakaoGuildChatRequest(playerId, npsn, guildId, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){   // 성공 시 errorText, errorDetail은 비운다.
                                result.errorText = "";
                                result.errorDetail = "";
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 길드채팅방에 그룹 메시지를 전송한다.(피드 타입)
     *
     * @param context 컨텍스트
     * @param guildId 길드 아이디
     * @param message 메시지 본문
     * @param iconImageUrl 메시지 뒤에 첨부할 이미지. 없다면 null.
     * @param worldId 월드 아이디(길드를 사용하지 않은 서비스는 null)
     * @param listener 리스너
     *
     * @see NXPSendKakaoGuildChatFeedMessageResult
     */
    public void sendGuildChatFeedMessage(@NonNull Context context,
                                         @NonNull final String guildId, @NonNull final String message, @Nullable final String iconImageUrl,
                                         @Nullable final String worldId,
                                         @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        // A refresh failure reports the send-failed text, which this feed variant
                        // shares with the template variant.
                        listener.onResult(new NXPSendKakaoGuildChatFeedMessageResult(errorCode, localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), errorText));
                    }
                    return;
                }

                final String playerId = authBundle.getString("KEY_ID");
                // iconImageUrl and worldId may be null and go straight into the request.
                NXPSendFeedMessageToKakaoGuildChatRequest request = new NXPSendFeedMessageToKakaoGuildChatRequest(playerId, guildId, message, iconImageUrl, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){   // 성공 시 errorText, errorDetail은 비운다.
                                result.errorText = "";
                                result.errorDetail = "";
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 길드채팅방에 그룹 메시지를 전송한다.(템플릿 타입)
     *
     * @param context 컨텍스트
     * @param guildId 길드 아이디
     * @param templateId 카카오 템플릿 아이디
     * @param templateArgs 카카오 메시지 템플릿 변수 맵
     * @param worldId 월드 아이디(길드를 사용하지 않는 경우 null)
     * @param listener 리스너
     *
     * @see NXPSendKakaoGuildChatTemplateMessageResult
     */
    public void sendGuildChatTemplateMessage(@NonNull Context context,
                                             @NonNull final String guildId, @NonNull final String templateId, @Nullable final Map<String, String> templateArgs,
                                             @Nullable final String worldId,
                                             @Nullable final NPListener listener) {
        final Context applicationContext = context.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error)));
            }
            return;
        }

        kakaoProvider.refreshLocalPlayer(applicationContext, new NPAuthListener() {
            @Override
            public void onResult(final int errorCode, String errorText, Bundle authBundle) {
                if (errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener != null) {
                        listener.onResult(new NXPSendKakaoGuildChatTemplateMessageResult(errorCode, localeManager.getString(R.string.npres_kakao_send_guild_chat_message_failed), errorText));
                    }
                    return;
                }

                final String playerId = authBundle.getString("KEY_ID");
                // templateArgs may be null; it goes to the request untouched, as does worldId.
                NXPSendTemplateMessageToKakaoGuildChatRequest request = new NXPSendTemplateMessageToKakaoGuildChatRequest(playerId, guildId, templateId, templateArgs, worldId);
                NXToyRequestPostman.getInstance().postRequest(request, new NXToyRequestListener() {
                    @Override
                    public void onComplete(NXToyResult result) {
                        if (listener != null) {
                            if(result.errorCode == NXToyErrorCode.SUCCESS.getCode()){   // 성공 시 errorText, errorDetail은 비운다.
                                result.errorText = "";
                                result.errorDetail = "";
                            }
                            listener.onResult(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 카카오톡 친구의 멤버 키로 앱 초대 메시지를 보낸다.
     *
     * @param activity 플레이 중인 액티비티.
     * @param memberKey 카카오톡 친구의 멤버 키.
     * @param templateId  카카오 템플릿 아이디
     * @param templateArgs 카카오 메시지 템플릿 변수 맵
     * @param listener 결과 리스너.
     */
    public void sendInviteMessage(@NonNull final Activity activity,
                                  @NonNull final String memberKey,
                                  @NonNull final String templateId,
                                  @NonNull final Map<String, String> templateArgs,
                                  final NPListener listener) {
        Context applicationContext = activity.getApplicationContext();
        final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        final NXPKakao kakaoProvider = NXPProviderManager.getInstance().getKakaoProvider();

        if (isKakaoNotSupported(kakaoProvider)) {
            ToyLog.d("kakao is not supported.");
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.UNSUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                        "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        if (!kakaoProvider.isConnectionSupported()) {
            if (listener != null) {
                listener.onResult(new NXToyResult(NXToyErrorCode.KAKAO_CONNECTION_NOT_SUPPORTED.getCode(), localeManager.getString(R.string.npres_kakao_not_supported_error),
                        "", NXToyRequestTag.SendKakaoInviteMessage.getValue()));
            }
            return;
        }

        // The refreshed Kakao login and the server link must both be valid before any invite is
        // sent.
        validateKakaoConnection(applicationContext, kakaoProvider, true, new NXPKakaoConnectionListener() {
            @Override
            public void onResult(NXPKakaoConnectionResult result) {
                if(result.errorCode != NXToyErrorCode.SUCCESS.getCode()) {
                    if (listener == null) {
                        return;
                    }
                    // Not-connected and user-info failures become a fresh result with the
                    // invite-failed text and an empty detail. Other validation errors are reused
                    // with their tag switched to SendKakaoInviteMessage, keeping their own text
                    // and detail.
                    if (result.errorCode == NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode() ||
                            result.errorCode == NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode()) {
                        listener.onResult(new NXToyResult(result.errorCode,
                                localeManager.getString(R.string.npres_kakao_send_invite_message_failed), "",
                                NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                    } else {
                        result.requestTag = NXToyRequestTag.SendKakaoInviteMessage.getValue();
                        listener.onResult(result);
                    }
                } else {
                    // The provider's callback supplies the recipient's display name under
                    // KEY_PERSON_NAME. It is used in the success toast and in the
                    // message-setting-disabled dialog.
                    kakaoProvider.sendInviteMessage(memberKey, templateId, templateArgs, new NPAuthListener() {
                        @Override
                        public void onResult(final int errorCode, final String errorText, Bundle data) {
                            // personName stays empty when the provider returns no bundle, so the
                            // formats below still receive a string.
                            String personName = "";
                            if(data != null) {
                                personName = data.getString("KEY_PERSON_NAME");
                            }

                            // 전송 성공
                            if(errorCode == NXToyErrorCode.SUCCESS.getCode()) {
                                // 로그 전송
                                sendInviteLog(kakaoProvider, memberKey);

                                String message = String.format(localeManager.getString(R.string.npres_kakao_send_invite_message_success), personName);
                                NXToastUtil.show(applicationContext, message, 0);
                                if(listener != null) {
                                    listener.onResult(new NXToyResult(errorCode, "", "",
                                            NXToyRequestTag.SendKakaoInviteMessage.getValue()));
                                }
                            // 전송 실패
                            } else {
                                String title;
                                String message;
                                // Each known limit or setting error gets its own dialog, and
                                // KAKAO_MESSAGE_SETTING_DISABLE formats personName into its
                                // message. KAKAO_NOT_KAKAOTALK_USER has no case here, so it shows
                                // the generic failure dialog.
                                switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                                    case KAKAO_EXCEED_DAILY_USAGE:
                                        title = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_title);
                                        message = localeManager.getString(R.string.npres_kakao_exceed_daily_usage_message);
                                        break;
                                    case KAKAO_EXCEED_MONTHLY_USAGE:
                                        title = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_title);
                                        message = localeManager.getString(R.string.npres_kakao_exceed_monthly_usage_message);
                                        break;
                                    case KAKAO_MESSAGE_SETTING_DISABLE:
                                        title = localeManager.getString(R.string.npres_kakao_message_setting_disable_title);
                                        message = String.format(localeManager.getString(R.string.npres_kakao_message_setting_disable_message), personName);
                                        break;
                                    default:
                                        title = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_title);
                                        message = localeManager.getString(R.string.npres_kakao_send_invite_message_failed_message);
                                        break;
                                }

                                // The listener result is built only after OK, through a second
                                // mapping that differs from the dialog's: the daily and monthly
                                // limits share one text, and KAKAO_NOT_KAKAOTALK_USER gets its
                                // own. The provider's text becomes errorDetail.
                                showAlertDialog(activity, title, message, new NPListener() {
                                    @Override
                                    public void onResult(NXToyResult result) {
                                        if (listener == null) {
                                            return;
                                        }
                                        String resultText;
                                        switch (NXToyErrorCode.convertIntErrorCodeToEnumErrorCode(errorCode)) {
                                            case KAKAO_EXCEED_DAILY_USAGE:
                                            case KAKAO_EXCEED_MONTHLY_USAGE:
                                                resultText = localeManager.getString(R.string.npres_kakao_exceed_invite_usage);
                                                break;
                                            case KAKAO_MESSAGE_SETTING_DISABLE:
                                                resultText = localeManager.getString(R.string.npres_kakao_message_setting_disable);
                                                break;
                                            case KAKAO_NOT_KAKAOTALK_USER:
                                                resultText = localeManager.getString(R.string.npres_kakao_not_kakaotalk_user_error);
                                                break;
                                            default:
                                                resultText = localeManager.getString(R.string.npres_kakao_send_invite_message_failed);
                                                break;
                                        }
                                        listener.onResult(new NXToyResult(errorCode, resultText, errorText,
                                                NXToyRequestTag.SendKakaoInviteMessage.getValue()));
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
     * Treats a null provider as unsupported. Most public entry points call this before
     * isConnectionSupported, and isConnectionSupported itself checks for null inline.
     */
    private boolean isKakaoNotSupported(NXPKakao kakaoProvider) {
        return kakaoProvider == null;
    }

}
