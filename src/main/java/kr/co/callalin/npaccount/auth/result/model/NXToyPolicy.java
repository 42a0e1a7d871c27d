package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * One policy with its code, agreement state and terms.
 */
public class NXToyPolicy extends NXClassInfo {
    public int code;
    /**
     * An int, not a boolean. terms starts null until filled.
     */
    public int isTermsAgree;
    public List<NXToyTerm> terms;
}
