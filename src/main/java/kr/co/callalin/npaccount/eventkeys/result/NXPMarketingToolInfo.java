/*
 * Holds the marketing tool settings: on/off flags for three tools, one tool's app token, and the
 * app secret.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPMarketingToolInfo extends NXClassInfo {
    public boolean useAdjust;
    public String adjustAppToken;
    public boolean useFA;
    public boolean useNxLog;
    public NXPAppSecretInfo appSecret;
}
