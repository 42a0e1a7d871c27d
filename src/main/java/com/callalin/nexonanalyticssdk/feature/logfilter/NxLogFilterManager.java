/*
 * Holds a per-key table of log field filters and applies it to the common log header. Keys are
 * registered through addFilterKey before analytics start. Only common header fields outside the
 * always-unfiltered set are accepted, and each key gets the shared exclude, hashing or masking
 * filter instance. filterCommonLogHeader later rewrites the given header map in place, removing,
 * hashing or masking each registered key present in it.
 */
package com.callalin.nexonanalyticssdk.feature.logfilter;

import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public enum NxLogFilterManager {
    INSTANCE;

    /**
     * Created lazily on the first accepted key; while null, no filtering is applied.
     */
    private Map<String, INxFilter> filterData;

    private NxExcludeFilter excludeFilter;
    private NxHashingFilter hashingFilter;
    private NxMaskingFilter maskingFilter;

    /**
     * Common fields that may never be filtered, such as the sequence number and creation date.
     */
    private final Set<String> UNFILTERED_LIST_ALL_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    "createdate", "sequenceno", "type", "serviceid", "currentstep", "version", "timesync"
            ))
    );
    /**
     * Only these header fields may be filtered, minus those in UNFILTERED_LIST_ALL_TYPES, which
     * leaves 22 filterable keys.
     */
    private final Set<String> COMMON_FIELD_TYPES = Collections.unmodifiableSet(
            new HashSet<>(Arrays.asList(
                    "version", "serviceid", "sessionid", "timesync", "ipaddress", "type",
                    "sequenceno", "createdate", "currentstep", "mid", "uuid", "uuid2",
                    "adid", "countryname", "applocale", "carriername", "ostype", "osname",
                    "devicename", "appversioncode", "appversion", "appid", "appplayertype",
                    "npsn", "accountno", "accounttype", "umk", "nexonsn", "tpatype"
            ))
    );

    /**
     * Returns true when the key may not be filtered: "score" is not a common field and "version"
     * is always unfiltered, so both give true, while "uuid" gives false.
     */
    private boolean checkUnfilteredKey(String key){
        if(!COMMON_FIELD_TYPES.contains(key)){
            return true;
        }else if(UNFILTERED_LIST_ALL_TYPES.contains(key)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Each filter type gets one instance, created on first use and shared by every key using that
     * type; NxLogFieldFilterTypeNone matches no branch and yields null.
     */
    private INxFilter getLogFilter(NxLogFieldFilterType filterType){
        INxFilter logFilter = null;
        if(filterType.equals(NxLogFieldFilterType.NxLogFieldFilterTypeExclude)){
            if(excludeFilter == null){
                excludeFilter = new NxExcludeFilter();
            }
            logFilter = excludeFilter;
        }else if(filterType.equals(NxLogFieldFilterType.NxLogFieldFilterTypeHashing)){
            if(hashingFilter == null){
                hashingFilter = new NxHashingFilter();
            }
            logFilter = hashingFilter;
        }else if(filterType.equals(NxLogFieldFilterType.NxLogFieldFilterTypeMasking)){
            if(maskingFilter == null){
                maskingFilter = new NxMaskingFilter();
            }
            logFilter = maskingFilter;
        }

        return logFilter;
    }

    public boolean addFilterKey(String key, NxLogFieldFilterType filterType){
        boolean ret = false;
        if(key == null || key.isEmpty() || filterType == null){
            NxLogcat.e("key / filter type null or empty!");
        }else if(NxStateManager.getInstance().getCurrentState() >= 1){
            NxLogcat.e("Already analytics start! You must set filter before analytics start.");
        }else if(checkUnfilteredKey(key)){
            NxLogcat.e("This key is unfiltered key! key : " + key + ", Filter type : " + filterType);
        }else{
            if(filterData == null){
                filterData = new HashMap<>();
            }
            INxFilter logFilter = getLogFilter(filterType);
            // A None type removes an earlier filter for the key instead of storing one, and the
            // call still returns true.
            if(logFilter != null) {
                filterData.put(key, logFilter);
            }else if(filterData.containsKey(key)){
                filterData.remove(key);
            }
            ret = true;
            NxLogcat.i("set filter key: "  + key + ", Filter type : " + filterType);
        }
        return ret;
    }

    public Map<String,Object> filterCommonLogHeader(Map<String, Object> logHeader){
        if(filterData != null && !filterData.isEmpty()){
            for(String key: filterData.keySet()) {
                if (logHeader.containsKey(key)) {
                    Object value = logHeader.get(key);
                    // A null header value is removed whatever its filter type.
                    if(value == null){
                        logHeader.remove(key);
                    }else{
                        String stringValue;
                        if(value instanceof String){
                            stringValue = (String) value;
                        }else{
                            // Non-string values are converted by string concatenation, so a Long
                            // 42 is filtered as "42" and stored back as a string.
                            stringValue = value + "";
                        }
                        INxFilter logFilter = filterData.get(key);
                        String hashedValue = logFilter.filter(stringValue);
                        // A null filter result leaves the original entry untouched.
                        if(hashedValue == null){
                            continue;
                        }else if(hashedValue.isEmpty() && (logFilter instanceof NxExcludeFilter)){
                            logHeader.remove(key);
                        }else{
                            logHeader.put(key, hashedValue);
                        }
                    }
                }
            }
        }

        // Returns the same map that was passed in, now modified.
        return logHeader;
    }
}
