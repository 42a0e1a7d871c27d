/*
 * Tests NXCrypto and the encryption a NXToyBoltRequest applies to its body and npparams header.
 * The first test builds a request per crypto type and decrypts both parts with NXCrypto under the
 * same type and npsn. The second checks that NONE leaves bytes unchanged and that COMMON and NPSN
 * hide the text. It also checks that NPSN output depends on the npsn.
 */
package com.callalin.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** A Bolt request's body and npparams header, encrypted per crypto type and read back through NXCrypto. */
@RunWith(RobolectricTestRunner.class)
public class NXCryptoRequestTest {
    private static final long NPSN = 1234567890123L;

    private static NXToyBoltRequest request(NXToyCryptoType type, long npsn) {
        // The credential's first value becomes the npsn header, which is asserted right after
        // construction.
        NXToyBoltRequest request = new NXToyBoltRequest(new NXPAuthRequestCredential(String.valueOf(npsn), "token-1"), type, type) {
            {
                Map<String, Object> body = new HashMap<>();
                body.put("mcc", 450);
                // A non-ASCII name checks that text survives UTF-8 encoding through encryption and
                // back.
                body.put("name", "käse");
                setMessageBody(body);
            }
        };
        assertEquals(String.valueOf(npsn), request.getMessageHeader().get("npsn"));
        return request;
    }

    private static JsonObject read(byte[] bytes, NXToyCryptoType type, long npsn) {
        byte[] plain = new NXCrypto().decrypt(bytes, type, npsn);
        return JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void bodyAndNpparamsReadBackUnderEachCryptoType() {
        for (NXToyCryptoType type : new NXToyCryptoType[]{NXToyCryptoType.NPSN, NXToyCryptoType.COMMON, NXToyCryptoType.NONE}) {
            NXToyBoltRequest request = request(type, NPSN);
            JsonObject body = read(request.getMessageBody(), type, NPSN);
            assertEquals(type + " body", 450, body.get("mcc").getAsInt());
            assertEquals(type + " body", "käse", body.get("name").getAsString());

            // The npparams header is hex text, so it is turned back into bytes before decryption.
            // It also carries the svcID, here 1234.
            JsonObject npparams = read(NXByteUtil.HexStringToBytes(request.getMessageHeader().get("npparams")), type, NPSN);
            assertEquals(type + " npparams", "token-1", npparams.get("npToken").getAsString());
            assertEquals(type + " npparams", "1234", npparams.get("svcID").getAsString());
        }
    }

    @Test
    public void encryptedTypesHideTheBodyAndNpsnKeysDiffer() {
        byte[] plain = "{\"mcc\":450}".getBytes(StandardCharsets.UTF_8);
        NXCrypto crypto = new NXCrypto();
        assertArrayEquals(plain, crypto.encrypt(plain, NXToyCryptoType.NONE, NPSN));
        // ISO-8859-1 maps each byte to one character, so a plain mcc anywhere in the output would
        // appear in the string.
        assertFalse(new String(crypto.encrypt(plain, NXToyCryptoType.COMMON, NPSN), StandardCharsets.ISO_8859_1).contains("mcc"));

        byte[] sealed = crypto.encrypt(plain, NXToyCryptoType.NPSN, NPSN);
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("mcc"));
        assertNotEquals("each npsn has its own key", new String(sealed, StandardCharsets.ISO_8859_1),
                new String(crypto.encrypt(plain, NXToyCryptoType.NPSN, NPSN + 1), StandardCharsets.ISO_8859_1));
        // Decrypting with npsn + 1 may give null or other bytes; either way it must not give back
        // the original JSON.
        byte[] wrongKey = crypto.decrypt(sealed, NXToyCryptoType.NPSN, NPSN + 1);
        assertFalse("another npsn can't read it", wrongKey != null && new String(wrongKey, StandardCharsets.UTF_8).equals("{\"mcc\":450}"));
    }
}
