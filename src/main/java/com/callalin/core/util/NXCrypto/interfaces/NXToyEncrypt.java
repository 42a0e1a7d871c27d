package com.callalin.core.util.NXCrypto.interfaces;

/**
 * One encryption step, chosen by NXCrypto for a crypto type.
 */
public interface NXToyEncrypt {
    /**
     * Returns the encrypted bytes. Any failure is thrown for the caller to handle.
     */
    byte[] encrypt(byte[] value) throws Exception;
}
