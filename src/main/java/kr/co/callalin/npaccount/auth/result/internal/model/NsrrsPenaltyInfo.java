/*
 * Penalty record read from the nsrrs key; the convert methods pass only type on.
 */
package kr.co.callalin.npaccount.auth.result.internal.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NsrrsPenaltyInfo extends NXClassInfo
{
    public String type;
    public String releaseToken;
}
