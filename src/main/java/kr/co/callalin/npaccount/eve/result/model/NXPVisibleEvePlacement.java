/*
 * Pairs a placement id with whether that placement is active.
 */
package kr.co.callalin.npaccount.eve.result.model;

import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXPVisibleEvePlacement extends NXClassInfo {
    public String placementId;
    public boolean active;
}
