/*
 * Result of the CreateNPToken request: shorter constructors default the code to 0 and the message
 * and data to empty strings, all reaching the parent with the CreateNPToken tag, while the nested
 * result holds the token.
 */
package com.callalin.core.requestpostman.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;

public class NXToyCreateTokenResult extends NXToyResult {

    public NXToyCreateTokenResult() {
        this(0, "", "");
    }

    public NXToyCreateTokenResult(int code, String message) {
        this(code, message, "");
    }

    public NXToyCreateTokenResult(int code, String message, String data) {
        super(code, message, data, NXToyRequestTag.CreateNPToken.getValue());
    }

    public ResultSet result = new ResultSet();
    public class ResultSet extends NXClassInfo {
        public String npToken;
    }
}
