package com.callalin.platform;

/**
 * Clears a singleton's state when the platform is disposed; each holder keeps one in a static
 * field named finalizer (see NXPDisposalUtil).
 */
public interface NXPFinalizer {
    /**
     * An implementing class's finalize() also overrides Object's, so the garbage collector may
     * call it too.
     */
    void finalize();
}
