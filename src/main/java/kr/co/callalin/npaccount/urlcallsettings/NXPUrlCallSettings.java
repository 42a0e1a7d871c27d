/*
 * Plain data for one URL call setting; the manager caches it under placementId.
 */
package kr.co.callalin.npaccount.urlcallsettings;

public class NXPUrlCallSettings {
    public int type;
    public int exposure;
    public String placementId;
    public String title;
    public String url;
}
