/*
 * Holds client-level identifiers for a game session and turns the set ones into a map with
 * lowercase keys through info(). Fields are public and set directly. getRegionDomain normalizes
 * one field on read. The copy constructor duplicates an instance so the copy's fields can change
 * on their own.
 */
package com.callalin.nexonanalyticssdk;

import com.callalin.nexonanalyticssdk.util.NxUtils;

import java.util.HashMap;
import java.util.Map;

public class NxGameClientInfo {
    public String serviceId;
    public String mid;
    public String accountNo;
    public String accountType;
    public String sessionId;
    public String nxlogVersion;

    public String regionDomain;
    public String countryName;
    public String appLocale;
    public String toyVersion;

    /**
     * Raw map. The copy constructor gives the copy its own HashMap, but the values inside stay
     * shared.
     */
    public Map customConfig;

    /**
     * Trims and writes the result back into the field, so later direct reads of regionDomain see
     * the trimmed text too. Anything NxUtils.isNullOrEmpty rejects is returned as is.
     */
    public String getRegionDomain() {
        if(!NxUtils.isNullOrEmpty(this.regionDomain)) {
            this.regionDomain = this.regionDomain.trim();
        }
        return this.regionDomain;
    }

    /**
     * Only non-null, non-empty fields are added. regionDomain, toyVersion and customConfig never
     * appear in the map.
     */
    public Map<String, Object> info(){

        Map<String, Object> dailyStatInfo = new HashMap<>();

        // serviceId is checked before trimming. A value of only spaces, such as "  ", passes here,
        // trims to "" and is then left out by the inner check.
        if(serviceId != null && serviceId.isEmpty() == false) {
            String serviceId = this.serviceId.trim();
            if(serviceId.isEmpty() == false) {
                dailyStatInfo.put("serviceid", serviceId);
            }
        }

        if(sessionId != null && sessionId.isEmpty() == false) {
            dailyStatInfo.put("sessionid", sessionId);
        }

        if(mid != null && mid.isEmpty() == false) {
            dailyStatInfo.put("mid", mid);
        }

        if(accountNo != null && accountNo.isEmpty() == false ) {
            dailyStatInfo.put("accountno", accountNo);
        }

        if(accountType != null && accountType.isEmpty() == false) {
            dailyStatInfo.put("accounttype", accountType);
        }

        if(nxlogVersion != null && nxlogVersion.isEmpty() == false) {
            dailyStatInfo.put("version", nxlogVersion);
        }

        if(appLocale != null && appLocale.isEmpty() == false) {
            dailyStatInfo.put("applocale", appLocale);
        }

        if(countryName != null && countryName.isEmpty() == false) {
            dailyStatInfo.put("countryname", countryName);
        }

        return dailyStatInfo;
    }

    public NxGameClientInfo() {
    }

    public NxGameClientInfo(NxGameClientInfo src) {
        this.serviceId = src.serviceId;
        this.mid = src.mid;
        this.accountNo = src.accountNo;
        this.accountType = src.accountType;
        this.sessionId = src.sessionId;
        this.regionDomain = src.regionDomain;
        this.nxlogVersion = src.nxlogVersion;
        this.countryName = src.countryName;
        this.appLocale = src.appLocale;
        this.toyVersion = src.toyVersion;
        if(src.customConfig != null) {
            this.customConfig = new HashMap<>(src.customConfig);
        }
    }
}
