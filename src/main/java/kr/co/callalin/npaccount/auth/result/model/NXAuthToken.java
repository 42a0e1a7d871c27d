package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * Access token pair of one connected SNS provider.
 */
public class NXAuthToken extends NXClassInfo {
    public String sns;
    public String accessToken;
    /**
     * Both tokens are plain public strings with no masking. Keep them out of logs.
     */
    public String secretToken;
}
