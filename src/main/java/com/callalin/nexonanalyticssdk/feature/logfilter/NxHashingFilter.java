/*
 * Replaces a log value with the lowercase hex SHA-256 digest of its bytes.
 */
package com.callalin.nexonanalyticssdk.feature.logfilter;

import com.callalin.nexonanalyticssdk.exception.NxExceptionManager;
import com.callalin.nexonanalyticssdk.util.NxStringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class NxHashingFilter implements INxFilter{

    @Override
    public String filter(String logValue) {
        return sha256(logValue);
    }

    public String sha256(String value) {
        if (value == null) {
            // A null value passes through as null, which the manager treats as leaving the field
            // unchanged.
            return null;
        }
        // Falls back to the original value when hashing is unavailable
        String returnValue = value;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(value.getBytes());
            returnValue = bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            NxExceptionManager.getInstance().writeException(e);
        }
        return returnValue;
    }

    public String bytesToHex(byte[] bytes){
        StringBuilder result = new StringBuilder();
        for (byte temp : bytes) {
            // Each digest byte is formatted with the %02x pattern and appended in order, so a
            // 32-byte SHA-256 digest yields 64 hex characters.
            result.append(NxStringUtils.formatWithUSLocale("%02x", temp));
        }
        return result.toString();
    }
}
