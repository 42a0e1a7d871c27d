/*
 * Runs the start-up jobs as the host, the engine and the game would call them, printing each
 * answer and ending with game.done. installReferrer sends the referrer broadcast explicitly to
 * every receiver the package declares and waits for ExampleReferrerReceiver to record it.
 * serverConfig publishes a versioned config for the operator, then has ServerConfig load and parse
 * that version and prints its fields. toyLog signs in as a guest and out, then polls the telemetry
 * collector through posted, which JobsStore also uses.
 */
package com.callalin.example;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.ServerConfig;
import kr.co.callalin.npaccount.NPAccount;

/**
 * The start jobs in the example game, as the host, the engine and the game call them: the install
 * referrer broadcast, the game's server config, the toy log's telemetry.
 */
final class JobsStart {
    /**
     * The class is never instantiated; its jobs are static.
     */
    private JobsStart() {
    }

    /** input: the referrer the store sends with the install, e.g. "utm_source=google&utm_campaign=spring". */
    static void installReferrer(ExampleGame game, String input) {
        // the host (the store, through the system) sends the broadcast to the game's receivers; the
        // system hands each manifest receiver the intent with its own component set
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(game.getPackageName()).putExtra("referrer", input);
        // The received field is cleared first, so the wait below ends on this delivery and not on
        // an earlier one.
        List<String> receivers = new ArrayList<>();
        ExampleReferrerReceiver.received = null;
        for (ResolveInfo info : game.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            receivers.add(info.activityInfo.name);
            // Each receiver gets its own copy of the intent with its component set, the way the
            // system hands a manifest receiver its intent.
            game.sendBroadcast(new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name)));
        }
        game.print("host delivers to", receivers);
        ExampleScreens.when(game, () -> ExampleReferrerReceiver.received != null, game::done);
    }

    /** input: version,key=value,... the config file the operator publishes for the version; the engine then loads and parses it. */
    static void serverConfig(ExampleGame game, String input) {
        String[] parts = input.split(",");
        JsonObject config = new JsonObject();
        // Field 0 is the version, and each later field is key=value; "true" and "false" become
        // JSON booleans and anything else a string, so "3,useDebugMode=true,environment=qa"
        // publishes {"version":3,"config":{"useDebugMode":true,"environment":"qa"}}.
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].split("=", 2);
            if ("true".equals(kv[1]) || "false".equals(kv[1])) config.addProperty(kv[0], Boolean.parseBoolean(kv[1]));
            else config.addProperty(kv[0], kv[1]);
        }
        JsonObject publish = new JsonObject();
        publish.addProperty("version", Integer.parseInt(parts[0].trim()));
        publish.add("config", config);
        game.print("operator", ExampleUserProviders.http(game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/0/serverConfig", publish.toString()));
        // the engine
        ServerConfig serverConfig = new ServerConfig();
        // The engine loads the same version that was just published and parses it only after
        // loading.
        serverConfig.loadConfig(Integer.parseInt(parts[0].trim()));
        serverConfig.parseConfig();
        // A LinkedHashMap prints the parsed fields in the order they are listed.
        Map<String, Object> parsed = new LinkedHashMap<>();
        parsed.put("ready", serverConfig.ready);
        parsed.put("environment", serverConfig.environment);
        parsed.put("overridedIp", serverConfig.overridedIp);
        parsed.put("environmentEu", serverConfig.environmentEu);
        parsed.put("overridedIpEu", serverConfig.overridedIpEu);
        parsed.put("environmentUs", serverConfig.environmentUs);
        parsed.put("overridedIpUs", serverConfig.overridedIpUs);
        parsed.put("useDebugMode", serverConfig.useDebugMode);
        game.done("parseConfig", parsed);
    }

    /** input: none; signs in as a guest and out (the Kakao logout error goes to the toy log), then reads what the telemetry collector got. */
    static void toyLog(ExampleGame game, NPAccount account) {
        account.loginWithType(game, NPAccount.LoginTypeGuest, r -> {
            game.print("guest", r);
            account.logout(game, result -> {
                game.print("logout", result);
                // The collector is polled after the logout callback until it holds at least one
                // entry.
                ExampleScreens.when(game, () -> !posted(game).isEmpty(), () -> game.done("toylog posted", posted(game)));
            });
        });
    }

    /** The toy log entries the stand-in's telemetry collector got so far. */
    static List<Map<String, String>> posted(ExampleGame game) {
        String collector = game.getIntent().getStringExtra(ExampleGame.EXTRA_SERVER) + "/toylog";
        List<Map<String, String>> posted = new ArrayList<>();
        // The first four characters of the collector's reply are dropped before the JSON is
        // parsed, and each entry of its "logs" array is read.
        JsonParser.parseString(ExampleUserProviders.http(collector, null).substring(4)).getAsJsonObject().getAsJsonArray("logs").forEach(e -> {
            Map<String, String> entry = new LinkedHashMap<>();
            // Every entry is reduced to these seven keys; a key the entry lacks is stored as null,
            // so all maps have the same shape.
            for (String key : new String[]{"logLevel", "log_type", "message", "className", "methodName", "serviceID", "npsn"}) {
                entry.put(key, e.getAsJsonObject().has(key) ? e.getAsJsonObject().get(key).getAsString() : null);
            }
            posted.add(entry);
        });
        return posted;
    }
}
