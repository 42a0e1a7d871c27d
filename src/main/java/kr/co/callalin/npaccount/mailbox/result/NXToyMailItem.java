/*
 * Holds one mailbox item's icon, code, name and count in final fields, set either directly or from
 * a JSON object.
 */
package kr.co.callalin.npaccount.mailbox.result;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONObject;

public class NXToyMailItem {

    public final String icon;
    public final String code;
    public final String name;
    public final int count;

    public NXToyMailItem(String icon, String code, String name,int count) {
        this.icon = icon;
        this.code = code;
        this.name = name;
        this.count = count;
    }

    /**
     * Missing keys fall back to empty strings and a count of 0 rather than throwing, so a partial
     * payload still yields an item.
     */
    public NXToyMailItem(@NonNull JSONObject data) {

        icon = data.optString("icon");
        code = data.optString("code");
        name = data.optString("name");
        count = data.optInt("count");
    }

    @NonNull
    @Override
    public String toString() {
        // Delegates the text form to NXJsonUtil.toJsonString.
        return NXJsonUtil.toJsonString(this);
    }
}
