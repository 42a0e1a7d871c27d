/*
 * Holds the state of one login session: account serial numbers and tokens, the login type,
 * external provider credentials, linked platform ids, accepted terms, profile fields and an
 * optional pending provider authentication. Callers fill it through setters and read it back
 * through getters, and a few getters turn a stored null into an empty string. copy() builds an
 * independent session whose mutable parts are duplicated rather than shared. toString() renders
 * the fields as JSON for logging, with email values masked and the external token replaced.
 */
package com.callalin.core.session.model;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.platform.auth.model.NXPProviderAuthenticationInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NXToySession {

    private long npsn;
    private String nptoken;
    private String serviceId;
    private String emailAccountId;
    private String externalAuthId;
    private String externalAuthToken;
    /**
     * A new session starts with the not-logged-in type value taken from NXToyLoginType, so it
     * reads as logged out until setType stores another value.
     */
    private int type = NXToyLoginType.LoginTypeNotLogined.getValue();
    private String umKey;
    private String npacode;
    private String gcId;
    private String gpgId;
    private String agcId;
    private String name;
    private String emailId;
    private List<NXToyTerm> loginTermsList;
    private long nexonSn;
    /**
     * Starts at -1 and stays there until setNexonAuthLevel is called.
     */
    private int nexonAuthLevel = -1;
    private String nexonNickName;
    private String maskedEmailId;
    private String displayName;
    private Map<String, Object> tempUserLoginInfo;
    private Map<Long, Map<String, Object>> tempUserLoginInfoForNpsn;

    public NXToySession() {
    }

    public long getNpsn() {
        return npsn;
    }

    public String getNptoken() {
        return nptoken;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getAccountId() {
        return emailAccountId;
    }

    public int getType() {
        return type;
    }

    public void setNPToken(String nptoken) {
        this.nptoken = nptoken;
    }

    public void setNpsn(long npsn) {
        this.npsn = npsn;
    }

    public void setUMKey(String umKey) {
        this.umKey = umKey;
    }

    public String getUMKey() {
        return umKey;
    }

    public void setAccountId(String emailAccountId) {
        this.emailAccountId = emailAccountId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setExternalAuthId(String externalAuthId) {
        this.externalAuthId = externalAuthId;
    }

    /**
     * Returns an empty string when nothing was stored, so callers can concatenate or compare
     * without a null check; the field itself stays null, and copy() carries over that null
     * unchanged.
     */
    public String getExternalAuthId() {

        if (externalAuthId == null) {
            return "";
        }

        return externalAuthId;
    }

    public void setExternalAuthToken(String externalAuthToken) {
        this.externalAuthToken = externalAuthToken;
    }

    /**
     * Same null-to-empty rule as getExternalAuthId: the stored value may be null, but callers
     * always receive a non-null string.
     */
    public String getExternalAuthToken() {

        if (externalAuthToken == null) {
            return "";
        }

        return externalAuthToken;
    }

    /**
     * Strings and primitives are assigned directly, which is enough for independence because they
     * are immutable. Only the terms list and the pending authentication info are rebuilt, so
     * changing either on the copy leaves the original untouched. A null list or null pending info
     * stays null in the copy.
     */
    public NXToySession copy() {
        NXToySession session = new NXToySession();

        session.npsn = this.npsn;
        session.nptoken = this.nptoken;
        session.serviceId = this.serviceId;
        session.umKey = umKey;
        session.emailAccountId = this.emailAccountId;
        session.type = this.type;
        session.externalAuthId = this.externalAuthId;
        session.externalAuthToken = externalAuthToken;
        session.npacode = npacode;
        session.gcId = this.gcId;
        session.gpgId = this.gpgId;
        session.agcId = this.agcId;
        session.name = this.name;
        session.emailId = emailId;
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so the
        // parser can rebuild NXToyTerm objects; a plain List class on its own would not tell the
        // parser what type each element should be.
        if (loginTermsList != null) {
            // deep copy through a JSON round trip
            session.loginTermsList = (List<NXToyTerm>) NXJsonUtil.fromObject(NXJsonUtil.toJsonString(loginTermsList), new TypeToken<List<NXToyTerm>>() {
            }.getType());
        }
        session.nexonSn = this.nexonSn;
        session.nexonAuthLevel = this.nexonAuthLevel;
        session.nexonNickName = this.nexonNickName;
        session.maskedEmailId = this.maskedEmailId;
        session.displayName = this.displayName;

        // Duplicated through its own copy() method only when present; otherwise the new session
        // keeps the default null.
        if (this.pendingAuthInfo != null) {
            session.pendingAuthInfo = this.pendingAuthInfo.copy();
        }

        return session;
    }


    /**
     * Nullable holder for provider authentication data that has not been applied yet; the setter
     * accepts null to clear it, and copy() duplicates it.
     */
    private NXPProviderAuthenticationInfo pendingAuthInfo;

    public void setPendingAuthInfo(@Nullable NXPProviderAuthenticationInfo pendingAuthInfo) {
        this.pendingAuthInfo = pendingAuthInfo;
    }

    @Nullable
    public NXPProviderAuthenticationInfo getPendingAuthInfo() {
        return pendingAuthInfo;
    }

    /**
     * Returns an empty string in place of null, like the external auth getters, while copy() still
     * transfers the raw field.
     */
    public String getNpaCode() {
        if (npacode == null) {
            return "";
        }

        return npacode;
    }

    public void setNpaCode(String npacode) {
        this.npacode = npacode;
    }

    public void setGcId(String gcId) {
        this.gcId = gcId;
    }

    public String getGcId() {
        return gcId;
    }

    public void setGpgId(String gpgId) {
        this.gpgId = gpgId;
    }

    public String getGpgId() {
        return gpgId;
    }

    public void setAgcId(String agcId) {
        this.agcId = agcId;
    }

    public String getAgcId() {
        return agcId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmailId() {
        return emailId;
    }

    public void setEmailId(String emailId) {
        this.emailId = emailId;
    }

    public String getName() {
        return name;
    }

    public void setLoginTermsList(List<NXToyTerm> loginTermsList) {
        this.loginTermsList = loginTermsList;
    }

    public List<NXToyTerm> getLoginTermsList() {
        return loginTermsList;
    }

    public long getNexonSn() {
        return nexonSn;
    }

    public void setNexonSn(long nexonSn) {
        this.nexonSn = nexonSn;
    }

    public int getNexonAuthLevel() {
        return nexonAuthLevel;
    }

    public void setNexonAuthLevel(int nexonAuthLevel) {
        this.nexonAuthLevel = nexonAuthLevel;
    }

    public String getNexonNickName() {
        return nexonNickName;
    }

    public void setNexonNickName(String nexonNickName) {
        this.nexonNickName = nexonNickName;
    }

    public String getMaskedEmailId() {
        return maskedEmailId;
    }

    public void setMaskedEmailId(String maskedEmailId) {
        this.maskedEmailId = maskedEmailId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps insertion order, so the JSON keys come out in the order they are put
        // here rather than in hash order.
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("npsn", npsn);
        map.put("nptoken", nptoken);
        map.put("serviceId", serviceId);
        map.put("umKey", umKey);
        // Email-like values go through getMaskedEmail so the full address is not written into the
        // string.
        map.put("emailAccountId", NXStringUtil.getMaskedEmail(emailAccountId));
        map.put("type", type);
        map.put("externalAuthId", externalAuthId);
        // The token value is never emitted; the fixed text "hidden" stands in for it whether or
        // not a token is set.
        map.put("externalAuthToken", "hidden");
        map.put("npacode", npacode);
        map.put("gcId", gcId);
        map.put("gpgId", gpgId);
        map.put("agcId", agcId);
        map.put("name", name);
        map.put("emailId", NXStringUtil.getMaskedEmail(emailId));
        map.put("loginTermsList", loginTermsList);
        map.put("nexonSn", nexonSn);
        map.put("nexonAuthLevel", nexonAuthLevel);
        map.put("nexonNickName", nexonNickName);
        map.put("maskedEmailId", maskedEmailId);
        map.put("displayName", displayName);

        // The whole map is serialized in one call, so the loginTermsList entry appears as a nested
        // JSON array of its terms.
        return NXJsonUtil.toJsonString(map);
    }
}
