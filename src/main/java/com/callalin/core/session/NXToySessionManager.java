/*
 * Keeps the one current user session in memory and in an encrypted preference store, along with a
 * separate auto sign-in (OTP) session, SNS flags and SNS and Eve user info. initialize() must run
 * first: it opens the store, moves data over from the older plain store, loads every value and
 * registers the manager with the request postman. The postman's token and credential callbacks
 * then arrive through the event methods. onUpdateUser is the main path: under sessionLock it
 * merges an update into a copy or a fresh session, swaps it in, persists it under one of two keys
 * and notifies observers. SNS, Eve, pending and last-authentication state are read and written
 * without the lock.
 */
package com.callalin.core.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.preference.NPTEncryptedSharedPreferences;
import com.callalin.core.requestpostman.NXToyRequestPostman;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.interfaces.NXPPendingAuthRequestCredentialEvent;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.session.model.NXPToyEveUserInfo;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.session.model.NXToyUserInfo;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.NXPFinalizer;
import com.callalin.platform.auth.NXPUpdatedUser;
import com.callalin.platform.auth.NXPUserUpdateEvent;
import com.callalin.platform.auth.model.NXPPendingAuthenticationInfo;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NXToySessionManager는 사용자 인증 정보를 가지고 있는 NXToySession 객체를 저장하고 있음.
 * 사용자 인증 정보가 변경되었을 때 이를 관찰하기 위한 listener 제공
 * 사용자 인증 정보로부터 인증 요청 정보(NXPAuthRequestCredential)를 생성하는 기능 제공
 */
public class NXToySessionManager implements NXPUserUpdateEvent, NXPPendingAuthRequestCredentialEvent {

    /**
     * Preference keys: KEY_SESSION holds the ordinary session and KEY_OTP_USER_SESSION the session
     * kept while an auto sign-in key exists.
     */
    private final static String KEY_SESSION = "toy";
    private final static String KEY_OTP_USER_SESSION = "toyOtpUserSession";
    private HashMap<String, Boolean> snsEnableMap;
    private final static String KEY_SNS_STATUS = "snsStatus";
    private NXToySession currentSession; // 실제 사용자 세션
    /**
     * Built lazily from the current userId and token and then cached; it is reset to null whenever
     * either of them changes, on sign-out and on onDiscardCredential.
     */
    @Nullable private NXPAuthRequestCredential authRequestCredential = null;

    private NXToyUserInfo snsUserinfo;
    private final static String KEY_SNS_USER_INFO = "snsUserinfo";
    private NXPToyEveUserInfo eveUserInfo ;
    private final static String KEY_EVE_USER_INFO = "eveUserInfo";
    private SharedPreferences preference;

    private NXPPendingAuthenticationInfo pendingAuthenticationInfo;
    private NXPProviderAuthenticationInfo lastNexonSNAuthenticationInfo;

    /**
     * Guards currentSession, authRequestCredential and the read-modify-write of the OTP session;
     * the same thread may re-enter it, because Java monitors are reentrant.
     */
    private final Object sessionLock = new Object();


    /**
     * Copy-on-write list, so the dispatch loops iterate over a snapshot and an observer can add or
     * remove observers from inside a callback without breaking the loop.
     */
    private final List<NXPToySessionObserver> sessionObserverList = new CopyOnWriteArrayList<>();
    private NXToySessionManager() {
    }

    private void clearAuthRequestCredential() {
        synchronized (sessionLock) {
            authRequestCredential = null;
        }
    }

    private void dispatchSessionChangeEvent(@Nullable NXToySession newSession) {
        for (NXPToySessionObserver observer : sessionObserverList) {
            observer.onChange(newSession);
        }
    }

    private void dispatchSessionUpdateEvent(@NonNull NXToySession newSession) {
        for (NXPToySessionObserver observer : sessionObserverList) {
            observer.onUpdate(newSession);
        }
    }

    private SharedPreferences.Editor getEditor() {
        return preference.edit();
    }

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile NXToySessionManager instance = null;

    // 종료 시 싱글톤 인스턴스 해제
    private static final NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Dropping the reference makes the next getInstance call build a new manager, which
            // then needs initialize again before use.
            instance = null;
        }
    };

    public static NXToySessionManager getInstance() {
        if (instance == null) {
            synchronized (NXToySessionManager.class) {
                if (instance == null) {
                    instance = new NXToySessionManager();
                }
            }
        }
        return instance;
    }

    private void loadSession() {
        // Missing keys fall back to "{}", so a first run gets an empty, not-logged-in session, an
        // empty SNS map and empty user info objects rather than null.
        currentSession = NXJsonUtil.fromObject(preference.getString(KEY_SESSION, "{}"), NXToySession.class);
        Type type = new TypeToken<HashMap<String, Boolean>>() {}.getType();
        snsEnableMap = NXJsonUtil.fromObject(preference.getString(KEY_SNS_STATUS, "{}"), type);
        snsUserinfo = NXJsonUtil.fromObject(preference.getString(KEY_SNS_USER_INFO, "{}"), NXToyUserInfo.class);
        eveUserInfo = NXJsonUtil.fromObject(preference.getString(KEY_EVE_USER_INFO, "{}"), NXPToyEveUserInfo.class);
    }

    // NOT atomic
    @SuppressLint("ApplySharedPref")
    private void migrateOldPreference(SharedPreferences oldPreference, SharedPreferences toyPreference) {
        ToyLog.dd("migrate oldPreference to encryptedPreference");

        Map<String, ?> map = oldPreference.getAll();

        Set<String> keys = map.keySet();
        String key, value;
        SharedPreferences.Editor editor = toyPreference.edit();
        for (Iterator iterator = keys.iterator(); iterator.hasNext(); ) {
            key = (String) iterator.next();
            // Each key is read as a string and copied only when a value comes back.
            value = oldPreference.getString(key, null);

            if (value != null) {
                editor.putString(key, value);
            }
        }
        // Committed synchronously before the old store is cleared, so a failure in between leaves
        // the old keys in place and the next initialize migrates again rather than losing data.
        editor.commit();

        oldPreference.edit().clear().apply();
    }

    private void onUpdateOtpUser(@Nullable NXPUpdatedUser user) {
        synchronized (sessionLock) {
            // A null user erases the stored OTP session by writing null under its key.
            if (user == null) {
                getEditor().putString(KEY_OTP_USER_SESSION, null).commit();
                return;
            }

            // Starts from a copy of the stored OTP session and overlays only the login type and
            // the auto sign-in member number from the update; no other field of the update is
            // stored here.
            NXToySession nxToySessionOtp = getOtpUserSession().copy();

            Integer loginType = user.getLoginType();
            if (loginType != null) nxToySessionOtp.setType(loginType);

            Long memberSNForAuthSignIn = user.getMemberSNForAuthSignIn();
            if (memberSNForAuthSignIn != null) nxToySessionOtp.setMemberSNForAutoSignIn(memberSNForAuthSignIn);

            getEditor().putString(KEY_OTP_USER_SESSION, NXJsonUtil.toJsonString(nxToySessionOtp)).commit();
        }
    }

    private void removeSession() {
        // Replaces every in-memory value with an empty one and writes all four entries in one
        // commit; its caller holds sessionLock, which also covers the credential reset.
        currentSession = new NXToySession();
        authRequestCredential = null;
        snsEnableMap.clear();
        snsUserinfo = new NXToyUserInfo();
        eveUserInfo = new NXPToyEveUserInfo();
        getEditor().putString(KEY_SESSION, NXJsonUtil.toJsonString(currentSession))
                .putString(KEY_SNS_STATUS, NXJsonUtil.toJsonString(snsEnableMap))
                .putString(KEY_SNS_USER_INFO, NXJsonUtil.toJsonString(snsUserinfo))
                .putString(KEY_EVE_USER_INFO, NXJsonUtil.toJsonString(eveUserInfo)).commit();
    }



    public void addToySessionObserver(@NonNull NXPToySessionObserver listener) {
        // Adding an observer that is already in the list only logs and returns, so each observer
        // is notified once per event.
        if (sessionObserverList.contains(listener)) {
            ToyLog.d("Already exist. observer:" + listener);
            return;
        }
        sessionObserverList.add(listener);
    }


    public int getAuthProviderCode() {
        // The stored OTP session's login type wins when it is valid; otherwise the current
        // session's type is used.
        int authProviderCode = getOtpUserSession().getType();

        // 인증 제공자가 조회되지 않은 경우 기존 세션의 인증 제공자 값을 사용한다
        if (!NXToyLoginType.isValidLoginType(authProviderCode)) {
            return getSession().getType();
        }

        return authProviderCode;
    }

    /**
     * 인증 요청 정보(없을 경우 현재 세션의 userId, npToken 으로 생성)
     */
    @NonNull
    public NXPAuthRequestCredential getAuthRequestCredential() {
        synchronized (sessionLock) {
            // Rebuilt from currentSession on the first call after any reset; the same object is
            // then returned until it is cleared or replaced.
            if (authRequestCredential == null) {
                authRequestCredential = new NXPAuthRequestCredential(currentSession.getUserId(), currentSession.getNptoken());
            }
            return authRequestCredential;
        }
    }

    /**
     * 저장된 Eve 유저 정보 값을 반환
     *
     * @return Eve 유저 정보
     */
    public NXPToyEveUserInfo getEveUserInfo() {
        return eveUserInfo;
    }

    /**
     * @return 마지막으로 받은 Nexon 인증 결과 값
     */
    @Nullable
    public NXPProviderAuthenticationInfo getLastNexonAuthenticationInfo() {
        return lastNexonSNAuthenticationInfo;
    }

    /**
     * @return OTP 사용자 인증 세션 정보
     */
    @NonNull
    public NXToySession getOtpUserSession() {
        // Parses the stored JSON on every call, so each caller gets a detached object, and
        // changing it does nothing to the store unless it is written back.
        return NXJsonUtil.fromObject(preference.getString(KEY_OTP_USER_SESSION, "{}"), NXToySession.class);
    }

    /**
     * 진행 중인 사용자 인증 요청 정보
     * @return 진행 중인 사용자 인증 요청 정보(존재하지 않을 경우 null 반환)
     */
    @Nullable
    public NXPPendingAuthenticationInfo getPendingAuthenticationInfo() {
        return pendingAuthenticationInfo;
    }

    /**
     * 사용자 인증 정보(token, userId 등) 을 담고 있는 NXToySession 객체 반환
     *
     * @return 현재 사용자 인증 정보
     */
    public NXToySession getSession() {
        synchronized (sessionLock) {
            // Returns the live object; onUpdateUser never edits it in place but swaps in a new
            // one, so a reference held by a caller keeps the values it had.
            return currentSession;
        }
    }

    public boolean getSnsEnable(int snsType) {
        // Keys are the decimal text of snsType, matching setSnsEnable and the JSON map form; a
        // missing entry reads as false.
        Boolean enable = snsEnableMap.get(String.valueOf(snsType));
        return enable == null ? false : enable;
    }

    public NXToyUserInfo getSnsUserInfo() {
        return snsUserinfo;
    }

    @Nullable
    public NXToySession getValidSession() {
        NXToySession session = getSession();
        // A session counts as valid only when its type is not the not-logged-in value and its
        // token is non-empty; otherwise the method returns null.
        if (session.getType() == NXToyLoginType.LoginTypeNotLogined.getValue() || NXStringUtil.isNullOrEmpty(session.getNptoken())) {
            return null;
        }

        return session;
    }

    /**
     * 내부 변수 초기화, 이전 인증 정보 획득 (기존 preference 가 있으면 암호화된 preference 로 이전)
     *
     * @param context
     */
    public void initialize(Context context) {
        SharedPreferences oldPreference = context.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
        preference = new NPTEncryptedSharedPreferences(context, "encryptedSessionPref");

        // Migration runs only when the old store still has a session or OTP session key, and
        // clearing that store afterwards stops later runs.
        if (oldPreference.contains(KEY_SESSION) || oldPreference.contains(KEY_OTP_USER_SESSION)) {
            migrateOldPreference(oldPreference, preference);
        }

        synchronized (sessionLock) {
            loadSession();
        }

        // The postman reports refreshed and rejected tokens here, so the stored session follows them.
        NXToyRequestPostman.getInstance().setToyTokenUpdateEventListener(this);
    }


    @Override
    public void onDeleteToken() {
        // Deleting the token is handled as a full sign-out through the null branch of
        // onUpdateUser.
        onUpdateUser(null);
    }

    @Override
    public void onDiscardCredential() {
        clearAuthRequestCredential();
    }

    @Override
    public void onUpdateCredential(@NonNull NXPAuthRequestCredential credential) {
        synchronized (sessionLock) {
            authRequestCredential = credential;
        }
    }

    @Override public void onUpdatePendingAuthInfo(@Nullable NXPPendingAuthenticationInfo authenticationInfo) {
        pendingAuthenticationInfo = authenticationInfo;
    }

    @Override
    public void onUpdateToken(@NonNull String token) {
        // An update with only the token set keeps the user id, so the current session is copied
        // with the new token, the cached credential is dropped and observers get onUpdate.
        NXPUpdatedUser updatedUser = new NXPUpdatedUser.Builder().setNpToken(token).build();
        onUpdateUser(updatedUser);
    }

    /**
     * 갱신된 사용자 정보로 현재 사용자 세션을 갱신함. null 인 경우 세션을 제거함.
     * @param updatedUser 갱신된 사용자 정보
     */
    @Override
    public void onUpdateUser(@Nullable NXPUpdatedUser updatedUser) {
        synchronized (sessionLock) {
            if (updatedUser == null) {
                // 세션 제거 (토큰 삭제 등)
                int prevLoginType = currentSession.getType();
                // Clears memory and storage, then the OTP session; the type is read first because
                // removeSession resets it.
                removeSession();
                onUpdateOtpUser(null);

                // 기존 로그인 정보가 없는 상태에서 로그아웃 시 event dispatch 무의미
                if (prevLoginType != NXToyLoginType.LoginTypeNotLogined.getValue()) {
                    dispatchSessionChangeEvent(null);
                }

                return;
            }

            /*
            계정 전환의 경우 새 세션 객체 사용,
            그 외의 케이스는 기존 유저 세션 사용
            둘 중 어떤것 일지 판단하기 위해 userId비교
             */
            String prevUserId = currentSession.getUserId();
            // Counts as a switch only when the update carries a user id that differs from the
            // current one, with null compared as empty. Example: current "a" and update "b" give
            // true; an update with no user id gives false; current null and update "a" give true.
            boolean isUserIdChanged = updatedUser.getUserId() != null && !NXStringUtil.getOrEmpty(updatedUser.getUserId()).equals(NXStringUtil.getOrEmpty(prevUserId));

            // On a switch every field not in the update falls back to its default; otherwise
            // unchanged fields carry over from the copy.
            NXToySession newSession = isUserIdChanged ? new NXToySession() : currentSession.copy();


            String userId = updatedUser.getUserId();
            // Each field below is applied only when the update has a non-null value, so an update
            // cannot clear a field by passing null.
            if (userId != null) newSession.setUserId(userId);

            String npToken = updatedUser.getNpToken();
            if (npToken != null) newSession.setNPToken(npToken);

            String nexonAuthCode = updatedUser.getNpaCode();
            if (nexonAuthCode != null) newSession.setNpaCode(nexonAuthCode);

            String umKey = updatedUser.getUserMasterKey();
            if (umKey != null) newSession.setUMKey(umKey);

            Integer loginType = updatedUser.getLoginType();
            if (loginType != null) newSession.setType(loginType);

            List<NXToyTerm> loginTermsList = updatedUser.getLoginTermsList();
            if(loginTermsList != null) newSession.setLoginTermsList(loginTermsList);

            String emailId = updatedUser.getEmail();
            if (emailId != null) newSession.setEmailId(emailId);

            String externalAuthId = updatedUser.getExternalAuthId();
            if (externalAuthId != null) newSession.setExternalAuthId(externalAuthId);

            String externalAuthToken = updatedUser.getExternalAuthToken();
            if (externalAuthToken != null) newSession.setExternalAuthToken(externalAuthToken);

            String nexonUserName = updatedUser.getName();
            if (nexonUserName != null) newSession.setName(nexonUserName);

            String nexonUserDisplayName = updatedUser.getDisplayName();
            if (nexonUserDisplayName != null) newSession.setDisplayName(nexonUserDisplayName);

            String maskingEmail = updatedUser.getMaskedEmail();
            if (maskingEmail != null) newSession.setMaskedEmailId(maskingEmail);

            Long nexonSn = updatedUser.getNexonSN();
            if (nexonSn != null) newSession.setNexonSn(nexonSn);

            Integer nexonAuthLevel = updatedUser.getNexonAuthLevel();
            if (nexonAuthLevel != null) newSession.setNexonAuthLevel(nexonAuthLevel);

            String nexonNickName = updatedUser.getNexonNickName();
            if (nexonNickName != null) newSession.setNexonNickName(nexonNickName);

            String sesstionToken = updatedUser.getSessionToken();
            if (sesstionToken != null) newSession.setSessionToken(sesstionToken);

            NXPSignInResultType signInResultType = updatedUser.getSignInResultType();
            if (signInResultType != null) newSession.setSignInResultType(signInResultType);

            currentSession = newSession;
            // A new user id or token makes the cached credential stale, so it is dropped and
            // rebuilt on next use.
            if (userId != null || npToken != null) authRequestCredential = null;

            // Eve user info is reset and stored again on every non-null update, unless it is null.
            if (eveUserInfo != null) {
                eveUserInfo = new NXPToyEveUserInfo();
                getEditor().putString(KEY_EVE_USER_INFO, NXJsonUtil.toJsonString(eveUserInfo)).commit();
            }

            // Without a user switch, the auto sign-in key comes from the stored OTP session, and
            // only when that session is logged in; on a switch it comes from the update alone, so
            // a switch without a key clears the OTP session.
            Long currentOtpAutoSignInKey = getOtpUserSession().getType() != NXToyLoginType.LoginTypeNotLogined.getValue() ? getOtpUserSession().getMemberSNForAutoSignIn() : null;
            Long autoSignInKey = isUserIdChanged ? updatedUser.getMemberSNForAuthSignIn() : currentOtpAutoSignInKey;
            // 자동 로그인 키가 있으면 OTP 사용자 세션에 저장하고 일반 세션은 제거
            if (autoSignInKey != null) {
                // With a key the session is kept under the OTP entry and the ordinary entry is
                // removed, though the in-memory session still holds the full merged values.
                onUpdateOtpUser(updatedUser);
                getEditor().remove(KEY_SESSION).commit();
            } else {
                onUpdateOtpUser(null);
                getEditor().putString(KEY_SESSION, NXJsonUtil.toJsonString(currentSession)).commit();
            }

            // Observers run while sessionLock is held, so other threads calling locked methods
            // wait until every callback returns; a switch sends onChange and any other update
            // sends onUpdate.
            if (isUserIdChanged) dispatchSessionChangeEvent(currentSession);
            else dispatchSessionUpdateEvent(currentSession);
        }
    }

    public void removeToySessionObserver(@NonNull NXPToySessionObserver listener) {
        sessionObserverList.remove(listener);
    }

    public void setEveUserInfo(NXPToyEveUserInfo eveInfo) {
        eveUserInfo = eveInfo;
        getEditor().putString(KEY_EVE_USER_INFO, NXJsonUtil.toJsonString(eveUserInfo)).commit();
    }

    public void setSnsEnable(int snsType, boolean snsOn) {
        // Each call commits the whole map again, and the map must already have been loaded by
        // initialize.
        snsEnableMap.put(String.valueOf(snsType), snsOn);
        getEditor().putString(KEY_SNS_STATUS, NXJsonUtil.toJsonString(snsEnableMap)).commit();
    }

    public void setSnsUserInfo(NXToyUserInfo userinfo) {
        snsUserinfo = userinfo;
        getEditor().putString(KEY_SNS_USER_INFO, NXJsonUtil.toJsonString(snsUserinfo)).commit();
    }

    public void updateLastNexonAuthenticationInfo(@Nullable NXPProviderAuthenticationInfo authenticationInfo) {
        lastNexonSNAuthenticationInfo = authenticationInfo;
    }



    @NonNull
    @Override
    public String toString() {
        Map info = new LinkedHashMap();
        if (snsEnableMap != null) {
            // Insertion order is kept: SNS flags first, then the session, the store, and the SNS
            // and Eve user info; it needs initialize to have run, because it reads every loaded
            // field.
            for (String key : snsEnableMap.keySet()) {
                info.put(key, snsEnableMap.get(key));
            }
        }
        info.put("session", currentSession.toString());
        info.put("preference", preference.toString());
        info.put("snsUserInfo", snsUserinfo.toMap());
        info.put("eveUserInfo", eveUserInfo.toMap());
        return NXJsonUtil.toJsonString(info);
    }
}
