/*
 * Collects the two values a report needs: the transport type and a non-loopback IPv4 address. The
 * type is read at construction and again in checkIpAddress, which also rescans the network
 * interfaces and then calls the handler on the same thread. toJson copies whatever the last lookup
 * left.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network snapshot for the reports: the transport in use and the device's IP address, looked up
 * again on each checkIpAddress.
 */
class NetworkInfo {
    private String type = "none";
    private String ip = "";

    NetworkInfo(Context context) {
        readType(context);
    }

    private void readType(Context context) {
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
        if (caps == null) {
            type = "none";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            type = "wifi";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            type = "cellular";
        } else {
            type = "other";
        }
    }

    void checkIpAddress(Context context, NXReport.ICheckIPAddressHandler handler) {
        readType(context);
        // Reset first so that a failed or empty scan reports "" instead of an earlier address.
        ip = "";
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // When several addresses qualify, the last one enumerated overwrites the
                    // others.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        ip = address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // A failed scan is only logged; the handler below is still called.
            Logger.debug("ip lookup failed: " + e);
        }
        handler.onResult();
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("ip", ip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
