/*
 * Holds the version string of the Google Play billing store module.
 */
package com.callalin.platform.store;

public final class NXPGooglePlayBillingVersion {
  public static final String VERSION = "1.4.0";
}
