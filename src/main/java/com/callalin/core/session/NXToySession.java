/*
 * Holds one user's sign-in state: user id, tokens, login type, provider ids, email, terms and
 * account profile fields. Fields are read and written as JSON under their @SerializedName or field
 * names, so a session parsed from an empty object keeps the defaults set here. Setters are
 * package-private and getters public, so only classes in this package change a session. copy()
 * gives a separate object, which lets the session manager build an updated session without
 * touching one that readers already hold, and toString() gives a JSON summary with email addresses
 * masked.
 */
package com.callalin.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * NXToySession 객체는 toy 에서 일반적으로 사용하는 사용자 인증 정보를 담고 있음.
 * NXToySessionManager 는 NXToySession 을 저장하고 갱신함.
 */
public class NXToySession {
    @SerializedName("npsn")
    @Deprecated
    private long npsn;
    @SerializedName("userId")
    private String userId;
    /**
     * Token read by getNptoken; the session manager builds its request credential from this value
     * together with userId.
     */
    private String nptoken;

    @Deprecated
    private String serviceId;
    private String umKey;
    private String emailAccountId;

    /**
     * Starts at the not-logged-in value, so a session built by the default constructor or parsed
     * from JSON without a type reads as signed out.
     */
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();

    private String externalAuthId;
    private String externalAuthToken;
    private String npacode;
    @Deprecated
    private Map<String, Object> tempUserLoginInfo;
    @Deprecated
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;
    @Deprecated
    private String gcId;
    @Deprecated
    private String gpgId;
    @Deprecated
    private String agcId;

    private String emailId;
    private List<NXToyTerm> loginTermsList;
    private long nexonSn;
    /**
     * Defaults to -1 and keeps that value until a setter or the stored JSON gives another.
     */
    private int nexonAuthLevel = -1;
    private String nexonNickName;
    private String maskedEmailId;
    private String displayName;
    private String name;
    private long memberSNForAutoSignIn;

    /**
     * Marked transient, so under Gson's default settings it is left out of serialized JSON, and a
     * session restored from stored JSON comes back with it null.
     */
    private transient String sessionToken;
    private NXPSignInResultType signInResultType;


    /***********************************************************************************************
     * Getter/Setter
     **********************************************************************************************/

    public String getUserId() {
        return userId;
    }

    public String getNptoken() {
        return nptoken;
    }

    public int getType() {
        return type;
    }

    public String getUMKey() {
        // These four getters turn a null field into an empty string, while the other getters
        // return null fields as they are.
        return umKey == null ? "" : umKey;
    }

    public String getExternalAuthId() {
        return externalAuthId == null ? "" : externalAuthId;
    }

    public String getExternalAuthToken() {
        return externalAuthToken == null ? "" : externalAuthToken;
    }

    public String getNpaCode() {
        return npacode == null ? "" : npacode;
    }

    public String getEmailId() {
        return emailId;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public int getNexonAuthLevel() {
        return nexonAuthLevel;
    }

    public String getNexonNickName() {
        return nexonNickName;
    }

    public String getMaskedEmailId() {
        return maskedEmailId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getName() {
        return name;
    }

    public long getMemberSNForAutoSignIn() {
        return memberSNForAutoSignIn;
    }

    public String getGcId() {
        return gcId;
    }

    public String getAgcId() {
        return agcId;
    }

    @Nullable
    public String getSessionToken() {
        return sessionToken;
    }

    public NXPSignInResultType getSignInResultType() {
        return signInResultType;
    }

    /**
     * Setters store the value exactly as given, null included, with no checks.
     */
    void setUserId(String userId) {
        this.userId = userId;
    }

    void setNPToken(String nptoken) {
        this.nptoken = nptoken;
    }


    void setUMKey(String umKey) {
        this.umKey = umKey;
    }


    void setType(int type) {
        this.type = type;
    }

    void setExternalAuthId(String externalAuthId) {
        this.externalAuthId = externalAuthId;
    }

    void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    void setNpaCode(String npacode) {
        this.npacode = npacode;
    }

    void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    void setNexonSn(long nexonSn) {
        this.nexonSn = nexonSn;
    }

    void setNexonAuthLevel(int nexonAuthLevel) {
        this.nexonAuthLevel = nexonAuthLevel;
    }

    void setNexonNickName(String nexonNickName) {
        this.nexonNickName = nexonNickName;
    }

    void setMaskedEmailId(String maskedEmailId) {
        this.maskedEmailId = maskedEmailId;
    }

    void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setName(String name) {
        this.name = name;
    }

    void setMemberSNForAutoSignIn(long memberSNForAutoSignIn) {
        this.memberSNForAutoSignIn = memberSNForAutoSignIn;
    }

    void setSignInResultType(NXPSignInResultType signInResultType) {
        this.signInResultType = signInResultType;
    }

    public NXToySession copy() {
        // Copies field by field into a fresh instance; strings, numbers and the enum can be shared
        // because they cannot change.
        NXToySession newSession = new NXToySession();
        newSession.npsn = this.npsn;
        newSession.userId = this.userId;
        newSession.nptoken = this.nptoken;
        newSession.serviceId = this.serviceId;
        newSession.umKey = this.umKey;
        newSession.emailAccountId = this.emailAccountId;
        newSession.type = this.type;
        newSession.externalAuthId = this.externalAuthId;
        newSession.externalAuthToken = this.externalAuthToken;
        newSession.npacode = this.npacode;
        newSession.gcId = this.gcId;
        newSession.gpgId = this.gpgId;
        newSession.agcId = this.agcId;

        newSession.name = this.name;

        newSession.emailId = this.emailId;
        // The term list is written to JSON and parsed back, so the copy gets its own list and term
        // objects and later changes to one session's list do not show in the other; a null list
        // stays null.
        if(this.loginTermsList != null) newSession.loginTermsList = NXJsonUtil.fromObject(NXJsonUtil.toJsonString(this.loginTermsList),  new TypeToken<List<NXToyTerm>>() {}.getType());
        newSession.nexonSn = this.nexonSn;
        newSession.nexonAuthLevel = this.nexonAuthLevel;
        newSession.nexonNickName = this.nexonNickName;
        newSession.maskedEmailId = this.maskedEmailId;
        newSession.displayName = this.displayName;
        newSession.memberSNForAutoSignIn = this.memberSNForAutoSignIn;
        newSession.sessionToken = this.sessionToken;
        newSession.signInResultType = this.signInResultType;

        return newSession;
    }


    @NonNull
    @Override
    public String toString() {
        // Uses a raw HashMap, so key order in the output is not fixed; fields such as
        // externalAuthToken, displayName, name and nexonNickName are not included.
        Map sessionMap = new HashMap();
        sessionMap.put("userId", userId);
        sessionMap.put("nptoken", nptoken);
        sessionMap.put("umKey", umKey);
        // Both email fields go through NXStringUtil.getMaskedEmail before output, while
        // maskedEmailId is written as stored.
        sessionMap.put("emailAccountId", NXStringUtil.getMaskedEmail(emailAccountId));
        sessionMap.put("type", type);
        sessionMap.put("externalAuthId", externalAuthId);
        sessionMap.put("npacode", npacode);
        sessionMap.put("emailId",NXStringUtil.getMaskedEmail(emailId));
        sessionMap.put("loginTermsList", loginTermsList);
        sessionMap.put("nexonSn", nexonSn);
        sessionMap.put("nexonAuthLevel", nexonAuthLevel);
        sessionMap.put("maskedEmailId", maskedEmailId);
        sessionMap.put("memberSNForAutoSignIn", memberSNForAutoSignIn);
        sessionMap.put("sessionToken", sessionToken);
        sessionMap.put("signInResultType", signInResultType);
        return NXJsonUtil.toJsonString(sessionMap);
    }
}
