package com.callalin.core.requestpostman.constants;

/**
 * How a request body or a response is encrypted (see NXCrypto): not at all, with the key made
 * from the user's npsn, with the common key, or with the nxcom sign-up key.
 */
public enum NXToyCryptoType {
    /**
     * NONE leaves the body and the reply unencrypted.
     */
    NONE,
    NPSN,
    COMMON,
    NXCOMSIGNUP
}
