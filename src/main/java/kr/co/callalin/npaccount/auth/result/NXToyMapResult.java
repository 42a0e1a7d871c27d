/*
 * Untyped result whose payload is a string-keyed HashMap instead of a ResultSet class, so
 * arbitrary keys can be stored without a model. Every constructor tags it with the same fixed
 * NXToyRequestTag value.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.HashMap;
import java.util.Map;

public class NXToyMapResult extends NXToyResult {

    /**
     * Starts empty, not null. Values come back as Object and must be cast by the reader.
     */
    public Map<String, Object> result = new HashMap<>();

    public NXToyMapResult() {
        this(0, "", "");
    }

    public NXToyMapResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyMapResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage, NXToyRequestTag.AppInviteFacebook.getValue());
    }
}
