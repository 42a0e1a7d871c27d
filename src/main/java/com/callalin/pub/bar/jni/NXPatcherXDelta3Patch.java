package com.callalin.pub.bar.jni;

/**
 * Binding to the native xdelta3 decoder (library "xdelta3patcher", loaded by NXPatcher); only used
 * when that library loaded.
 */
public class NXPatcherXDelta3Patch {
    /**
     * This class cannot be instantiated; the decoder is reached only through the static method.
     */
    private NXPatcherXDelta3Patch() {
    }

    /** Writes newFile from oldFile and the diff; 0 on success. */
    public static native int xdelta3Decode(String oldFile, String diffFile, String newFile);
}
