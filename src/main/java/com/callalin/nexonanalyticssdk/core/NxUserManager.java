/*
 * Holds the current user info, an optional map of extra key/value pairs and a first-login flag, in
 * an enum singleton. Extra info can only be added after user info has been set, and its map is
 * created on the first successful add.
 */
package com.callalin.nexonanalyticssdk.core;

import com.callalin.nexonanalyticssdk.NxUserInfo;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.HashMap;
import java.util.Map;

public enum NxUserManager {
    INSTANCE;

    private NxUserInfo userInfo;
    private Map<String, Object> userExtraInfo;
    private boolean firstLogin;

    private NxUserManager() {
        firstLogin = false;
    }

    public static NxUserManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the same map instance and only empties it; does nothing before a map exists.
     */
    public void clearUserExtraInfo() {
        if (userExtraInfo != null) {
            userExtraInfo.clear();
        }
    }

    /**
     * Returns the stored map itself, or null before the first successful setUserExtraInfo.
     */
    public Map<String, Object> getUserExtraInfo() {
        return userExtraInfo;
    }

    public NxUserInfo getUserInfo() {
        return userInfo;
    }

    public boolean isExistUserInfo() {
        boolean result = false;
        if (userInfo != null) {
            result = true;
        }
        return result;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public void setFirstLogin(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    /**
     * Fails while no user info is set. A repeated key overwrites the earlier value.
     */
    public boolean setUserExtraInfo(final String key, final Object value) {
        if (userInfo == null) {
            NxLogcat.w("UserInfo data is empty! Can't save User Extra info.");
            return false;
        }
        if (userExtraInfo == null) {
            userExtraInfo = new HashMap<>();
        }
        userExtraInfo.put(key, value);
        return true;
    }

    /**
     * Replacing the user info does not clear the extra info.
     */
    public void setUserInfo(final NxUserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
