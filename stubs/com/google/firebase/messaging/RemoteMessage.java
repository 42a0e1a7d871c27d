/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), which
 * Maven does not serve: a received message's id and its data pairs, read from the delivery intent's
 * extras or put together with the Builder.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    static final String KEY_MESSAGE_ID = "google.message_id";

    private final String messageId;
    private final Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        Map<String, String> values = new HashMap<>();
        String id = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (KEY_MESSAGE_ID.equals(key)) {
                    id = value == null ? null : value.toString();
                } else if (value instanceof String) {
                    // Every other String extra counts as data here; FCM leaves its own reserved
                    // keys out.
                    values.put(key, (String) value);
                }
            }
        }
        this.messageId = id;
        this.data = Collections.unmodifiableMap(values);
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Bundle extras = new Bundle();

        public Builder(String to) {
            extras.putString("google.to", to);
        }

        public Builder setMessageId(String messageId) {
            extras.putString(KEY_MESSAGE_ID, messageId);
            return this;
        }

        public Builder addData(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        public RemoteMessage build() {
            Bundle copy = new Bundle(extras);
            copy.remove("google.to");
            return new RemoteMessage(copy);
        }
    }
}
