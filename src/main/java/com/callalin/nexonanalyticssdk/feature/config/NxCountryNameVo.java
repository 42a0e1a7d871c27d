package com.callalin.nexonanalyticssdk.feature.config;

/**
 * The geo-IP server's answer: the country code of the client's address, e.g. "KR".
 */
public class NxCountryNameVo {
    /**
     * Null when the answer has no country code.
     */
    private String countryCode;

    public String getCountryCode() {
        return countryCode;
    }
}
