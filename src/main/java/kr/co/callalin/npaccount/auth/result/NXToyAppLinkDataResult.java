/*
 * Keeps the deferred link in a nested ResultSet made with the object; the shorter constructors
 * default the texts to empty strings and pass no request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of fetching the deferred app link: the link's url.
 */
public class NXToyAppLinkDataResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Null until filled from a reply, since ResultSet sets no default.
         */
        public String url;
    }

    public NXToyAppLinkDataResult() {
        this(0, "", "");
    }

    public NXToyAppLinkDataResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyAppLinkDataResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
