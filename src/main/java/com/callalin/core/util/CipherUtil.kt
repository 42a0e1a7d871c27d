package com.callalin.core.util

import android.annotation.SuppressLint
import com.callalin.core.toylog.ToyLog
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * AES 관련 암호화/복호화 유틸리티
 */
class CipherUtil {

    /**
     * Each value is the Cipher mode constant that is passed straight to Cipher.init.
     */
    enum class CipherMode(val value: Int) {
        ENCRYPT(Cipher.ENCRYPT_MODE),
        DECRYPT(Cipher.DECRYPT_MODE),
    }

    companion object {
        private const val TRANSFORMATION_AES_ECB = "AES/ECB/PKCS5Padding"
        private const val ALGORITHM_AES = "AES"
        private const val AES_KEY_SIZE_16 = 16

        /**
         * AES 128 양방향 암호화/복호화
         *
         * @param keyBytes   양방향 암호화/복호화를 위한 공통의 키 (16bytes 길이, 넘길 경우 잘라서 사용)
         * @param destBytes  양방향 암호화/복호화할 대상 바이트 배열
         * @param mode       암호화 또는 복호화 명시
         *
         * @return 암호화/복호화 된 byte array
         */
        @SuppressLint("GetInstance")
        fun cipherWithAES128(keyBytes: ByteArray, destBytes: ByteArray, mode: CipherMode): ByteArray? {
            // Any failure, such as bad padding or wrong input length on decrypt, is logged and
            // turned into null, never thrown.
            try {
                // A fresh Cipher per call, because Cipher instances are stateful and not shared
                // across threads.
                val aesCipher = Cipher.getInstance(TRANSFORMATION_AES_ECB)
                val key = ByteArray(AES_KEY_SIZE_16)
                // The key is always 16 bytes: longer input is cut to its first 16 bytes, and
                // shorter input leaves the remaining bytes zero.
                System.arraycopy(keyBytes, 0, key, 0, keyBytes.size.coerceAtMost(AES_KEY_SIZE_16))
                aesCipher.init(mode.value, SecretKeySpec(key, ALGORITHM_AES))
                // With PKCS5 padding, encryption rounds up to the next multiple of 16, so 20 bytes
                // become 32 and 16 bytes become 32.
                return aesCipher.doFinal(destBytes)
            } catch (e: Exception) {
                ToyLog.e("exception in cipherWithAES128, mode:$mode message:$e")
                return null
            }
        }

        /**
         * AES 128 방식의 암호 해제
         *
         * @param key        문자열 Key
         * @param destBytes  복호화 대상 바이트 배열
         *
         * @return 복호화 된 byte array
         */
        fun decryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            // The key length counts UTF-8 bytes, so a Hangul character uses 3 of the 16.
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            return cipherWithAES128(keyBytes, destBytes, CipherMode.DECRYPT)
        }

        /**
         * AES 128 방식의 암호 처리
         *
         * @param key        문자열 Key
         * @param destBytes  암호화 대상 바이트 배열
         *
         * @return 암호화 된 byte array
         */
        fun encryptWithAES128(key: String, destBytes: ByteArray): ByteArray? {
            val keyBytes = key.toByteArray(Charsets.UTF_8)
            return cipherWithAES128(keyBytes, destBytes, CipherMode.ENCRYPT)
        }

        /**
         * AES 128 방식의 암호 해제
         *
         * @param keyBytes   Key 가 될 바이트 배열
         * @param destBytes  복호화 대상 바이트 배열
         *
         * @return 복호화 된 byte array
         */
        fun decryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(keyBytes, destBytes, CipherMode.DECRYPT)
        }

        /**
         * AES 128 방식의 암호 처리
         *
         * @param keyBytes   Key 가 될 바이트 배열
         * @param destBytes  암호화 대상 바이트 배열
         *
         * @return 암호화 된 byte array
         */
        fun encryptWithAES128(keyBytes: ByteArray, destBytes: ByteArray): ByteArray? {
            return cipherWithAES128(keyBytes, destBytes, CipherMode.ENCRYPT)
        }
    }
}
