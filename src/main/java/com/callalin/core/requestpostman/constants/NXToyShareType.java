package com.callalin.core.requestpostman.constants;

/**
 * The ways a game can share: ALL lets the user pick in the share dialog; the others name the
 * target, with the package of the app that handles it where there is one.
 */
public enum NXToyShareType {
    /**
     * An empty package means no single app handles the target. Type numbers must stay unique,
     * since getShareTypeFromType returns the first match.
     */
    ALL(0, ""),
    FACEBOOK(1, "com.facebook.katana"),
    TWITTER(2, "com.twitter.android"),
    LINE(3, "jp.naver.line.android"),
    BAND(4, "com.nhn.android.band"),
    SMS(5, ""),
    EMAIL(6, "");

    private final int type;
    private final String packageName;

    NXToyShareType(int type, String packageName) {
        this.type = type;
        this.packageName = packageName;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    /** The share type of a number, ALL for a number that names none. */
    public static NXToyShareType getShareTypeFromType(int type) {
        // A number that names no type falls back to ALL, so 7 gives ALL rather than null.
        for (NXToyShareType shareType : values()) {
            if (shareType.type == type) {
                return shareType;
            }
        }
        return ALL;
    }
}
