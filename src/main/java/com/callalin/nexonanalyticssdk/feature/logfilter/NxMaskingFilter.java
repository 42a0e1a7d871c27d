/*
 * Masks the second half of a value with '*' characters.
 */
package com.callalin.nexonanalyticssdk.feature.logfilter;

public class NxMaskingFilter implements INxFilter{

    @Override
    public String filter(String logValue) {
        return maskingToStar(logValue);
    }

    public String maskingToStar(String rawValue){
        if(rawValue == null || rawValue.isEmpty()){
            return rawValue;
        }
        StringBuilder sb = new StringBuilder(rawValue);
        int length = sb.length();
        // Masking starts at length/2, so "abcdef" becomes "abc***" and the odd-length "abcde"
        // becomes "ab***"; null and empty values are returned unchanged.
        for(int i=length/2; i<length; i++){
            sb.setCharAt(i, '*');
        }

        return sb.toString();
    }
}
