package kr.co.callalin.npaccount.auth.result.model;

import java.util.List;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One login history row: the login types used, the last access date and the e-mail.
 */
public class NXPToyLoginHistory extends NXClassInfo {
    /**
     * Not initialized, so this is null until filled. One row may list several types.
     */
    public List<Integer> memTypes;
    public String lastAccessDate;
    public String email;
}
