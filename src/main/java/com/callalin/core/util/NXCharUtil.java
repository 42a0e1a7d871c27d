package com.callalin.core.util;

import android.text.GetChars;

import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Helpers for secrets kept as char arrays rather than Strings, so that they can be zeroed after
 * use: copying them out of a text field, comparing, and escaping them for a JSON string literal.
 */
public class NXCharUtil {
    /**
     * Copies the text straight into a char array without making a String, so the caller can zero
     * the result with Arrays.fill after use.
     */
    public static char[] getChars(GetChars text) {
        char[] chars = new char[text.length()];
        text.getChars(0, text.length(), chars, 0);
        return chars;
    }

    public static boolean isNullOrEmpty(@Nullable char[] chars) {
        return chars == null || chars.length == 0;
    }

    public static boolean isNotEmpty(@Nullable char[] chars) {
        return !isNullOrEmpty(chars);
    }

    public static boolean equals(@Nullable char[] a, @Nullable char[] b) {
        // Null-safe: two nulls are equal, while null and any array are not. Otherwise the lengths
        // and every char must match.
        return Arrays.equals(a, b);
    }

    /** Decodes UTF-8 bytes to chars. */
    public static char[] toCharArray(byte[] bytes) {
        // Malformed UTF-8 turns into U+FFFD replacement chars rather than throwing, because
        // Charset.decode replaces bad input.
        CharBuffer buffer = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(bytes));
        char[] chars = new char[buffer.remaining()];
        buffer.get(chars);
        return chars;
    }

    /**
     * Escapes the chars for use inside a JSON string literal: quote, backslash, slash and control
     * characters.
     */
    public static char[] escape(char[] chars) {
        StringBuilder out = new StringBuilder(chars.length + 16);
        for (char c : chars) {
            switch (c) {
                case '"': out.append("\\\""); break;
                case '\\': out.append("\\\\"); break;
                // The slash is escaped as well; JSON allows "\/", and unescape turns it back into
                // "/".
                case '/': out.append("\\/"); break;
                case '\b': out.append("\\b"); break;
                case '\f': out.append("\\f"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\t': out.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        out.append(String.format("\\u%04x", (int) c));
                    } else {
                        out.append(c);
                    }
            }
        }
        char[] escaped = new char[out.length()];
        out.getChars(0, out.length(), escaped, 0);
        // Resets the builder's length once its chars have been copied out.
        out.setLength(0);
        return escaped;
    }

    /** Undoes escape: turns the JSON escape sequences back into their chars. */
    public static char[] unescape(char[] chars) {
        StringBuilder out = new StringBuilder(chars.length);
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            // A backslash that is the last char is kept as it is.
            if (c != '\\' || i + 1 >= chars.length) {
                out.append(c);
                continue;
            }
            char next = chars[++i];
            switch (next) {
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'n': out.append('\n'); break;
                case 'r': out.append('\r'); break;
                case 't': out.append('\t'); break;
                case 'u':
                    if (i + 4 < chars.length) {
                        out.append((char) Integer.parseInt(new String(chars, i + 1, 4), 16));
                        i += 4;
                    } else {
                        out.append('\\').append(next);
                    }
                    break;
                // Any other escaped char stands for itself, e.g. backslash-quote becomes a quote
                // and "\/" becomes "/".
                default: out.append(next);
            }
        }
        char[] unescaped = new char[out.length()];
        out.getChars(0, out.length(), unescaped, 0);
        return unescaped;
    }
}
