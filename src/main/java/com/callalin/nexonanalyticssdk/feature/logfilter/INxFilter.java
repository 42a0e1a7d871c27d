/*
 * Contract for turning one log field value into its filtered string form.
 */
package com.callalin.nexonanalyticssdk.feature.logfilter;

public interface INxFilter {
    String filter(String logValue);
}
