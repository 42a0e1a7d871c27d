package com.callalin.nexonanalyticssdk;

import java.util.Map;

/**
 * A log that the client builds itself and hands to NexonAnalytics.enqueueNxLog(); the SDK adds
 * the common fields around its type name and body.
 */
public interface INxLog {
    String getTypeName();

    /**
     * The SDK wraps this body with its common fields when the log is sent.
     */
    Map getNxLogBody();
}
