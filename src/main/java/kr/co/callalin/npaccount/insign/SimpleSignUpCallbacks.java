/*
 * Provides a static registration hook whose empty body discards the callback it is given.
 */
package kr.co.callalin.npaccount.insign;

public final class SimpleSignUpCallbacks {

    public static void registerCallback(NXPInSign.SimpleSignUpCallback callback) {
        // Intentionally does nothing.
    }
}
