/*
 * Discards any value by returning an empty string, which the manager treats as removal.
 */
package com.callalin.nexonanalyticssdk.feature.logfilter;

public class NxExcludeFilter implements INxFilter{

    @Override
    public String filter(String logValue) {
        return "";
    }
}
