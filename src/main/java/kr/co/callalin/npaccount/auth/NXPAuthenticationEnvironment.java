package kr.co.callalin.npaccount.auth;

/**
 * The authentication environment of the current service, as NXPService derives it from the
 * enterToy service flags and the device country.
 */
public enum NXPAuthenticationEnvironment {
    /** No service information is loaded yet. */
    UNKNOWN,
    /** The service uses its own toy npsn accounts only. */
    TOYNPSN,
    /** Third-party accounts that go through the Korean membership. */
    TPA,
    /** Korean membership. */
    KRPC,
    /** Japanese membership. */
    JPPC,
    /** Global (Arena) membership. */
    ARENA
}
