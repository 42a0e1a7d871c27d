package com.callalin.nexonanalyticssdk.feature.logfilter;

/**
 * None maps to no filter object, so adding a key with None clears its filter.
 */
public enum NxLogFieldFilterType{
    //No filter
    NxLogFieldFilterTypeNone,
    //Remove the field from the log
    NxLogFieldFilterTypeExclude,
    //Transmit the hashed value of the field
    NxLogFieldFilterTypeHashing,
    //Mask part of the field and transmit it
    NxLogFieldFilterTypeMasking
}
