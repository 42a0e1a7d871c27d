package com.callalin.core.util.NXCrypto.interfaces;

/**
 * One decryption step, chosen by NXCrypto for a crypto type.
 */
public interface NXToyDecrypt {
    /**
     * Returns the decrypted bytes. Any failure is thrown for the caller to handle.
     */
    byte[] decrypt(byte[] value) throws Exception;
}
