/*
 * Runs one network-check round. A blocking operator call either forces the check or sets the
 * service's sample rate, then the account is initialised again on the UI thread. A background
 * thread then polls the log collector until it holds one NXLog_PingReport per configured host or
 * 30 seconds pass. The expected count comes from the npaccount.ping.hosts system property, which
 * the job extends with any hosts given, so the count covers every host the check is told to reach.
 */
package com.callalin.example;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import kr.co.callalin.npaccount.NPAccount;

/**
 * The network check at start (NXPToyPing, which NXPService runs when enterToy asks for it):
 * the service's operator turns it on, the game initialises again, and the check's reports reach
 * the log collector as NXLog_PingReport logs, one a host.
 */
final class JobsPing {
    private JobsPing() {
    }

    /**
     * input "force|rate[,host...]": the operator forces the check (enableForcePingLogging) or sets
     * the service's networkCheckSampleRate (percent); the hosts given are checked after those the
     * settings name (the stand-in server). Prints the initialise, then each report the collector got.
     */
    static void ping(ExampleGame game, NPAccount account, String input) {
        String server = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER);
        // Empty input means force. The limit 2 keeps every host after the first comma together, so
        // "50,a.com,b.com" gives rate 50 and hosts "a.com,b.com".
        String[] args = input.isEmpty() ? new String[]{"force"} : input.split(",", 2);
        if (args.length > 1) {
            // Appending keeps the hosts already configured ahead of the ones given here.
            System.setProperty("npaccount.ping.hosts", System.getProperty("npaccount.ping.hosts") + "," + args[1].trim());
        }
        // The number of reports to wait for: one per comma-separated entry, so each added host
        // raises it by one.
        int hosts = System.getProperty("npaccount.ping.hosts").split(",").length;
        new Thread(() -> {
            game.print("operator", "force".equals(args[0].trim())
                    ? ExampleUserProviders.http(server + "/ping/force", "{\"force\":true}")
                    : ExampleUserProviders.http(server + "/A/service", "{\"networkCheckSampleRate\":" + Float.parseFloat(args[0].trim()) + "}"));
            game.runOnUiThread(() -> account.initialize(game, init -> {
                game.print("init", init);
                new Thread(() -> {
                    JsonArray reports = new JsonArray();
                    // Polls every 200 ms. Each answer replaces reports with the collector's whole
                    // current list, so nothing is counted twice, and the loop stops once the list
                    // reaches hosts.
                    for (long end = System.currentTimeMillis() + 30_000; reports.size() < hosts && System.currentTimeMillis() < end; ) {
                        String got = ExampleUserProviders.http(server + "/standin/nxlog", "{\"type\":\"NXLog_PingReport\"}");
                        // The JSON is taken from after the first space of the collector's answer.
                        reports = JsonParser.parseString(got.substring(got.indexOf(' ') + 1)).getAsJsonObject().getAsJsonArray("NXLog_PingReport");
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // An interrupt ends the thread without calling done.
                            return;
                        }
                    }
                    // A final copy for the UI lambda, since reports is reassigned in the loop.
                    JsonArray got = reports;
                    game.runOnUiThread(() -> {
                        for (JsonElement report : got) {
                            game.print("NXLog_PingReport", report.toString());
                        }
                        game.done("reports", got.size() + " of " + hosts + " host(s)");
                    });
                }).start();
            }));
        }).start();
    }
}
