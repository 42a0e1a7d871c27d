/*
 * Carries an authentication failure as a numeric code, a message and a detail text, plus an
 * optional map of extra values. The longer constructor delegates to the three-argument one and
 * then stores the provider info, user ID, member ID and member type in dataSet under the public
 * KEY_ constants, so readers fetch them by those keys and cast them back; memberType is stored
 * boxed as an Integer.
 */
package com.callalin.platform.auth.model;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class NXPAuthError {
    public static final String KEY_PROVIDER_AUTHENTICATION_INFO = "NXPProviderAuthenticationInfo";
    public static final String KEY_USER_ID                      = "userID";
    public static final String KEY_MEMBER_ID                    = "memberId";
    public static final String KEY_MEMBER_TYPE                  = "memberType";

    @NonNull
    public final Map<String, Object> dataSet = new HashMap<>();

    public final int errorCode;

    public final String errorText;
    public final String errorDetail;

    public NXPAuthError(int errorCode, @NonNull String errorText, @NonNull String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }

    public NXPAuthError(
            int errorCode,
            String errorText,
            String errorDetail,
            @NonNull NXPProviderAuthenticationInfo nxpProviderAuthenticationInfo,
            String userID,
            @NonNull String memberId,
            int memberType
    ) {
        this(errorCode, errorText, errorDetail);

        dataSet.put(KEY_PROVIDER_AUTHENTICATION_INFO, nxpProviderAuthenticationInfo);
        dataSet.put(KEY_USER_ID, userID);
        dataSet.put(KEY_MEMBER_ID, memberId);
        dataSet.put(KEY_MEMBER_TYPE, memberType);
    }
}
