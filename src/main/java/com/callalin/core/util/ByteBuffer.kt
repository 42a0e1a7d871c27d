/*
 * Adds a ByteBuffer extension that decodes the remaining bytes as UTF-8 text.
 */
package com.callalin.core.util

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

fun ByteBuffer.convertToString(): String {
    // Decoding consumes the buffer, so calling this again returns an empty string.
    return StandardCharsets.UTF_8.decode(this).toString()
}
