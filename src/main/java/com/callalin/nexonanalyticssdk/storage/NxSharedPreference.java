/*
 * Reads and writes string and boolean values in one private SharedPreferences file. A null Context
 * makes every read return the caller's default and every write do nothing. Writes use commit, so
 * each one is saved before the method returns.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class NxSharedPreference {
    public static final String IS_NOT_EXIST = "isNotExist";
    public static final String NX_PREFERENCE_NAME = "NxAnalyticsPreference";

    public String getDataInNxPreference(Context context, String key, String defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(NX_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public String getUuidInNxPreference(Context context) {
        // Reads the "mid" entry and returns IS_NOT_EXIST when none has been stored. Callers can
        // test for that constant to detect a first run.
        return getDataInNxPreference(context, "mid", IS_NOT_EXIST);
    }

    public void setDataInNxPreference(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(NX_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread; its success flag is discarded.
        editor.commit();
    }

    /**
     * Returns a boxed Boolean that is never null, because both paths produce a primitive value.
     */
    public Boolean getDataInNxPreference(Context context, String key, boolean defaultValue) {
        if (context == null) {
            return defaultValue;
        }
        SharedPreferences preferences = context.getSharedPreferences(NX_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    public void setDataInNxPreference(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(NX_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
