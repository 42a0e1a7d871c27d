/*
 * Pairs a region string with a URL string as a plain data holder.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPArenaCsInfo extends NXClassInfo
{
    public String region;
    public String url;
}
