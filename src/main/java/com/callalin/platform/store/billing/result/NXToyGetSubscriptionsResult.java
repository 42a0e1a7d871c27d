/*
 * The reply to the subscription list request.
 */
package com.callalin.platform.store.billing.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.List;

/**
 * The subscriptions the server has linked, each keyed by store, package and original order id.
 */
public class NXToyGetSubscriptionsResult extends NXToyResult {

    /**
     * Holds null until it is filled, so check it before iterating.
     */
    public List<StampSubscription> subscriptions;

    public static class StampSubscription extends NXClassInfo {
        /**
         * Each entry pairs a subscription key with the user id it belongs to.
         */
        public String subscription_key;
        public String user_id;
    }

    public NXToyGetSubscriptionsResult() {
        super();
    }
    public NXToyGetSubscriptionsResult(int iErrorCode, String strMsg) {
        super(iErrorCode, strMsg);
    }
    public NXToyGetSubscriptionsResult(int iErrorCode, String strMsg, String strHTTPBodyString) {
        super(iErrorCode, strMsg, strHTTPBodyString);
    }
}
