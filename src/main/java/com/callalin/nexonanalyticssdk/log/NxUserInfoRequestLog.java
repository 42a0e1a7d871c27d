/*
 * Carries a user-info request log: an NxUserInfo plus one extra key and a value of any type, set
 * and read through plain accessors with no checks.
 */
package com.callalin.nexonanalyticssdk.log;

import com.callalin.nexonanalyticssdk.NxUserInfo;

public class NxUserInfoRequestLog extends NxLog {
    private NxUserInfo userInfo;
    private String userInfoExtraKey;
    private Object userInfoExtraValue;
    
    /**
     * Passes false, null and 0 to NxLog; all three fields start null until their setters run.
     */
    public NxUserInfoRequestLog() {
        super(false, null, 0);
    }
    
    public NxUserInfo getUserInfo() {
        return userInfo;
    }
    
    public String getUserInfoExtraKey() {
        return userInfoExtraKey;
    }
    
    public Object getUserInfoExtraValue() {
        return userInfoExtraValue;
    }
    
    public void setUserInfo(NxUserInfo userInfo) {
        this.userInfo = userInfo;
    }
    
    public void setUserInfoExtraKey(String userInfoExtraKey) {
        this.userInfoExtraKey = userInfoExtraKey;
    }
    
    public void setUserInfoExtraValue(Object userInfoExtraValue) {
        this.userInfoExtraValue = userInfoExtraValue;
    }
}
