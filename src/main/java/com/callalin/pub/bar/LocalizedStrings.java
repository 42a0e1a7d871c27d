package com.callalin.pub.bar;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The patcher's texts in the configured language, as the SDK config sent them ("strings" holds one
 * object of key and text per language). A key the config did not send falls back to the given
 * default text.
 */
class LocalizedStrings {
    private static final String PREFERENCES = "nxpub_localized_strings";

    private LocalizedStrings() {
    }

    static String get(Context context, String key, String defaultText) {
        if (context == null) {
            return defaultText;
        }
        return AppUtils.getPreferences(context, PREFERENCES).getString(key, defaultText);
    }

    /** Keeps the texts of the language from the SDK config, replacing the ones kept before. */
    static void save(Context context, JSONObject json, String language) {
        if (context == null || json == null || language == null) {
            return;
        }
        JSONObject strings = json.optJSONObject("strings");
        JSONObject texts = strings == null ? null : strings.optJSONObject(language);
        SharedPreferences.Editor editor = AppUtils.getPreferences(context, PREFERENCES).edit();
        // Cleared first so no texts from an earlier language or removed keys remain. With no texts
        // for the language, every key falls back to its default text.
        editor.clear();
        if (texts != null) {
            Iterator<String> keys = texts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns a non-string value into its string form.
                editor.putString(key, texts.optString(key));
            }
        }
        // apply writes in the background, but reads in this process see the new values at once.
        editor.apply();
    }

    /**
     * Puts the text of key in the language into the editor; the value in json is an object of
     * language and text. Without a text for the language the key is removed.
     */
    static void putFromJson(SharedPreferences.Editor editor, JSONObject json, String key, String language) throws JSONException {
        JSONObject texts = json.optJSONObject(key);
        // has() is checked first so a missing language removes the key instead of throwing.
        if (texts != null && texts.has(language)) {
            editor.putString(key, texts.getString(language));
        } else {
            // After removal, get returns the default text for this key.
            editor.remove(key);
        }
    }
}
