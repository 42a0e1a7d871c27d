package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Extended user info of an e-mail account.
 */
public class NXToyEmailUserInfo extends NXClassInfo {
    /**
     * The only field. It stays null until filled.
     */
    public String id;
}
