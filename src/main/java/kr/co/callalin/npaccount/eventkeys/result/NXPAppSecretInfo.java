/*
 * Holds an app secret's numeric id and four numeric values carried in the marketing tool settings.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPAppSecretInfo extends NXClassInfo {
    public long secretId;
    public long info1;
    public long info2;
    public long info3;
    public long info4;
}
