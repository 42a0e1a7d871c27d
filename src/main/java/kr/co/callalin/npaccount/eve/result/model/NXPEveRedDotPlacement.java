package kr.co.callalin.npaccount.eve.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * A placement id with its red-dot flag; reddot defaults to false.
 */
public class NXPEveRedDotPlacement extends NXClassInfo {
    public String placementId;
    /**
     * A primitive boolean, so it cannot be null and reads false until set.
     */
    public boolean reddot;
}
