/*
 * Adapts the Kakao game SDK to the NPAuthPlugin login interface: it starts the SDK session, logs
 * in and out, reads the current player, loads friends and invitable friends, sends invitations,
 * and opens Kakao message-setting and chat screens. Each result reaches the caller through an
 * NPAuthListener as an NXToyErrorCode value, a description and a Bundle keyed by the public KEY_
 * constants and literal keys such as "KEY_ID". Login, user-info and both friend calls first go
 * through refreshLocalPlayer, which stops early when no session is logged in and otherwise
 * refreshes the profile before the real SDK request runs. Invitable-friend profiles from
 * getInvitableFriends are kept in memory by member key, so sendInviteMessage can only reach a
 * friend returned by an earlier page load. A private SharedPreferences file remembers whether a
 * login has ever succeeded and which guid and player pairs agreed to nickname usage.
 */
package kr.co.callalin.android.sns.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kakaogame.KGIdpProfile;
import com.kakaogame.KGKakaoAuthType;
import com.kakaogame.KGKakaoGuildChat;
import com.kakaogame.KGKakaoInvitation;
import com.kakaogame.KGKakaoProfile;
import com.kakaogame.KGKakaoTalkMessage;
import com.kakaogame.KGLocalPlayer;
import com.kakaogame.KGPlayer;
import com.kakaogame.KGSession;
import com.kakaogame.KGSessionForCustomUI;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXActivityUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * State lives per instance: the preferences handle, the invitable-friend cache and the initialized
 * flag, all of which are read and changed from SDK callbacks as well as from the public methods.
 */
public class NXPKakao extends NPAuthPlugin {

    /**
     * Public keys that callers use to read the result Bundles; the per-friend Bundles sit in a
     * list under KEY_FRIEND_LIST.
     */
    public static final String KEY_INVITABLE_FRIENDS_COUNT = "KEY_INVITABLE_FRIENDS_COUNT";
    public static final String KEY_FRIEND_LIST = "KEY_FRIEND_LIST";
    public static final String KEY_REMAINING_INVITE_COUNT = "KEY_REMAINING_INVITE_COUNT";
    public static final String KEY_REMAINING_GROUP_MESSAGE_COUNT = "KEY_REMAINING_GROUP_MESSAGE_COUNT";
    public static final String KEY_MEMBER_KEY = "KEY_MEMBER_KEY";
    public static final String KEY_PROFILE_IMAGE_URL = "KEY_PROFILE_IMAGE_URL";
    public static final String KEY_IS_ALLOWED_MESSAGE = "KEY_IS_ALLOWED_MESSAGE";

    /**
     * Name of the private preferences file; renaming it would drop the stored login flag and every
     * nickname agreement.
     */
    private static final String KAKAO_PREF_NAME = "nxpKakaoPreferences";
    /**
     * Written as true after a successful loginKakao and read by isConnectionSupported; logout does
     * not reset it.
     */
    private static final String PREF_KEY_HAS_LOGGED_IN = "PREF_KEY_HAS_LOGGED_IN";
    /**
     * Holds a string set whose entries have the form guid + "-" + playerId.
     */
    private static final String PREF_KEY_NICKNAME_AGREEMENTS = "PREF_KEY_NICKNAME_AGREEMENTS";

    public static final String SERVICE_NAME = "kakao";

    private final SharedPreferences preferences;
    /**
     * Maps member key to profile; filled by saveInvitableFriend during loadInvitableFriends,
     * emptied when a listing restarts at offset 0 and on logout, and read by sendInviteMessage.
     */
    private final HashMap<String, KGKakaoProfile> invitableFriends = new HashMap<>();

    /**
     * Becomes true only when KGSession.start reports success, so a failed start is tried again on
     * the next initialize call.
     */
    private boolean initialized = false;

    public NXPKakao(Context context) {
        super(context);
        // MODE_PRIVATE keeps the file readable only by this app.
        preferences = context.getSharedPreferences(KAKAO_PREF_NAME, Context.MODE_PRIVATE);
    }

    private void clearInvitableFriends() {
        invitableFriends.clear();
    }

    @Nullable
    private KGKakaoProfile getInvitableFriend(@NonNull String memberKey) {
        // saveInvitableFriend never stores a null or empty key, so such a lookup cannot match and
        // returns null at once.
        if (NXStringUtil.isNullOrEmpty(memberKey)) {
            return null;
        }
        return invitableFriends.get(memberKey);
    }

    private void loadFriends(final NPAuthListener listener) {
        // Runs asynchronously; the listener is called exactly once from the SDK callback, with
        // either an error code or the friend list.
        KGPlayer.loadFriendPlayers(friendPlayersResult -> {
            if (!friendPlayersResult.isSuccess()) {
                ToyLog.e("Kakao loadFriendPlayers is failed, resultCode: " + friendPlayersResult.getCode() +
                        ", resultDesc: " + friendPlayersResult.getDescription() + ", resultMessage: " + friendPlayersResult.getMessage());
                if (listener != null) {
                    // SDK code 7202 maps to KAKAO_NOT_KAKAOTALK_USER here, as in
                    // loadInvitableFriends, sendInviteMessage and showKakaoMessageSettings; every
                    // other failure maps to KAKAO_GET_FRIENDS_FAILED.
                    if (friendPlayersResult.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), friendPlayersResult.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_FRIENDS_FAILED.getCode(), friendPlayersResult.getDescription(), null);
                    }
                }
                return;
            }

            Bundle returnBundle = new Bundle();
            ArrayList<Bundle> friendList = new ArrayList<>();
            ArrayList<String> loadedPlayerIds = new ArrayList<>();

            returnBundle.putParcelableArrayList(KEY_FRIEND_LIST, friendList);

            List<KGPlayer> playerList = friendPlayersResult.getContent();
            if (playerList != null) {
                for (KGPlayer player : playerList) {
                    // The cast expects every friend player to carry a Kakao profile.
                    final KGKakaoProfile kakaoProfile = (KGKakaoProfile) player.getIdpProfile();
                    final String playerId = player.getPlayerId();

                    Bundle bundle = new Bundle();
                    // Each friend Bundle carries the player id in addition to the profile fields,
                    // unlike the invitable-friend Bundles, which have no player id.
                    bundle.putString("KEY_ID", playerId);
                    bundle.putString(KEY_MEMBER_KEY, kakaoProfile.getMemberKey());
                    bundle.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
                    bundle.putString(KEY_PROFILE_IMAGE_URL, kakaoProfile.getProfileImageUrl());
                    bundle.putString("KEY_PICTURE_URL", kakaoProfile.getThumbnailImageUrl());
                    bundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, kakaoProfile.isAllowedMessage());
                    bundle.putInt(KEY_REMAINING_INVITE_COUNT, kakaoProfile.getRemainingInviteCount());
                    bundle.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, kakaoProfile.getRemainingGroupMessageCount());

                    friendList.add(bundle);
                    // The collected ids feed only the debug log below.
                    loadedPlayerIds.add(playerId);
                }
            }

            ToyLog.d("Kakao loadFriendPlayers is success, count:" + friendList.size() +
                    ", playerIds:[" + TextUtils.join(", ", loadedPlayerIds) + "]");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", returnBundle);
            }
        });
    }

    private void loadInvitableFriends(final int offset, final int limit, final NPAuthListener listener) {
        // Offset 0 starts a new listing, so the cache is emptied and then holds only this listing;
        // later pages add to it. For example, offset 0 with limit 20 followed by offset 20 with
        // limit 20 leaves up to 40 profiles cached.
        if (offset == 0) {
            clearInvitableFriends();
        }

        // The offset and limit are passed straight to the SDK; the callback handles failure, null
        // content and success in that order.
        KGKakaoInvitation.loadInvitableFriendProfiles(0, offset, limit, result -> {
            if (!result.isSuccess()) {
                ToyLog.e("Kakao loadInvitableFriendProfiles is failed, resultCode: " + result.getCode() +
                        ", resultDesc: " + result.getDescription() + ", resultMessage: " + result.getMessage());
                if (listener != null) {
                    if (result.getCode() == 7202) {
                        listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                    } else {
                        listener.onResult(NXToyErrorCode.KAKAO_GET_INVITABLE_FRIENDS_FAILED.getCode(), result.getDescription(), null);
                    }
                }
                return;
            }

            KGKakaoProfile.KGKakaoFriendsResponse response = result.getContent();
            // A successful call with no content is still reported as
            // KAKAO_GET_INVITABLE_FRIENDS_FAILED with a fixed description.
            if (response == null) {
                int code = NXToyErrorCode.KAKAO_GET_INVITABLE_FRIENDS_FAILED.getCode();
                ToyLog.e("Kakao loadInvitableFriendProfiles is failed, resultCode: " + code +
                        ", resultDesc: KGKakaoFriendsResponse is null, resultMessage: ");
                if (listener != null) {
                    listener.onResult(code, "KGKakaoFriendsResponse is null", null);
                }
                return;
            }

            List<KGKakaoProfile> inviteFriendList = response.getFriendList();

            Bundle returnBundle = new Bundle();
            ArrayList<Bundle> friendList = new ArrayList<>();
            returnBundle.putParcelableArrayList(KEY_FRIEND_LIST, friendList);
            // The count is the response's total, not the size of this page, so callers can work
            // out further offsets: a total of 53 with limit 20 gives offsets 0, 20 and 40.
            returnBundle.putInt(KEY_INVITABLE_FRIENDS_COUNT, response.getTotalCount());

            if (inviteFriendList != null) {
                for (KGKakaoProfile kakaoProfile : inviteFriendList) {
                    Bundle friendBundle = new Bundle();
                    // Only the member key is needed later; sendInviteMessage takes it back from
                    // the caller to find the cached profile.
                    friendBundle.putString(KEY_MEMBER_KEY, kakaoProfile.getMemberKey());
                    friendBundle.putString("KEY_PERSON_NAME", kakaoProfile.getNickname());
                    friendBundle.putString(KEY_PROFILE_IMAGE_URL, kakaoProfile.getProfileImageUrl());
                    friendBundle.putString("KEY_PICTURE_URL", kakaoProfile.getThumbnailImageUrl());
                    friendBundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, kakaoProfile.isAllowedMessage());
                    friendList.add(friendBundle);

                    // Caching every listed profile is what lets sendInviteMessage send to it
                    // later.
                    saveInvitableFriend(kakaoProfile);
                }
            }

            ToyLog.d("Kakao loadInvitableFriendProfiles is success, count:" + friendList.size());
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", returnBundle);
            }
        });
    }

    private void loginKakao(@NonNull Activity activity, final NPAuthListener listener) {
        // Opens the SDK login flow with KakaoAllType; the callback reports a failure code, a
        // missing player, or success with the player id, member key and token.
        KGSessionForCustomUI.loginKakao(activity, KGKakaoAuthType.KakaoAllType, result -> {
            if (!result.isSuccess()) {
                String errorMsg = "Kakao login is failed, errorCode: " + result.getCode()
                        + ", errorDesc: " + result.getDescription() + ", errorMessage: " + result.getMessage();
                if (listener != null) {
                    // SDK failures map to plugin codes: 9001 becomes KAKAO_LOGIN_CANCELED and is
                    // the only failure not written to the error log. With no listener the whole
                    // switch is skipped, so nothing is logged.
                    switch (result.getCode()) {
                        case 9001:
                            listener.onResult(NXToyErrorCode.KAKAO_LOGIN_CANCELED.getCode(), result.getDescription(), null);
                            break;
                        // These three SDK codes all become KAKAO_NETWORK_ERROR.
                        case 1001:
                        case 2001:
                        case 2004:
                            listener.onResult(NXToyErrorCode.KAKAO_NETWORK_ERROR.getCode(), result.getDescription(), null);
                            ToyLog.e(errorMsg);
                            break;
                        case 403:
                            listener.onResult(NXToyErrorCode.KAKAO_FORBIDDEN.getCode(), result.getDescription(), null);
                            ToyLog.e(errorMsg);
                            break;
                        default:
                            ToyLog.e(errorMsg);
                            listener.onResult(NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode(), result.getDescription(), null);
                            break;
                    }
                }
                return;
            }

            KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
            // A reported success with no current player is still treated as a login failure.
            if (localPlayer == null) {
                int code = NXToyErrorCode.KAKAO_LOGIN_FAILED.getCode();
                ToyLog.e("Kakao login is failed, errorCode: " + code +
                        ", errorDesc: Player Id is null or empty., errorMessage: ");
                if (listener != null) {
                    listener.onResult(code, "Player Id is null or empty.", null);
                }
                return;
            }

            String playerId = localPlayer.getPlayerId();
            String memberKey = localPlayer.getMemberKey();

            ToyLog.d("Kakao login is success, playerId:" + playerId
                    + ", memberKey:" + memberKey);
            // Persisting the flag keeps isConnectionSupported true for this device from now on,
            // whatever its locale.
            preferences.edit().putBoolean(PREF_KEY_HAS_LOGGED_IN, true).apply();

            if (listener != null) {
                Bundle resultBundle = new Bundle();
                resultBundle.putString("KEY_ID", playerId);
                resultBundle.putString(KEY_MEMBER_KEY, memberKey);
                // The token is read from the session at callback time, after the login has
                // completed.
                resultBundle.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", resultBundle);
            }
        });
    }

    private void saveInvitableFriend(@NonNull KGKakaoProfile friendProfile) {
        String memberKey = friendProfile.getMemberKey();
        // A profile without a member key could never be looked up again, so it is not cached.
        if (NXStringUtil.isNullOrEmpty(memberKey)) {
            return;
        }

        invitableFriends.put(memberKey, friendProfile);
    }

    public String getAccessToken() {
        // Reads the token of the current session directly, with no refresh step; compare
        // getUserInfo, which refreshes first.
        return KGSession.getAccessToken();
    }

    @Nullable
    public String getCurrentMemberKey() {
        // Returns null instead of failing when no player is loaded, for example before login.
        KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
        if (localPlayer == null) {
            ToyLog.d("NXPKakao.getCurrentMemberKey - currentPlayer is null");
            return null;
        }

        String memberKey = localPlayer.getMemberKey();
        ToyLog.dd("NXPKakao.getCurrentMemberKey, memberKey:" + memberKey);
        return memberKey;
    }

    @Nullable
    public String getCurrentPlayerId() {
        // Follows the same null rule as getCurrentMemberKey.
        KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
        if (localPlayer == null) {
            ToyLog.d("NXPKakao.getCurrentPlayerId - currentPlayer is null");
            return null;
        }
        String playerId = localPlayer.getPlayerId();
        ToyLog.dd("NXPKakao.getCurrentPlayerId, playerId:" + playerId);
        return playerId;
    }

    public void getFriends(@NonNull Context context, final NPAuthListener listener) {
        // A refresh failure is passed on unchanged (code, description and data), so callers see
        // the same codes as from refreshLocalPlayer.
        refreshLocalPlayer(context, (resultCode, description, data) -> {
            if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(resultCode, description, data);
                }
                return;
            }

            loadFriends(listener);
        });
    }

    public void getInvitableFriends(Context context, final int offset, final int limit, final NPAuthListener listener) {
        // Same gate as getFriends: the friend request only runs after the session and profile
        // refresh succeed.
        refreshLocalPlayer(context, (resultCode, description, data) -> {
            if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(resultCode, description, data);
                }
                return;
            }

            loadInvitableFriends(offset, limit, listener);
        });
    }

    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeKakao.getValue();
    }

    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        // The refresh step both checks the session and updates the local profile before the fields
        // below are read.
        refreshLocalPlayer(context, (resultCode, description, data) -> {
            if (resultCode != NXToyErrorCode.SUCCESS.getCode()) {
                if (listener != null) {
                    listener.onResult(resultCode, description, data);
                }
                return;
            }

            // Reaching this point means refreshLocalPlayer has already found a current player
            // before reporting success.
            KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
            String playerId = localPlayer.getPlayerId();
            String memberKey = localPlayer.getMemberKey();
            ToyLog.d("Kakao getUserInfo is success, playerId: " + playerId + ", memberKey: " + memberKey);

            if (listener != null) {
                final KGKakaoProfile kgUserProfile = (KGKakaoProfile) localPlayer.getIdpProfile();

                Bundle resultBundle = new Bundle();
                resultBundle.putString("KEY_ID", playerId);
                resultBundle.putString(KEY_MEMBER_KEY, memberKey);
                resultBundle.putString("KEY_PERSON_NAME", kgUserProfile.getNickname());
                resultBundle.putString(KEY_PROFILE_IMAGE_URL, kgUserProfile.getProfileImageUrl());
                resultBundle.putString("KEY_PICTURE_URL", kgUserProfile.getThumbnailImageUrl());
                resultBundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, kgUserProfile.isAllowedMessage());
                // Unlike refreshLocalPlayer's Bundle, this one adds the nickname, images, message
                // permission and the two remaining counts.
                resultBundle.putInt(KEY_REMAINING_INVITE_COUNT, kgUserProfile.getRemainingInviteCount());
                resultBundle.putInt(KEY_REMAINING_GROUP_MESSAGE_COUNT, kgUserProfile.getRemainingGroupMessageCount());
                resultBundle.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());

                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", resultBundle);
            }
        });
    }

    public void initialize(@NonNull Activity activity, final NPAuthListener listener) {
        // A repeat call answers SUCCESS at once without touching the SDK.
        if (initialized) {
            ToyLog.d("NXPKakao.initialize - Already initialized");
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
            return;
        }

        // Starts the SDK session with the given activity; the flag is set only on success.
        KGSession.start(activity, result -> {
            if (!result.isSuccess()) {
                ToyLog.e("Kakao SDK initialize(start) failed, errorCode: " + result.getCode()
                        + ", errorDesc:" + result.getDescription()
                        + ", errorMessage:" + result.getMessage());
            } else {
                initialized = true;
            }
            // The listener receives SUCCESS whether or not start succeeded; only the initialized
            // flag and the error log tell the two cases apart.
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
        });
    }

    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if (listener != null) {
            // Turns the boolean from isConnected into a listener result, with KAKAO_NOT_CONNECTED
            // when no session is logged in.
            if (isConnected()) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            } else {
                listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected.", null);
            }
        }
    }

    /**
     * Check if Kakao is connected
     *
     * @return true if Kakao is connected, false otherwise
     */
    @Override
    public boolean isConnected() {
        // Only asks the SDK whether it holds a logged-in session; no network refresh takes place,
        // which is why refreshLocalPlayer uses it as a cheap first check.
        boolean isLoggedIn = KGSession.isLoggedIn();
        ToyLog.d("NXPKakao.isConnected, isLoggedIn:" + isLoggedIn);
        return isLoggedIn;
    }

    /**
     * Check if the service is supported.
     *
     * @return true for a Korean locale or country, or once Kakao has been logged in.
     */
    public boolean isConnectionSupported() {
        // Any one of four signals is enough: the app locale, the device locale, the app country,
        // or a past successful login. For example, an English device set to another country still
        // returns true once hasLoggedIn is stored.
        NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(applicationContext);
        NXLocale.LOCALE locale = localeManager.getLocale();
        // The device locale comes from Locale.getDefault and is converted separately from the
        // locale chosen in the app, so either one can enable Kakao.
        NXLocale.LOCALE deviceLocale = NXLocale.getLocaleCode(Locale.getDefault().toString());
        NXLocale.COUNTRY country = localeManager.getCountry();
        boolean hasLoggedIn = preferences.getBoolean(PREF_KEY_HAS_LOGGED_IN, false);

        ToyLog.d("NXPKakao.isConnectionSupported"
                + ", locale:" + locale.name()
                + ", deviceLocale:" + deviceLocale.name()
                + ", country:" + country.name()
                + ", hasLoggedIn:" + hasLoggedIn);

        return locale == NXLocale.LOCALE.KO_KR
                || deviceLocale == NXLocale.LOCALE.KO_KR
                || country == NXLocale.COUNTRY.Korea
                || hasLoggedIn;
    }

    /**
     * Check whether to use nickname as displayname
     *
     * @return true if play agrees to use nickname as displayname, false otherwise
     */
    public boolean isNicknameUsageAgreed(String guid, String playerId) {
        // With a null default, a device that never stored an agreement returns false without
        // building the key.
        Set<String> agreements = preferences.getStringSet(PREF_KEY_NICKNAME_AGREEMENTS, null);
        // The key must match the format built in setNicknameUsageAgreed; for guid "g1" and
        // playerId "p9" both build "g1-p9".
        return agreements != null && agreements.contains(guid + "-" + playerId);
    }

    @Override
    public void login(final Activity activity, final NPAuthListener listener) {
        // A valid session is reused: the refresh Bundle has the same KEY_ID, member key and token
        // fields as a fresh login, so no login screen is shown.
        refreshLocalPlayer(activity.getApplicationContext(), (resultCode, description, data) -> {
            if (resultCode == NXToyErrorCode.SUCCESS.getCode()) {
                ToyLog.d("Kakao is already logged in, playerId:" + data.getString("KEY_ID"));
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", data);
                }
            } else {
                // Any refresh failure, whether not connected, a failed refresh or a forced logout,
                // falls through to the login flow.
                loginKakao(activity, listener);
            }
        });
    }

    @Override
    public void logout(Context context, final NPAuthListener listener) {
        // The SDK logout needs an Activity, which comes from NPAccount rather than from the given
        // context, so a missing account object ends the call early.
        if (NPAccount.getInstance() == null) {
            int code = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
            ToyLog.e("Kakao logout is failed, errorCode: " + code
                    + ", errorDetail: NPAccount is null.");
            if (listener != null) {
                listener.onResult(code, "NPAccount is null.", null);
            }
            return;
        }

        Activity activity = NPAccount.getInstance().getActivity();
        // A finished or absent activity also fails with KAKAO_LOGOUT_FAILED before the SDK is
        // called.
        if (NXActivityUtil.isNotRunningActivity(activity)) {
            int code = NXToyErrorCode.KAKAO_LOGOUT_FAILED.getCode();
            ToyLog.e("Kakao logout is failed, errorCode: " + code
                    + ", errorDetail: Activity is not running");
            if (listener != null) {
                listener.onResult(code, "Activity is not running", null);
            }
            return;
        }

        // The cache is emptied before the SDK call, so even a failed logout leaves no invitable
        // friends behind.
        clearInvitableFriends();
        KGSessionForCustomUI.logout(activity, result -> {
            if (!result.isSuccess()) {
                ToyLog.e("Kakao logout is failed, resultCode: " + result.getCode()
                        + ", resultDesc: " + result.getDescription()
                        + ", resultMessage: " + result.getMessage());
            } else {
                ToyLog.d("Kakao logout is success, resultCode: " + result.getCode()
                        + ", resultDesc: " + result.getDescription()
                        + ", resultMessage: " + result.getMessage());
            }
            // The listener receives SUCCESS whatever the SDK returned; failure appears only in the
            // error log.
            if (listener != null) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            }
        });
    }

    public void openKakaoTalkChattingTab(@NonNull Activity activity, final NPAuthListener listener) {
        // The message is built before the listener check, but when there is no listener the
        // callback returns before logging it.
        KGKakaoGuildChat.openKakaoTalkChattingTab(activity, (result) -> {
            String msg = "Kakao openKakaoTalkChattingTab, resultCode" + result.getCode()
                    + ", resultDesc:" + result.getDescription()
                    + ", resultMessage:" + result.getMessage();
            if (listener == null) {
                return;
            }
            if (result.isSuccess()) {
                ToyLog.d(msg);
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            } else {
                ToyLog.e(msg);
                listener.onResult(NXToyErrorCode.KAKAO_OPEN_CHATTING_TAB_FAILED.getCode(), result.getDescription(), null);
            }
        });
    }

    /**
     * This function checks whether a Kakao session is valid and updates information about the Kakao Player.
     */
    public void refreshLocalPlayer(@NonNull final Context context, final NPAuthListener listener) {
        // Without a logged-in session no network call is made and the caller gets
        // KAKAO_NOT_CONNECTED at once.
        if (!isConnected()) {
            if (listener != null) {
                listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
            }
            return;
        }

        // Refreshes the local player's profile from the server; the callback decides between
        // forced logout, plain failure and success.
        KGIdpProfile.refreshLocalIdpProfile(localRefreshResult -> {
            ToyLog.d("Kakao getUserInfo(refreshLocalIdpProfile), resultCode: "
                    + localRefreshResult.getCode() + ", resultDesc: " + localRefreshResult.getDescription()
                    + ", resultMessage: " + localRefreshResult.getMessage());
            if (!localRefreshResult.isSuccess()) {
                int code = localRefreshResult.getCode();
                if (code == -401 || code == 4010) { // session can no longer be refreshed: log out
                    // The listener is answered only after logout finishes, and always with
                    // KAKAO_NOT_CONNECTED, whatever logout itself reported.
                    logout(context, (resultCode, description, data) -> {
                        if (listener != null) {
                            listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
                        }
                    });
                    return;
                }

                // Every other refresh failure keeps the session and reports
                // KAKAO_GET_USERINFO_FAILED with the SDK description.
                if (listener != null) {
                    listener.onResult(NXToyErrorCode.KAKAO_GET_USERINFO_FAILED.getCode(), localRefreshResult.getDescription(), null);
                }
                return;
            }

            // Without a listener the refresh has already done its work and nothing is left to
            // report.
            if (listener == null) {
                return;
            }

            KGLocalPlayer localPlayer = KGLocalPlayer.getCurrentPlayer();
            // A refreshed session that still has no current player is reported as not connected.
            if (localPlayer == null) {
                listener.onResult(NXToyErrorCode.KAKAO_NOT_CONNECTED.getCode(), "Kakao is not connected", null);
                return;
            }

            // The Bundle has the same three fields as loginKakao's, which lets login hand either
            // one to its caller.
            Bundle resultBundle = new Bundle();
            resultBundle.putString("KEY_ID", localPlayer.getPlayerId());
            resultBundle.putString(KEY_MEMBER_KEY, localPlayer.getMemberKey());
            resultBundle.putString("KEY_ACCESSTOKEN", KGSession.getAccessToken());
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", resultBundle);
        });
    }

    public void sendInviteMessage(@NonNull String memberKey,
                                  @NonNull String templateId,
                                  @NonNull Map<String, String> templateArgs,
                                  final NPAuthListener listener) {
        // The friend must come from the cache filled by getInvitableFriends; a key from any other
        // source, or a cache emptied by logout or by a new offset-0 listing, ends here.
        final KGKakaoProfile toKakaoProfile = getInvitableFriend(memberKey);
        if (toKakaoProfile == null) {
            int code = NXToyErrorCode.KAKAO_NOT_FOUND_INVITABLE_FRIEND.getCode();
            ToyLog.e("Kakao sendInviteMessage is failed, errorCode: " + code
                    + ", errorDetail: Failed getInvitableFriend with memberKey.");
            if (listener != null) {
                listener.onResult(code, "Failed getInvitableFriend with memberKey.", null);
            }
            return;
        }

        // The cached profile object, not just the key, is what the SDK needs to address the
        // invitation.
        KGKakaoInvitation.sendInviteMessage(0, toKakaoProfile, templateId, templateArgs, result -> {
            int toyExtendResultCode;
            if (result.isSuccess()) {
                ToyLog.d("Kakao sendInviteMessage is success");
                toyExtendResultCode = NXToyErrorCode.SUCCESS.getCode();
            } else {
                ToyLog.e("Kakao sendInviteMessage is failed, resultCode:" + result.getCode()
                        + ", resultDesc:" + result.getDescription()
                        + ", resultMessage:" + result.getMessage());
                // Usage-limit, message-setting and not-a-KakaoTalk-user failures each map to their
                // own code; every other SDK code becomes KAKAO_SEND_INVITE_MESSAGE_FAILED.
                switch (result.getCode()) {
                    case 7001:
                        toyExtendResultCode = NXToyErrorCode.KAKAO_EXCEED_MONTHLY_USAGE.getCode();
                        break;
                    case 7002:
                        toyExtendResultCode = NXToyErrorCode.KAKAO_EXCEED_DAILY_USAGE.getCode();
                        break;
                    case 7101:
                        toyExtendResultCode = NXToyErrorCode.KAKAO_MESSAGE_SETTING_DISABLE.getCode();
                        break;
                    case 7202:
                        toyExtendResultCode = NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode();
                        break;
                    default:
                        toyExtendResultCode = NXToyErrorCode.KAKAO_SEND_INVITE_MESSAGE_FAILED.getCode();
                }
            }

            // The friend's nickname is returned on success and on failure, and the description
            // stays empty in both cases, so callers tell them apart by the code alone.
            if (listener != null) {
                Bundle returnBundle = new Bundle();
                returnBundle.putString("KEY_PERSON_NAME", toKakaoProfile.getNickname());
                listener.onResult(toyExtendResultCode, "", returnBundle);
            }
        });
    }

    /**
     * Set nickname as displayname
     */
    public void setNicknameUsageAgreed(String guid, String playerId) {
        // copy: the set returned by SharedPreferences must not be modified
        Set<String> agreements = new HashSet<>(preferences.getStringSet(PREF_KEY_NICKNAME_AGREEMENTS, new HashSet<>()));
        // The set ignores duplicates, so agreeing twice for the same guid and player stores one
        // entry.
        agreements.add(guid + "-" + playerId);
        // The whole set is written back, since the stored set is replaced rather than changed in
        // place.
        preferences.edit().putStringSet(PREF_KEY_NICKNAME_AGREEMENTS, agreements).apply();
    }

    public void showGuildChatAgreement(@NonNull Activity activity, final NPAuthListener listener) {
        // Shows the SDK agreement view; when no listener is given, the outcome is not logged.
        KGKakaoGuildChat.showGuildChatAgreementView(activity, (result) -> {
            String msg = "Kakao showGuildChatAgreement, resultCode: " + result.getCode()
                    + ", resultDesc: " + result.getDescription()
                    + ", resultMessage: " + result.getMessage();
            if (listener == null) {
                return;
            }
            if (!result.isSuccess()) {
                ToyLog.e(msg);
                // A failed view and a refusal both map to KAKAO_GUILD_CHAT_AGREEMENT_CANCELED;
                // only the description differs.
                listener.onResult(NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode(), result.getDescription(), null);
                return;
            }

            ToyLog.d(msg);
            // The content is the user's choice, and false becomes the same canceled code used for
            // failures.
            boolean agreed = result.getContent();
            if (agreed) {
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", null);
            } else {
                listener.onResult(NXToyErrorCode.KAKAO_GUILD_CHAT_AGREEMENT_CANCELED.getCode(), "User disagrees with the agreement", null);
            }
        });
    }

    public void showKakaoMessageSettings(@NonNull Activity activity, final NPAuthListener listener) {
        // Unlike the chat calls, this one logs the result before checking for a listener.
        KGKakaoTalkMessage.showAllowMessageSettingView(activity, result -> {
            ToyLog.d("Kakao showKakaoMessageSettings, resultCode: " + result.getCode()
                    + ", resultDesc:" + result.getDescription()
                    + ", resultMessage:" + result.getMessage());
            if (listener == null) {
                return;
            }
            if (!result.isSuccess()) {
                // 7202 maps to KAKAO_NOT_KAKAOTALK_USER here too; every other failure becomes
                // KAKAO_MESSAGE_SETTINGS_FAILED.
                if (result.getCode() == 7202) {
                    listener.onResult(NXToyErrorCode.KAKAO_NOT_KAKAOTALK_USER.getCode(), result.getDescription(), null);
                } else {
                    listener.onResult(NXToyErrorCode.KAKAO_MESSAGE_SETTINGS_FAILED.getCode(), result.getDescription(), null);
                }
                return;
            }

            Bundle bundle = new Bundle();
            // The content is the message permission after the user closes the view, the same flag
            // reported per friend under KEY_IS_ALLOWED_MESSAGE.
            bundle.putBoolean(KEY_IS_ALLOWED_MESSAGE, result.getContent());
            listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "", bundle);
        });
    }

    @Override
    public String getServiceName() {
        // Returns the same "kakao" constant that other code can use to identify this plugin.
        return SERVICE_NAME;
    }

    @Override
    public boolean supportSocialConnectWithGuest() {
        // Returns a constant false, so a guest account cannot link this provider.
        return false;
    }

    @Override
    public boolean needToLinkMemIdToNpsn() {
        // Returns a constant true for every instance; the base class decides what the flag
        // triggers.
        return true;
    }

    /**
     * The body is empty, so a caller of this overload never receives a listener callback; the
     * no-argument getAccessToken returns the token directly.
     */
    @Override
    public void getAccessToken(Context context, NPAuthListener listener) {
        // UnSupport
    }

    /**
     * Also empty: this listener is never called, and friend lists come from getFriends(Context,
     * NPAuthListener) instead.
     */
    @Override
    public void getFriends(Context context, boolean autoConnect, NPAuthFriendsListener listener) {
        // UnSupport
    }
}
