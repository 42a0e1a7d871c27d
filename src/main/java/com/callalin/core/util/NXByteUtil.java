package com.callalin.core.util;

import android.text.GetChars;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * byte관련 유틸리티
 *
 */
public class NXByteUtil {
    public static byte[] HexStringToBytes(final String source) {
        byte[] bytes = new byte[source.length() / 2];
        int byteIndex = 0;
        for (int sourceIndex = 0; sourceIndex < source.length(); sourceIndex++) {
            bytes[byteIndex] = (byte) (Character.digit(source.charAt(sourceIndex), 16) << 4);
            bytes[byteIndex] += (byte) Character.digit(source.charAt(++sourceIndex), 16);
            byteIndex++;
        }
        return bytes;
    }

    public static byte[] base64Decode(String encode) {
        return base64Decode(encode, Base64.DEFAULT);
    }

    public static byte[] base64Decode(String encode, int flag) {
        return Base64.decode(encode, flag);
    }

    public static String bytesToHexString(byte[] source) {
        StringBuilder result = new StringBuilder();
        if (source == null)
            return null;
        for (byte value : source) {
            result.append(String.format(Locale.ENGLISH, "%02X", value));
        }
        return result.toString();
    }

    public static byte[] charArrayToBytes(final char[] ar) {
        final CharBuffer chars = CharBuffer.wrap(ar);
        final ByteBuffer bytes = Charset.forName("UTF-8").encode(chars);
        final byte[] ret = Arrays.copyOfRange(bytes.array(), bytes.position(), bytes.limit());

        Arrays.fill(chars.array(), '\u0000'); // clear sensitive data
        Arrays.fill(bytes.array(), (byte) 0); // clear sensitive data

        return ret;
    }

    /**
     * null과 빈 배열을 구분한다.
     *
     * @param bytes 확인할 byte array
     * @return null 또는 크기가 0인 경우 true.<br>
     * 아닌 경우 false.
     */
    public static boolean isEmptyBytes(byte[] bytes) {
        return bytes == null || bytes.length == 0;
    }

    /**
     * source를 대상으로 find byte array와 같은 값이 있는 위치를 찾고,
     * 해당 부분만 교체(replacement byte array로)하고, 나머지 부분은 유지하여 새로운 옻형 반환한다.
     *
     * @param source      원본 byte array 값
     * @param find        바꿔질(교체되길 원하는) 값
     * @param replacement 새로운 값
     * @return 값이 교체된 새로운 배열을 반환한다.
     */
    public static byte[] replace(byte[] source, byte[] find, byte[] replacement) {
        if (isEmptyBytes(source) || isEmptyBytes(find) || isEmptyBytes(replacement)) {
            return new byte[0];
        }

        byte[] result = new byte[source.length + replacement.length - find.length];

        for (int idx = 0; idx < source.length; idx++) {
            int nextIdx = idx + find.length;
            if (source[idx] == find[0] && nextIdx <= source.length) {
                byte[] filter = Arrays.copyOfRange(source, idx, idx + find.length);
                if (Arrays.toString(find).equals(Arrays.toString(filter))) {
                    System.arraycopy(source, 0, result, 0, idx); // 찾은 값 이전 source 복제
                    System.arraycopy(replacement, 0, result, idx, replacement.length); // add replacement value
                    System.arraycopy(source, nextIdx, result, idx + replacement.length, source.length - nextIdx); // 찾은 값 이후 source 복제

                    Arrays.fill(filter, (byte) 0); // clear

                    return result;
                }
            }
        }

        return Arrays.copyOf(source, source.length);
    }

    public static byte[] toBytes(final GetChars fromBytes, final boolean isEscape) {
        char[] chars = new char[fromBytes.length()];
        fromBytes.getChars(0, fromBytes.length(), chars, 0);
        return toBytes(chars, isEscape);
    }

    public static byte[] toBytes(final char[] fromBytes, final boolean isEscape) {
        if (!isEscape) {
            return charArrayToBytes(fromBytes);
        }

        return charArrayToBytes(NXCharUtil.escape(fromBytes));
    }
}
