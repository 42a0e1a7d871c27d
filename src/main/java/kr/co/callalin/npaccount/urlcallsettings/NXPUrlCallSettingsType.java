/*
 * Maps a URL call setting's integer type to how showPLCC opens it: 0 is a web view, 1 a browser
 * and 2 a bypass-auth web view.
 */
package kr.co.callalin.npaccount.urlcallsettings;

public enum NXPUrlCallSettingsType {
    UNKNOWN(-1),
    TYPE_WEB_VIEW(0),
    TYPE_BROWSER(1),
    TYPE_BYPASS_AUTH_WEB_VIEW(2);


    private int value;

    NXPUrlCallSettingsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Scans all constants in turn; any unmatched integer, e.g. 9, yields UNKNOWN.
     */
    public static NXPUrlCallSettingsType valueOf(int value) {
        for (NXPUrlCallSettingsType type : NXPUrlCallSettingsType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
