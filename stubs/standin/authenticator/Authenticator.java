/*
 * Stand-in for the authenticator app the player keeps on a phone (Google Authenticator): the
 * time-based one-time code (RFC 6238, HMAC-SHA1, 30-second steps, 6 digits) of the key the service
 * shared with it. The stand-in server's OTP page checks the codes typed there against it.
 */
package standin.authenticator;

import java.nio.ByteBuffer;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Authenticator {
    private Authenticator() {
    }

    /** The code the app shows at the time (milliseconds since 1970) for the key. */
    public static String code(byte[] key, long timeMillis) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(timeMillis / 1000 / 30).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = (ByteBuffer.wrap(hash, offset, 4).getInt()) & 0x7fffffff;
            return String.format(Locale.US, "%06d", binary % 1_000_000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
