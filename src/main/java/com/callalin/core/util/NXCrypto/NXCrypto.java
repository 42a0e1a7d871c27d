/*
 * Provides static AES, RSA, HMAC-SHA256 and SHA digest helpers, plus instance methods that pick a
 * cipher for a message body by NXToyCryptoType. Every public AES-128 entry point, whether keyed by
 * String or byte[], ends in the byte[] cipherWithAES128, which fits the key to 16 bytes and runs
 * AES/ECB/PKCS5Padding. The AES-256 helpers do the same at 32 bytes with a transformation the
 * caller chooses. The instance encrypt and decrypt methods build a small NXToyEncrypt or
 * NXToyDecrypt on each call, derive the NPSN key from the number with makeNPSNAES128Key, and turn
 * any failure into a logged null. The class holds no mutable state.
 */
package com.callalin.core.util.NXCrypto;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.interfaces.NXToyDecrypt;
import com.callalin.core.util.NXCrypto.interfaces.NXToyEncrypt;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class NXCrypto {
    /**
     * it is transformation name that operate AES encryption / decryption.
     */
    private static final String CIPHER_TRANSFORMATION_AES = "AES/ECB/PKCS5Padding";

    /**
     * it is transformation name that operate RSA encryption / decryption.
     */
    private static final String CIPHER_TRANSFORMATION_RSA = "RSA/ECB/PKCS1Padding";

    /**
     * it is transformation name using AES CBC encryption / decryption.
     */
    private static final String CIPHER_TRANSFORMATION_AES_CBC = "AES/CBC/PKCS5Padding";

    /**
     * it is algorithm name that operate AES encryption / decryption.
     */
    private static final String ALGORITHM_AES = "AES";

    /**
     * it is algorithm name that operate RSA encryption / decryption.
     */
    private static final String ALGORITHM_RSA = "RSA";

    /**
     * it is algorithm name that operate HMAC SHA256 encryption / decryption.
     */
    private static final String ALGORITHM_HMAC_SHA_256 = "HmacSHA256";

    /**
     * it is supported charset by using cryptography
     */
    private static final String CHARSET_UTF_8 = "UTF-8";

    /**
     * it is key size for AES with byte length
     */
    private static final int AES_KEY_SIZE_16 = 16;

    /**
     * it is key size for AES 256 with byte length
     */
    private static final int AES_KEY_SIZE_32 = 32;

    /**
     * it is radix for parsing the RSA modulus.
     */
    private static final int RSA_MODULUS_RADIX = 16;

    /**
     * it is radix for parsing the RSA exponent.
     */
    private static final int RSA_EXPONENT_RADIX = 16;

    /**
     * it is specify cipher should be used for encrypt mode
     */
    public static final int CIPHER_ENCRYPT_MODE = 1;

    /**
     * it is specify cipher should be used for decrypt mode
     */
    public static final int CIPHER_DECRYPT_MODE = 2;

    /**
     * The COMMON key is parsed from hex by NXByteUtil.HexStringToBytes, while the signup key below
     * is used as its UTF-8 text; cipherWithAES128 then fits both to 16 bytes.
     */
    private static final String COMMON_AES_KEY = "COMMON_AES_KEY_PLACEHOLDER";
    private static final String NXCOM_SIGNUP_AES_KEY = "NXCOM_SIGNUP_AES_KEY_PLACEHOLDER";

    /**
     * Core routine behind every AES-128 overload. A null key, null data, or an opmode other than 1
     * or 2 gives null rather than an exception. The two mode constants equal Cipher.ENCRYPT_MODE
     * and Cipher.DECRYPT_MODE, so opmode goes straight to cipher.init.
     */
    private static byte[] cipherWithAES128(byte[] rawKey, byte[] destBytes, int opmode) throws Exception {
        if (rawKey == null || destBytes == null || (opmode != CIPHER_ENCRYPT_MODE && opmode != CIPHER_DECRYPT_MODE))
            return null;

        try {
            // The key is fitted to exactly 16 bytes: shorter keys are padded with zero bytes and
            // longer ones truncated. For example, a 5-byte key becomes those 5 bytes plus 11
            // zeros, and a 20-byte key loses its last 4.
            byte[] enc = new byte[AES_KEY_SIZE_16];
            System.arraycopy(rawKey, 0, enc, 0, Math.min(rawKey.length, AES_KEY_SIZE_16));

            SecretKeySpec key = new SecretKeySpec(enc, ALGORITHM_AES);
            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_AES);
            cipher.init(opmode, key);

            // PKCS5 padding makes encryption output the next multiple of 16, so 15 bytes in gives
            // 16 out and 16 bytes in gives 32. Decrypting data that is not a multiple of 16, or
            // whose padding is wrong, throws.
            return cipher.doFinal(destBytes);
        } catch (NoSuchAlgorithmException e1) {
            throw e1;
        } catch (NoSuchPaddingException e2) {
            throw e2;
        } catch (InvalidKeyException e3) {
            throw e3;
        } catch (IllegalBlockSizeException e4) {
            throw e4;
        } catch (BadPaddingException e5) {
            throw e5;
        }
    }

    /**
     * Follows the same null and opmode rules as the 128-bit routine, but the caller supplies the
     * transformation and may supply an IV. A null IVBytes does not cause a null return.
     */
    private static byte[] cipherWithAES256(byte[] bodyBytes, byte[] keyBytes, byte[] IVBytes, int opmode,
            @NonNull String transformation) throws Exception {

        if ((bodyBytes == null) || (keyBytes == null) || (opmode != CIPHER_ENCRYPT_MODE && opmode != CIPHER_DECRYPT_MODE)) {
            return null;
        }

        try {
            IvParameterSpec ivParamSpec = null;
            // The key is fitted to 32 bytes by zero padding or truncation. A 16-byte key therefore
            // yields a 256-bit key whose second half is zeros, not an AES-128 key.
            byte[] keyData = new byte[AES_KEY_SIZE_32];
            System.arraycopy(keyBytes, 0, keyData, 0, Math.min(keyBytes.length, AES_KEY_SIZE_32));

            SecretKeySpec secretKey = new SecretKeySpec(keyData, ALGORITHM_AES);

            Cipher cipher = Cipher.getInstance(transformation);

            // The IV is applied only when the transformation equals AES/CBC/PKCS5Padding exactly,
            // and IVBytes is ignored for any other transformation. A CBC call without an IV takes
            // the two-argument init, which leaves IV handling to the provider.
            if (IVBytes != null && CIPHER_TRANSFORMATION_AES_CBC.equals(transformation)) {
                ivParamSpec = new IvParameterSpec(IVBytes);
                cipher.init(opmode, secretKey, ivParamSpec);
            } else {
                cipher.init(opmode, secretKey);
            }
            return cipher.doFinal(bodyBytes);
        } catch (NoSuchAlgorithmException e1) {
            throw e1;
        } catch (NoSuchPaddingException e2) {
            throw e2;
        } catch (InvalidKeyException e3) {
            throw e3;
        } catch (IllegalBlockSizeException e4) {
            throw e4;
        } catch (BadPaddingException e5) {
            throw e5;
        }
    }

    public static byte[] decryptWithAES128(String rawKey, byte[] destBytes) throws Exception {
        return cipherWithAES128(rawKey, destBytes, CIPHER_DECRYPT_MODE);
    }

    public static String decryptWithAES128ToHex(String rawKey, byte[] destBytes) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(rawKey, destBytes, CIPHER_DECRYPT_MODE));
    }

    public static byte[] decryptWithAES256(byte[] bodyBytes, byte[] keyBytes, byte[] IVBytes,
                                           @NonNull String transformation) throws Exception {
        return cipherWithAES256(bodyBytes, keyBytes, IVBytes, CIPHER_DECRYPT_MODE, transformation);
    }

    /**
     * Computes the HMAC-SHA256 of the UTF-8 bytes of destStr.
     *
     * @param rawKey  HMAC key
     * @param destStr data to sign
     * @return HMAC-SHA256 digest
     */
    public static byte[] encodeHmacSha256(String rawKey, String destStr) throws Exception {
        // A null destStr throws NullPointerException here, before the byte[] overload's
        // IllegalArgumentException check is reached.
        return encodeHmacSha256(rawKey, destStr.getBytes(CHARSET_UTF_8));
    }

    public static String encodeHmacSha256ToHexString(String rawKey, String destStr) throws Exception {
        return NXByteUtil.bytesToHexString(encodeHmacSha256(rawKey, destStr));
    }

    public static byte[] encryptWithAES128(String rawKey, byte[] destBytes) throws Exception {
        return cipherWithAES128(rawKey, destBytes, CIPHER_ENCRYPT_MODE);
    }

    public static String encryptWithAES128ToHex(String rawKey, byte[] destBytes) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(rawKey, destBytes, CIPHER_ENCRYPT_MODE));
    }

    public static byte[] encryptWithAES256(byte[] bodyBytes, byte[] keyBytes, byte[] IVBytes,
                                           @NonNull String transformation) throws Exception {
        return cipherWithAES256(bodyBytes, keyBytes, IVBytes, CIPHER_ENCRYPT_MODE, transformation);
    }

    /**
     * Encrypt a message in RSA.
     *
     * @param plainText that is not encrypted data.
     * @return encrypted data.
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     */
    private static byte[] encryptWithRSA(String exponent, String modulus, String plainText) throws Exception {
        // Null inputs are rejected with IllegalArgumentException. Strings that are not valid hex
        // make the BigInteger constructors throw NumberFormatException.
        if (exponent == null || modulus == null || plainText == null) {
            throw new IllegalArgumentException();
        }

        try {
            // Modulus and exponent are read as hex text, so an exponent of "10001" parses to
            // 65537.
            BigInteger bigIntModulus = new BigInteger(modulus, RSA_MODULUS_RADIX);
            BigInteger bigIntPrivateExponent = new BigInteger(exponent, RSA_EXPONENT_RADIX);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
            KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
            RSAPublicKey publicKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);

            Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION_RSA);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            // The plaintext is encoded with the platform default charset, not UTF-8. With PKCS#1
            // v1.5 padding the input may be at most the modulus length minus 11 bytes. The output
            // is as long as the modulus, for example 256 bytes for a 2048-bit key.
            return cipher.doFinal(plainText.getBytes());
        } catch (NoSuchAlgorithmException e1) {
            throw e1;
        } catch (InvalidKeySpecException e2) {
            throw e2;
        } catch (NoSuchPaddingException e3) {
            throw e3;
        } catch (InvalidKeyException e4) {
            throw e4;
        } catch (IllegalBlockSizeException e5) {
            throw e5;
        } catch (BadPaddingException e6) {
            throw e6;
        } catch (Exception e7) {
            throw e7;
        }
    }

    public static String encryptWithRSAToHexString(String exponent, String modulus, String plainText) throws Exception {
        return NXByteUtil.bytesToHexString(encryptWithRSA(exponent, modulus, plainText));
    }

    /**
     * Derives the AES-128 key for the NPSN protocol from the number alone. The 15-digit suffix of
     * the number is encrypted under the 16-digit suffix used as a text key. For npsn 123 the
     * padded form is 0000000000000000123, the data is 000000000000123 and the key text is
     * 0000000000000123. The single 16-byte block that results becomes the key.
     */
    private byte[] makeNPSNAES128Key(long npsn) {
        // %019d pads to at least 19 characters, the length of Long.MAX_VALUE, so substring(4) and
        // substring(3) always stay in range.
        String reversedKey = String.format(Locale.ENGLISH, "%019d", npsn).substring(4);
        byte[] reversedKeyBytes = reversedKey.getBytes();
        // The 16 digit characters encode to exactly 16 UTF-8 bytes, so cipherWithAES128 uses them
        // without padding or truncation.
        String iv = String.format(Locale.ENGLISH, "%019d", npsn).substring(3);

        byte[] result = null;

        try {
            // Fifteen bytes of input padded by PKCS5 give exactly 16 bytes, the AES-128 key size.
            // On failure the stack trace is printed and null is returned. The later
            // cipherWithAES128 call then returns null too, so the NPSN case yields null without
            // reaching the error log.
            result = encryptWithAES128(iv, reversedKeyBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * SHA-256 로 hash。
     * @param input
     * @return hashed by sha-256 algorithm
     */
    @Nullable
    public static String sha256HexString(@NonNull final String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, so the hash of non-ASCII input depends
            // on that charset.
            digest.update(input.getBytes());

            final byte[] bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            final int length = bytes.length;
            for (int i = 0; i < length; i++) {
                // %02x formats a Byte as its unsigned value, so each byte gives two lowercase hex
                // digits and the result has 64 characters; byte -1, for example, gives ff.
                sb.append(String.format("%02x", bytes[i]));
            }
            return sb.toString();
        } catch (final Exception e) {
            // Failures are logged and reported as null, as the @Nullable return allows.
            ToyLog.e("sha256 hash failed. error:" + e.getMessage());
        }

        return null;
    }

    public static String sha512(byte[] conv) {
        MessageDigest digest = null;
        String algorithm = "SHA-512";
        String value = null;
        try {
            digest = MessageDigest.getInstance(algorithm);

            byte[] bytes = digest.digest(conv);

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < bytes.length; i++) {
                // & binds tighter than |, so this computes (b & 0xFF) | 0x100, which always has
                // three hex digits. Dropping the first digit keeps a zero-padded pair: byte 0x0A
                // gives 10a, then 0a. The result has 128 characters.
                sb.append(Integer.toHexString(0xFF & bytes[i] | 0x100).substring(1, 3));
            }
            value = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            ToyLog.e("Can't find SHA-512 algorithm.");
            // Unlike sha256HexString, a missing algorithm here yields an empty string, not null.
            value = "";
        }

        return value;
    }

    /**
     * Chooses a decryptor for destCryptProtocol and applies it once to bodyBytes. Any exception
     * the decryptor throws is logged and becomes a null return. A null destCryptProtocol makes the
     * switch throw NullPointerException before the try.
     */
    public byte[] decrypt(byte[] bodyBytes, NXToyCryptoType destCryptProtocol, long npsn) {
        byte[] key;
        NXToyDecrypt extension = null;

        // A type with no case here leaves extension null. The call below then throws
        // NullPointerException inside the try, so the result is a logged null.
        switch (destCryptProtocol) {
            case NONE:
                extension = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] value) throws Exception {
                        // NONE returns the same array it was given, not a copy.
                        return value;
                    }
                };
                break;
            case NPSN:
                // The key is derived once per call and captured by the anonymous class. This is
                // the only path that reads key, and key is definitely assigned on it.
                key = makeNPSNAES128Key(npsn);
                extension = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] value) throws Exception {
                        byte[] decoded = NXCrypto.decryptWithAES128(key, value);
                        return decoded;
                    }
                };
                break;
            case COMMON:
                extension = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] value) throws Exception {
                        // The hex key is decoded again on every call to the decryptor.
                        byte[] decoded = NXCrypto.decryptWithAES128(NXByteUtil.HexStringToBytes(COMMON_AES_KEY), value);
                        return decoded;
                    }
                };
                break;
            case NXCOMSIGNUP:
                extension = new NXToyDecrypt() {
                    @Override
                    public byte[] decrypt(byte[] value) throws Exception {
                        // This String overload uses the key's UTF-8 bytes. Only the decrypt side
                        // has a case for this type.
                        byte[] decoded = NXCrypto.decryptWithAES128(NXCOM_SIGNUP_AES_KEY, value);
                        return decoded;
                    }
                };
                break;
        }

        byte[] retVal = null;
        try {
            retVal = extension.decrypt(bodyBytes);
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is : " + e.getMessage());
        }
        return retVal;
    }

    /**
     * Works like decrypt in the outbound direction, with the same per-call key derivation and the
     * same null return on failure.
     */
    public byte[] encrypt(byte[] bodyBytes, NXToyCryptoType destCryptProtocol, long npsn) {
        byte[] key;
        NXToyEncrypt extension = null;

        // Only NONE, NPSN and COMMON have an encryptor here. Any other type, NXCOMSIGNUP included,
        // leaves extension null and is rejected below.
        switch (destCryptProtocol) {
            case NONE:
                extension = new NXToyEncrypt() {
                    @Override
                    public byte[] encrypt(byte[] value) throws Exception {
                        return value;
                    }
                };
                break;
            case NPSN:
                key = makeNPSNAES128Key(npsn);
                extension = new NXToyEncrypt() {
                    @Override
                    public byte[] encrypt(byte[] value) throws Exception {
                        byte[] decoded = NXCrypto.encryptWithAES128(key, value);
                        return decoded;
                    }
                };
                break;
            case COMMON:
                extension = new NXToyEncrypt() {
                    @Override
                    public byte[] encrypt(byte[] value) throws Exception {
                        byte[] decoded = NXCrypto.encryptWithAES128(NXByteUtil.HexStringToBytes(COMMON_AES_KEY), value);
                        return decoded;
                    }
                };
                break;
        }


        byte[] retVal = null;
        try {
            // The explicit check turns an unsupported type into an UnsupportedOperationException
            // with a readable message, which is then caught and logged like any other failure.
            if (extension == null)
                throw new UnsupportedOperationException("encrypt instance is null, please check encryptType");
            retVal = extension.encrypt(bodyBytes);
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is : " + e.getMessage());
        }
        return retVal;
    }

    /**
     * The byte[] key overloads call the core routine directly and get the same 16-byte key
     * fitting.
     */
    public static byte[] decryptWithAES128(byte[] rawKey, byte[] destBytes) throws Exception {
        return cipherWithAES128(rawKey, destBytes, CIPHER_DECRYPT_MODE);
    }

    public static String decryptWithAES128ToHex(byte[] rawKey, byte[] destBytes) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(rawKey, destBytes, CIPHER_DECRYPT_MODE));
    }

    /**
     * Computes the HMAC-SHA256 of destStr.
     *
     * @param rawKey  HMAC key
     * @param destStr data to sign
     * @return HMAC-SHA256 digest
     */
    public static byte[] encodeHmacSha256(String rawKey, byte[] destStr) throws Exception {
        // Nulls are rejected here. The key is the UTF-8 bytes of rawKey at any length, and an
        // empty rawKey makes SecretKeySpec throw IllegalArgumentException.
        if (rawKey == null || destStr == null) {
            throw new IllegalArgumentException();
        }

        try {
            SecretKeySpec key = new SecretKeySpec((rawKey).getBytes(CHARSET_UTF_8), ALGORITHM_HMAC_SHA_256);
            Mac mac = Mac.getInstance(ALGORITHM_HMAC_SHA_256); //Message authentication code function
            mac.init(key);
            // An HMAC-SHA256 result is always 32 bytes, whatever the key or data length.
            return mac.doFinal(destStr);

        } catch (NoSuchAlgorithmException hashE) {
            throw hashE;
        } catch (UnsupportedEncodingException charsetE) {
            throw charsetE;
        } catch (InvalidKeyException keyE) {
            throw keyE;
        } catch (Exception e) {
            throw e;
        }
    }

    public static String encodeHmacSha256ToHexString(String rawKey, byte[] destStr) throws Exception {
        return NXByteUtil.bytesToHexString(encodeHmacSha256(rawKey, destStr));
    }

    public static byte[] encryptWithAES128(byte[] rawKey, byte[] destBytes) throws Exception {
        return cipherWithAES128(rawKey, destBytes, CIPHER_ENCRYPT_MODE);
    }

    public static String encryptWithAES128ToHex(byte[] rawKey, byte[] destBytes) throws Exception {
        return NXByteUtil.bytesToHexString(cipherWithAES128(rawKey, destBytes, CIPHER_ENCRYPT_MODE));
    }

    // String keys are used as their UTF-8 bytes.
    private static byte[] cipherWithAES128(String rawKey, byte[] destBytes, int opmode) throws Exception {
        // A null rawKey throws NullPointerException here, whereas the byte[] routine returns null
        // for a null key.
        return cipherWithAES128(rawKey.getBytes(CHARSET_UTF_8), destBytes, opmode);
    }
}
