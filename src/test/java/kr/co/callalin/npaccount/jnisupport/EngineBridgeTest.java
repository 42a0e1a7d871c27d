/*
 * Checks that the JNI bridges write 64-bit numbers as quoted text and keep null fields in the JSON
 * they hand on.
 */
package kr.co.callalin.npaccount.jnisupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** What the JNI bridges hand on: 64-bit numbers as text, null fields kept. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgeTest {

    @Test
    public void longIdsReachNativeCodeAsText() {
        NXPListenerJNISupport bridge = new NXPListenerJNISupport(0L, 1);
        // 9007199254740993 is 2^53 + 1, which a double cannot hold exactly, so the number after
        // the given key is wrapped in quotes; a negative number is wrapped too, and a value
        // already quoted is left as it is.
        assertEquals("{\"npSN\":\"9007199254740993\",\"a\":1}", bridge.replaceNumberToString("{\"npSN\":9007199254740993,\"a\":1}", "\"npSN\":"));
        assertEquals("{\"rank\":\"-5\"}", bridge.replaceNumberToString("{\"rank\":-5}", "\"rank\":"));
        assertEquals("{\"npSN\":\"12\"}", bridge.replaceNumberToString("{\"npSN\":\"12\"}", "\"npSN\":"));

        Map<String, Object> result = new HashMap<>();
        result.put("npsn", 9007199254740993L);
        result.put("name", null);
        // The shared Gson writes a Long as a string and keeps null fields, which Gson leaves out
        // by default.
        String json = NXPToyResultListenerJNISupport.sharedDefaultGson().toJson(result);
        assertTrue(json, json.contains("\"npsn\":\"9007199254740993\""));
        assertTrue(json, json.contains("\"name\":null"));
    }
}
