/*
 * Drives enterToy twice through NPAccount.initialize and reads the NXLog_PingReport entries the
 * test server stored in its LOGS list. The hosts to measure come from the npaccount.ping.hosts
 * system property as a comma-separated host:port list, and the service's sample rate comes from
 * the server state entry "0.service".
 */
package kr.co.callalin.npaccount.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.example.ExampleSetup;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.RoutesAnalytics;
import standin.server.RoutesPing;

/**
 * The network check at start (the ping job): enterToy asks for it by the service's sample rate or
 * by the operator's forced check; NXPToyPing measures each host of the settings (the native
 * stand-in: timed TCP connects) and sends one NXLog_PingReport a host to the log collector.
 */
@RunWith(RobolectricTestRunner.class)
public class PingJobTest {

    @Test
    public void eachHostIsReportedOnceEnterToyAsksWhetherItAnswersOrNot() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            int closed;
            // Binding to port 0 gets a free port, and closing the socket right away leaves that
            // port with nothing listening, so connects to it are refused.
            try (ServerSocket socket = new ServerSocket(0)) {
                closed = socket.getLocalPort();
            }
            String server = setup.server.url().substring("http://".length());
            System.setProperty("npaccount.ping.hosts", server + ",127.0.0.1:" + closed);
            // With a sample rate of 100, this start runs the check, as the two reports awaited
            // next show.
            setup.server.state.put("0.service", JsonParser.parseString("{networkCheckSampleRate:100}"));
            setup.await(done -> setup.account().initialize(setup.game, done::accept));
            setup.waitFor(() -> reports(setup).size() == 2);

            JsonObject answered = reports(setup).stream().filter(r -> r.get("host").getAsString().equals(server)).findFirst().get();
            assertEquals(1, answered.get("all_succeeded").getAsInt());
            // A host that answers reports all_succeeded 1 and received 3, and its average round
            // trip is above zero microseconds.
            assertEquals(3, answered.get("received").getAsInt());
            assertTrue(answered.get("rtt_avg_us").getAsInt() > 0);
            assertTrue("the fields NXPToyPing removes", !answered.has("report_type") && !answered.has("project_id"));
            JsonObject refused = reports(setup).stream().filter(r -> r.get("host").getAsString().endsWith(":" + closed)).findFirst().get();
            assertEquals(0, refused.get("all_succeeded").getAsInt());
            assertEquals(0, refused.get("received").getAsInt());
            // The refused host still gets its own report, with 0 received and the connect error
            // text.
            assertEquals("Connection refused", refused.get("error").getAsString());

            // the operator's forced check runs where the service's rate does not
            setup.server.state.put("0.service", JsonParser.parseString("{networkCheckSampleRate:0}"));
            // The rate is 0, so only the forced flag can start this check; the two new reports
            // bring the total to 4, and the last one records a sample rate of 100.
            setup.server.state.put(RoutesPing.FORCE, true);
            setup.await(done -> setup.account().initialize(setup.game, done::accept));
            setup.waitFor(() -> reports(setup).size() == 4);
            assertEquals(100, reports(setup).get(3).get("sample_rate").getAsInt());
        }
    }

    @SuppressWarnings("unchecked")
    private static List<JsonObject> reports(ExampleSetup setup) {
        // Keeps only log lines whose "type" is NXLog_PingReport (a line without a type maps to
        // null and is dropped), and returns each line's nested report object in log order.
        return ((List<JsonObject>) setup.server.state.get(RoutesAnalytics.LOGS)).stream()
                .filter(line -> "NXLog_PingReport".equals(line.has("type") ? line.get("type").getAsString() : null))
                .map(line -> line.getAsJsonObject("NXLog_PingReport")).collect(Collectors.toList());
    }
}
