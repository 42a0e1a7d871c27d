package kr.co.callalin.mdev.android.push.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.callalin.core.util.NXJsonUtil;

import java.util.Map;

/**
 * Keeps the scheduled local pushes across restarts, one JSON record per notification id.
 */
public class GNPersistent {
    /**
     * This file holds only notification records, and getAll reads every key in it as one.
     */
    private static final String PREFERENCES = "toy_local_push";

    private GNPersistent() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static NPNotificationData get(Context context, String key) {
        String json = preferences(context).getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            // A record that fails to parse reads as null rather than throwing.
            return NXJsonUtil.fromObject(json, NPNotificationData.class);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores the record under its notification id, replacing an earlier one. */
    public static void safe(Context context, NPNotificationData data) {
        // The key is the id as text, e.g. id 7 is stored under "7". commit writes synchronously,
        // so the record is saved when this returns.
        preferences(context).edit().putString(String.valueOf(data.notificationID), NXJsonUtil.toJsonString(data)).commit();
    }

    public static SparseArray<NPNotificationData> getAll(Context context) {
        SparseArray<NPNotificationData> all = new SparseArray<>();
        for (Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            NPNotificationData data = get(context, entry.getKey());
            if (data != null) {
                // Keyed by the id inside the record; unparsable records are left out.
                all.put(data.notificationID, data);
            }
        }
        return all;
    }

    public static void deleteAll(Context context) {
        // Removes every stored record at once.
        preferences(context).edit().clear().commit();
    }
}
