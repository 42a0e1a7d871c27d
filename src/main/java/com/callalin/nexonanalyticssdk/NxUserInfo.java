/*
 * Holds the signed-in user's identifiers and offers three views of them. info() builds a map of
 * the set fields under the KEY_ constants. isEqualUserInfo compares one field, picked by key,
 * against a value. isEquals compares every field with another instance. isEmpty reports whether
 * nothing has been set, and the copy constructor duplicates all fields.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NxUserInfo {
    /**
     * These keys are used by both info() and isEqualUserInfo. In both, the session id key is
     * written as the literal "sessionid".
     */
    public static final String KEY_NPSN = "npsn";
    public static final String KEY_NEXONSN = "nexonsn";
    public static final String KEY_ACCOUNTNO = "accountno";
    public static final String KEY_ACCOUNTTYPE = "accounttype";
    public static final String KEY_TPATYPE = "tpatype";
    public static final String KEY_UMK = "umk";
    public Long npsn;
    public Long nexonSn;
    public String accountNo;
    public String accountType;
    public String sessionId;
    public String umk;
    /**
     * Primitive, so it defaults to 0, which isEmpty treats as unset but info() still writes out.
     */
    public int tpaType;

    public Map<String, Object> info() {
        Map<String, Object> userInfo = new ConcurrentHashMap<>();

        // A zero id counts as unset, like null.
        if(npsn != null && npsn != 0L) {
            userInfo.put(KEY_NPSN, npsn);
        }

        if(sessionId != null && !sessionId.isEmpty()) {
            userInfo.put("sessionid", sessionId);
        }

        if(accountNo != null && !accountNo.isEmpty()) {
            userInfo.put(KEY_ACCOUNTNO, accountNo);
        }

        if(accountType != null && !accountType.isEmpty()) {
            userInfo.put(KEY_ACCOUNTTYPE, accountType);

        }

        if(umk != null && !umk.isEmpty()) {
            userInfo.put(KEY_UMK, umk);
        }

        if(nexonSn != null && nexonSn != 0L) {
            userInfo.put(KEY_NEXONSN, nexonSn);
        }

        // 0 passes this check, so a fresh instance returns {"tpatype": 0}. Only negative values
        // are left out.
        if (tpaType >= 0) {
            userInfo.put(KEY_TPATYPE, tpaType);
        }

        return userInfo;
    }

    public boolean isEmpty(){
        // String fields are tested only for null. An empty accountNo of "" makes this false, even
        // though info() would leave it out.
        return (npsn == null || npsn == 0L) && (nexonSn == null || nexonSn == 0L) && accountNo == null && accountType == null && sessionId == null && umk == null && tpaType == 0;
    }

    /**
     * Returns false for a null key or value and for any unknown key. Boxed types must match: with
     * npsn 5L, passing Integer 5 gives false, because Long.equals needs a Long.
     */
    public boolean isEqualUserInfo(String key, Object obj) {
        boolean result = false;

        if(key == null || obj == null ) {
            return result;

        }

        switch (key) {
            case KEY_NPSN:
                result = npsn != null && npsn.equals(obj);
                break;
            case KEY_NEXONSN:
                result = nexonSn != null && nexonSn.equals(obj);
                break;
            case KEY_ACCOUNTNO:
                result = accountNo != null && accountNo.equals(obj);
                break;
            case KEY_ACCOUNTTYPE:
                result = accountType != null && accountType.equals(obj);
                break;
            case "sessionid":
                result = sessionId != null && sessionId.equals(obj);
                break;
            case KEY_TPATYPE:
                try {
                    // The cast unboxes an Integer. A Long or String throws ClassCastException,
                    // which is logged and yields false.
                    result = tpaType == (int) obj;
                } catch (ClassCastException e) {
                    NxLogcat.e("UserInfo, Tpatype value is not integer type");
                    return result;
                }
                break;
            case KEY_UMK:
                result = umk != null && umk.equals(obj);
                break;
            default:
                result = false;
        }

        return result;
    }

    public boolean isEquals(NxUserInfo target) {
        if(target == null) {
            return false;
        }

        // Each field is equal when both sides are null or both hold equal values. A null on one
        // side only makes it unequal.
        boolean isEqualsNpsn = ((npsn == null && target.npsn == null) || (npsn != null && npsn.equals(target.npsn)));
        boolean isEqualsNexonSn = ((nexonSn == null && target.nexonSn == null) || (nexonSn != null && nexonSn.equals(target.nexonSn)));
        boolean isEqualsAccountNo = ((accountNo == null && target.accountNo == null) || (accountNo != null && accountNo.equals(target.accountNo)));
        boolean isEqualsAccountType = ((accountType == null && target.accountType == null) || (accountType != null && accountType.equals(target.accountType)));
        boolean isEqualsSessionId = ((sessionId == null && target.sessionId == null) || (sessionId != null && sessionId.equals(target.sessionId)));
        boolean isEqualsUmk = ((umk == null && target.umk == null) || (umk != null && umk.equals(target.umk)));

        return (tpaType == target.tpaType) && isEqualsNpsn && isEqualsNexonSn && isEqualsAccountNo && isEqualsAccountType && isEqualsSessionId && isEqualsUmk;
    }

    public NxUserInfo(){
    }

    /**
     * Copies every field. src must not be null.
     */
    public NxUserInfo(NxUserInfo src){
        this.npsn = src.npsn;
        this.nexonSn = src.nexonSn;
        this.accountNo = src.accountNo;
        this.accountType = src.accountType;
        this.sessionId = src.sessionId;
        this.umk = src.umk;
        this.tpaType = src.tpaType;
    }
}
