/*
 * Holds a mail user's npsn and characterId in final fields, built empty or from JSON.
 */
package kr.co.callalin.npaccount.mailbox.result;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONObject;

public class NXToyMailUser {

    public final String npsn;
    public final String characterId;

    /**
     * Uses empty strings, not null, when no data exists.
     */
    public NXToyMailUser() {
        npsn = "";
        characterId = "";
    }

    /**
     * Absent keys become empty strings instead of errors.
     */
    public NXToyMailUser(@NonNull JSONObject data) {

        npsn = data.optString("npsn");
        characterId = data.optString("characterId");
    }

    @NonNull
    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
