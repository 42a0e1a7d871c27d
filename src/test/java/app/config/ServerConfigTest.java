/*
 * Tests that ServerConfig fetches and parses a game config. Each test posts a config for version
 * 12 to the example server. A new ServerConfig then loads version 12 and parses it, and the test
 * reads the public fields it fills. A config lacking keys leaves ready false.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.example.ExampleSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The game's server config, loaded from the config server the settings point at, then parsed. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {
    private static ServerConfig load(String config) throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // The config is posted to the server's /0/serverConfig path, and the version inside
            // the posted JSON, 12, is the one loadConfig asks for below.
            HttpURLConnection publish = (HttpURLConnection) new URL(setup.server.url() + "/0/serverConfig").openConnection();
            publish.setDoOutput(true);
            publish.getOutputStream().write(("{version:12,config:" + config + "}").getBytes(StandardCharsets.UTF_8));
            assertEquals(200, publish.getResponseCode());
            ServerConfig serverConfig = new ServerConfig();
            serverConfig.loadConfig(12);
            serverConfig.parseConfig();
            return serverConfig;
        }
    }

    @Test
    public void parsesTheConfigOfItsVersion() throws Exception {
        ServerConfig config = load("{Environment:'Live',EnvironmentEU:'LiveEU',EnvironmentUS:'LiveUS',OverridedIp:'10.1.0.7',"
                + "OverridedIpEU:'10.2.0.7',OverridedIpUS:'10.3.0.7',UseDebugMode:true}");
        assertTrue(config.ready);
        assertEquals("LiveEU", config.environmentEu);
        assertEquals("10.3.0.7", config.overridedIpUs);
        assertTrue(config.useDebugMode);
    }

    @Test
    public void aConfigMissingAKeyIsNotReady() throws Exception {
        // This config has only Environment and OverridedIp, without the EU, US and UseDebugMode
        // keys, so parsing leaves ready false.
        assertFalse(load("{Environment:'Live',OverridedIp:'10.1.0.7'}").ready);
    }
}
