/*
 * Response model listing restorable stamps, each with its token, id, quantity, status, payloads
 * and product ids.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXToyRestoreResult extends NXToyResult {

    /**
     * Each constructor starts this as an empty ArrayList, so a freshly built result never holds
     * null here.
     */
    public List<RestoreStamp> restore_stamps;

    public NXToyRestoreResult() {
        super();
        restore_stamps = new ArrayList<>();
    }
    public NXToyRestoreResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
        restore_stamps = new ArrayList<>();
    }
    public NXToyRestoreResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
        restore_stamps = new ArrayList<>();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing NXToyRestoreResult; it extends
     * NXClassInfo rather than NXToyResult.
     */
    public class RestoreStamp extends NXClassInfo {
        public String stamp_token;
        public String stamp_id;
        public int quantity;
        public int tx_status;
        public String service_payload;
        public String stamp_payload;
        public List<String> product_ids;


        public RestoreStamp() {
            super();
        }
    }
}
