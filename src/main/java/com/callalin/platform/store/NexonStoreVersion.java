package com.callalin.platform.store;

/**
 * Build version reported in logs and by getSdkVersion.
 */
final class NexonStoreVersion {
    /** Uniquely identifies the Nexon Store build. */
    public static final String BUILD = "1.4.13";
}
