/*
 * Callback interface that passes a single load value string to its implementer.
 */
package com.callalin.nexonanalyticssdk.feature.config.callback;

public interface NxIdentificationValueCallback {
    void setLoadValue(String loadValue);
}
