/*
 * Parses one mail object in the constructor into final fields, so a missing or mistyped value
 * never throws. Strings fall back to the empty string and times to 0, as org.json's opt getters
 * do. A missing sender or receiver object becomes an instance built by the no-argument
 * constructor.
 */
package kr.co.callalin.npaccount.mailbox.result;

import androidx.annotation.NonNull;

import com.callalin.core.util.NXJsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One mail of a mailbox page, read from the server's JSON.
 */
public class NXToyMail {

    public final String mailId;
    public final String title;
    public final String content;
    public final NXToyMailSender sender;
    public final NXToyMailUser receiver;
    public final List<NXToyMailItem> items;
    public final long createdAt;
    public final long expiredAt;

    public NXToyMail(@NonNull JSONObject data) {
        mailId = data.optString("mailId");
        title = data.optString("title");
        content = data.optString("content");

        JSONObject senderJson = data.optJSONObject("sender");
        sender = senderJson == null ? new NXToyMailSender() : new NXToyMailSender(senderJson);
        JSONObject receiverJson = data.optJSONObject("receiver");
        receiver = receiverJson == null ? new NXToyMailUser() : new NXToyMailUser(receiverJson);

        items = new ArrayList<>();
        JSONArray itemArray = data.optJSONArray("items");
        if (itemArray != null) {
            for (int i = 0; i < itemArray.length(); i++) {
                // Entries that are not JSON objects are skipped, so an items array of an object, a
                // string and an object yields two items.
                JSONObject item = itemArray.optJSONObject(i);
                if (item != null) {
                    items.add(new NXToyMailItem(item));
                }
            }
        }

        createdAt = data.optLong("createdAt");
        expiredAt = data.optLong("expiredAt");
    }

    @NonNull
    @Override
    public String toString() {
        return NXJsonUtil.toJsonString(this);
    }
}
