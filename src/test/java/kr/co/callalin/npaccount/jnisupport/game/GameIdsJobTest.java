/*
 * Sets the four game ids through NPGameJNISupport's static setters and makes one account request.
 * It then reads the ids the example server recorded under "D.gameIds" and compares them with the
 * JSON it expects. After that it clears only the character id, makes another request and checks
 * what goes out in its place.
 */
package kr.co.callalin.npaccount.jnisupport.game;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game's ids as the engine sets them go with the game's next call to a server; a cleared one goes empty. */
@RunWith(RobolectricTestRunner.class)
public class GameIdsJobTest {

    @Test
    public void theNextCallCarriesTheIdsTheEngineSet() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPGameJNISupport.setWorldID("world-7");
            NPGameJNISupport.setCharacterID("hero-3");
            NPGameJNISupport.setChannelID("ch-2");
            NPGameJNISupport.setNXCMDServerID("cmd-9");
            // getTermsList only serves as a request that reaches the server; its result is awaited
            // but never checked.
            setup.<NXToyResult>await(done -> setup.account().getTermsList(done::accept));
            JsonObject got = (JsonObject) setup.server.state.get("D.gameIds");
            // Each setter maps to one key: world id to world_id, character id to gcid, channel id
            // to channel_id and the NXCMD server id to gsid.
            assertEquals("{\"world_id\":\"world-7\",\"gcid\":\"hero-3\",\"channel_id\":\"ch-2\",\"gsid\":\"cmd-9\"}", got.toString());

            NPGameJNISupport.setCharacterID(null);
            setup.<NXToyResult>await(done -> setup.account().getTermsList(done::accept));
            // Only gcid is checked here; a null character id is sent as an empty string, not left
            // out.
            assertEquals("", ((JsonObject) setup.server.state.get("D.gameIds")).get("gcid").getAsString());
        }
    }
}
