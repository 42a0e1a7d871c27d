/*
 * Classifies an NXPReadyState by whether a connect or a disconnect is allowed, and parses JSON
 * text leniently. CONNECTED and CONNECTING count as connected, so isConnected always agrees with
 * canDisconnectable, and each negated helper inverts one of these checks.
 */
package kr.co.callalin.mdev.network.session.internal;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public class NXPSessionUtil {

    public static boolean canConnectable(NXPReadyState state) {
        return state == NXPReadyState.NOT_YET_CONNECTED || state == NXPReadyState.DISCONNECTED;
    }

    public static boolean canDisconnectable(NXPReadyState state) {
        return state == NXPReadyState.CONNECTED || state == NXPReadyState.CONNECTING;
    }

    public static boolean isConnected(NXPReadyState state) {
        return canDisconnectable(state);
    }

    public static boolean canNotConnectable(NXPReadyState state) {
        return !canConnectable(state);
    }

    public static boolean canNotDisconnectable(NXPReadyState state) {
        return !canDisconnectable(state);
    }

    public static boolean isNotConnected(NXPReadyState state) {
        return !isConnected(state);
    }

    /**
     * Any exception while parsing is printed and turned into a null return, so callers must
     * null-check the result instead of catching.
     */
    public static JSONObject stringToJsonObject(@Nullable String message) {
        try {
            return new JSONObject(message);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
