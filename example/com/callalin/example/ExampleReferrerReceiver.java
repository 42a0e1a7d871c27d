package com.callalin.example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The game's own install referrer receiver, named in the meta-data of the manifest's
 * NXPInstallReferrerReceiver, which hands the broadcast on to it: prints what it got.
 */
public class ExampleReferrerReceiver extends BroadcastReceiver {
    /** The last broadcast handed on to it. */
    public static volatile Intent received;

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> campaign = new LinkedHashMap<>();
        String referrer = intent.getStringExtra("referrer");
        // The whole referrer is decoded before splitting, so an encoded & or = inside a value
        // splits it too. A missing referrer yields a single entry with an empty key.
        for (String pair : URLDecoder.decode(referrer == null ? "" : referrer, StandardCharsets.UTF_8).split("&")) {
            // Limit 2 keeps further '=' in the value. A pair without '=' maps to an empty value,
            // and a repeated key keeps its first position but takes the last value.
            String[] kv = pair.split("=", 2);
            campaign.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        System.out.println("referrer receiver: via " + intent.getComponent().getClassName() + ", " + campaign);
        // Set only after printing. The field is volatile so a thread polling it sees the intent.
        received = intent;
    }
}
