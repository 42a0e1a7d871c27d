/*
 * Holds a mail sender's npsn, name and characterId in final fields, built empty or from a JSON
 * object.
 */
package kr.co.callalin.npaccount.mailbox.result;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONObject;

public class NXToyMailSender {

    public final String npsn;
    public final String name;
    public final String characterId;

    /**
     * Empty strings rather than null let callers read any field without null checks.
     */
    public NXToyMailSender() {
        npsn = "";
        name = "";
        characterId = "";
    }

    /**
     * Each absent key becomes an empty string.
     */
    public NXToyMailSender(@NonNull JSONObject data) {

        npsn = data.optString("npsn");
        name = data.optString("name");
        characterId = data.optString("characterId");
    }

    @NonNull
    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
