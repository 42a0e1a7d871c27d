/*
 * Response model for the stamp status call, with public fields named after the response keys. The
 * no-argument constructor chains down to error code 0 and empty message and body strings.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXToyResult;

public class NXPToyStampStatusResult extends NXToyResult {
    public String stamp_id;
    public int tx_status;

    public NXPToyStampStatusResult() {
        this(0, "");
    }

    public NXPToyStampStatusResult(int errorCode, String message) {
        this(errorCode, message, "");
    }

    public NXPToyStampStatusResult(int errorCode, String message, String httpBodyString) {
        super(errorCode, message, httpBodyString);
    }

}
