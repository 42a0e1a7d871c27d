/*
 * Holds a single public version string, separate from NexonStoreVersion.BUILD.
 */
package com.callalin.platform.store;

public final class NXPGoogleStoreVersion {
    public static final String VERSION = "1.5.2";
}
