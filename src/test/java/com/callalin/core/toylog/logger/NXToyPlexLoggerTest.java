/*
 * Tests that the toy log's error entries reach the telemetry collector. A guest logs in and then
 * logs out, and the failed logout writes an error entry. The test waits until the server holds
 * posted entries under 0.toylog. It checks the first entry's message, log type and service id. It
 * also checks that every posted entry is INFO or ERROR, so debug entries were held back.
 */
package com.callalin.core.toylog.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.example.ExampleSetup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccount;

/** The toy log's entries posted to the telemetry collector the settings point at. */
@RunWith(RobolectricTestRunner.class)
public class NXToyPlexLoggerTest {
    @Test
    public void postsAnErrorAtOnceAndKeepsDebugEntriesBack() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
            setup.await(done -> setup.account().logout(setup.game, done::accept)); // the Kakao logout fails: an error entry
            // Posting happens in the background, so the test polls the server state until entries
            // arrive.
            setup.waitFor(() -> setup.server.state.get("0.toylog") != null);

            JsonArray posted = (JsonArray) setup.server.state.get("0.toylog");
            JsonObject entry = posted.get(0).getAsJsonObject();
            assertTrue(entry.get("message").getAsString().startsWith("Kakao logout is failed"));
            assertEquals("toy.sdk.aos-error", entry.get("log_type").getAsString());
            assertEquals("1234", entry.get("serviceID").getAsString());
            posted.forEach(e -> assertTrue(e.getAsJsonObject().get("logLevel").getAsString().matches("INFO|ERROR")));
        }
    }
}
