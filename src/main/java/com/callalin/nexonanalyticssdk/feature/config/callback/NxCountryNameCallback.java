/*
 * Callback interface that passes a country name string to its implementer.
 */
package com.callalin.nexonanalyticssdk.feature.config.callback;

public interface NxCountryNameCallback {
    void setupCountryNameInfo(String countryName);
}
