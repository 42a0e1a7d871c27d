/*
 * Static helpers for the store layer: filtering nulls out of lists, Base64 string conversion,
 * emptiness checks, JSON parsing, mapping core error codes to store error codes, and two values
 * kept in the app's private shared preferences. Every preference helper goes through
 * getPreference, which needs the store's application context. Until that context exists, the
 * getters return null and the setter does nothing.
 */
package com.callalin.platform.store.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.store.NexonStore;
import com.callalin.platform.store.billing.Constants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class Utility {
    private static final String APP_SETTINGS_PREFS_STORE = "com.callalin.platform.store.internal.preferences.APP_SETTINGS";
    private static final String UUID_KEY = "com.callalin.platform.store.internal.uuid";
    private static final String ONESTORE_LICENSE_KEY = "com.callalin.platform.store.internal.ONESTORE_LICENSE";


    /**
     * Keeps the non-null arguments in their original order. With no arguments, or only nulls, it
     * returns an empty list, never null.
     */
    public static <T> List<T> asListNoNulls(T... t) {
        ArrayList<T> result = new ArrayList<T>();
        for (T i : t) {
            if (i != null) {
                result.add(i);
            }
        }
        return result;
    }

    public static String base64DecodeStr(String str) {
        if (str == null) {
            return null;
        }

        // Input bytes use the platform default charset, while the decoded bytes are read as UTF-8.
        // A malformed Base64 string makes Base64.decode throw IllegalArgumentException, and that
        // exception is not caught here.
        byte[] decoded = Base64.decode(str.getBytes(), Base64.DEFAULT);

        try {
            return new String(decoded, "utf-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String base64EncodeStr(String str) {
        if (str == null) {
            return null;
        }

        byte[] encoded = str.getBytes();
        // NO_WRAP keeps the output on one line with no line breaks or trailing newline.
        return Base64.encodeToString(encoded, Base64.NO_WRAP);
    }

    public static String getOneStoreLicenseKey() {
        SharedPreferences prefs = getPreference();
        if (prefs == null) {
            return null;
        }

        return prefs.getString(ONESTORE_LICENSE_KEY, null);
    }

    private static SharedPreferences getPreference() {
        Context context = NexonStore.getApplicationContext();
        if (context == null) {
            return null;
        }

        return context.getSharedPreferences(APP_SETTINGS_PREFS_STORE, Context.MODE_PRIVATE);
    }

    public static String getUUID() {
        SharedPreferences prefs = getPreference();
        if (prefs == null) {
            return null;
        }

        // Once an identifier is stored, every later call returns it. A new random one is generated
        // only when none has been saved yet.
        String uuid = prefs.getString(UUID_KEY, null);
        if (uuid != null) {
            return uuid;
        }

        synchronized (Utility.class) {
            uuid = UUID.randomUUID().toString();
            // commit writes synchronously, so the value is saved before the method returns.
            prefs.edit().putString(UUID_KEY, uuid).commit();
        }

        return uuid;
    }

    public static boolean isNotEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    public static <T> boolean isNullOrEmpty(Collection<T> c) {
        return c == null || c.size() == 0;
    }

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static void setOneStoreLicenseKey(String oneStoreLicenseKey) {
        SharedPreferences prefs = getPreference();
        if (prefs == null) {
            return;
        }

        prefs.edit().putString(ONESTORE_LICENSE_KEY, oneStoreLicenseKey).commit();
    }

    /**
     * Returns null instead of throwing when the string cannot be parsed, so callers must check for
     * null.
     */
    public static JSONObject toJSONObject(String jsonStr) {
        try {
            return new JSONObject(jsonStr);
        } catch (Exception e) {
            ToyLog.d("failed toJsonObject. exception: " + e.toString() );
        }
        return null;
    }

    /**
     * Folds three network codes into NetworkError and three parse codes into InternalParseError,
     * and returns any other code unchanged. For example, the NETWORK_TIMEOUT code comes back as
     * the NetworkError value, while an unrelated code of 5 comes back as 5.
     */
    public static int wrappingToyErrorToStoreErrorCode(int toyErrorCode) {
        int nStoreErrorCode = 0;
        if (toyErrorCode == NXToyErrorCode.NETWORK_UNAVAILABLE.getCode() ||
                toyErrorCode == NXToyErrorCode.NETWORK_TIMEOUT.getCode() ||
                toyErrorCode == NXToyErrorCode.NETWORK_CONNECTION_LOST.getCode()) {
            nStoreErrorCode = Constants.ErrorCode.NetworkError.getValue();
        } else if (toyErrorCode == NXToyErrorCode.PARSE_ERR1.getCode() ||
                toyErrorCode == NXToyErrorCode.PARSE_ERR2.getCode() ||
                toyErrorCode == NXToyErrorCode.PARSE_ERR3.getCode()) {
            nStoreErrorCode = Constants.ErrorCode.InternalParseError.getValue();
        } else {
            nStoreErrorCode = toyErrorCode;
        }

        return nStoreErrorCode;
    }
}
