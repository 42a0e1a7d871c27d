// Stand-in for the Naver login SDK (com.nhn.android.naverlogin, not served): the last error of a login call.
package com.nhn.android.naverlogin.data;

public enum OAuthErrorCode {
    NONE,
    CLIENT_USER_CANCEL,
    SERVER_ERROR_ACCESS_DENIED,
    ACTIVITY_IS_SINGLE_TASK,
    ERROR_NO_CATAGORIZED
}
