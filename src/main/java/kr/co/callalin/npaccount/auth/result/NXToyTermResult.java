/*
 * Keeps the answered terms in a nested ResultSet created with the object; the shorter constructors
 * default the texts to empty strings, and none passes a request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import com.callalin.core.session.model.NXToyTerm;

import java.util.List;

/**
 * Result of the terms consent: the terms with the user's answers.
 */
public class NXToyTermResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until filled; the term model comes from the core session package.
         */
        public List<NXToyTerm> terms;
    }

    public NXToyTermResult() {
        this(0, "", "");
    }

    public NXToyTermResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyTermResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
