/*
 * Stand-in for the Store server paths: store enter, stamp issue, purchase verify and
 * finish, restore, stamp status, item check and the subscription issue, link and list. Stamps and
 * subscription links live in the server's shared state under "store.*", built only from what the
 * requests send. Store requests go in plain JSON both ways (NXToyCryptoType.NONE).
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class RoutesStore {
    /** Setting read by enter: "true" makes the server deliver the items (delivery v2). */
    static final String DELIVERY_V2 = "store.delivery_v2";
    /** Setting read by the item check: the item codes that may not be bought (a Set of String). */
    static final String UNPURCHASABLE_ITEMS = "store.unpurchasable_items";

    static final int STATUS_ISSUED = 10;
    static final int STATUS_VERIFIED = 40;
    static final int STATUS_FINISHED = 50;

    private RoutesStore() {
    }

    static void register(StandInServer s) {
        NXToyCryptoType plain = NXToyCryptoType.NONE;

        s.on("/sdk/v1/enter", plain, plain, call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("client_id", text(call.body, "client_id"));
            answer.addProperty("market_type", text(call.body, "market_type"));
            answer.addProperty("delivery_v2", "true".equals(String.valueOf(s.state.get(DELIVERY_V2))));
            return answer;
        });

        s.on("/sdk/v1/issue", plain, plain, call -> issue(s, call.body, false));
        s.on("/sdk/v1/subscription/issue", plain, plain, call -> issue(s, call.body, true));

        s.on("/sdk/v1/purchase", plain, plain, call -> {
            JsonObject stamp = stamps(s).get(text(call.body, "stamp_id"));
            if (stamp == null) {
                return fail(24706, "Cannot find stamp id.");
            }
            JsonObject purchase = purchaseData(text(call.body, "purchase_data"));
            if (purchase == null || !text(stamp, "product_id").equals(text(purchase, "product_id"))) {
                return fail(29009, "Invalid purchase data.");
            }
            String orderId = text(purchase, "order_id");
            for (JsonObject other : stamps(s).values()) {
                if (other != stamp && orderId.equals(text(other, "order_id"))) {
                    return fail(29015, "Already used receipt.");
                }
            }
            stamp.addProperty("order_id", orderId);
            stamp.addProperty("stamp_token", "stoken." + hash(text(stamp, "stamp_id") + orderId).substring(0, 24));
            stamp.addProperty("tx_status", STATUS_VERIFIED);

            JsonObject answer = new JsonObject();
            answer.addProperty("stamp_id", text(stamp, "stamp_id"));
            answer.addProperty("stamp_token", text(stamp, "stamp_token"));
            return answer;
        });

        s.on("/sdk/v1/finish", plain, plain, call -> {
            String token = text(call.body, "stamp_token");
            for (JsonObject stamp : stamps(s).values()) {
                if (token.equals(text(stamp, "stamp_token"))) {
                    if (stamp.get("tx_status").getAsInt() == STATUS_FINISHED) {
                        return fail(29049, "Already finished uuid.");
                    }
                    stamp.addProperty("tx_status", STATUS_FINISHED);
                    return new JsonObject();
                }
            }
            return fail(24706, "Cannot find stamp id.");
        });

        s.on("/sdk/v1/restore", plain, plain, call -> {
            String userId = text(call.body, "user_id");
            JsonArray restoreStamps = new JsonArray();
            for (JsonObject stamp : stamps(s).values()) {
                if (!userId.equals(text(stamp, "user_id")) || stamp.get("tx_status").getAsInt() != STATUS_VERIFIED
                        || stamp.has("subscription")) {
                    continue;
                }
                JsonObject restoreStamp = new JsonObject();
                for (String key : new String[]{"stamp_id", "stamp_token", "service_payload", "stamp_payload"}) {
                    restoreStamp.addProperty(key, text(stamp, key));
                }
                restoreStamp.addProperty("quantity", stamp.get("quantity").getAsInt());
                restoreStamp.addProperty("tx_status", stamp.get("tx_status").getAsInt());
                JsonArray productIds = new JsonArray();
                productIds.add(text(stamp, "product_id"));
                restoreStamp.add("product_ids", productIds);
                restoreStamps.add(restoreStamp);
            }
            JsonObject answer = new JsonObject();
            answer.add("restore_stamps", restoreStamps);
            return answer;
        });

        s.on("/sdk/v1/stamp/status", plain, plain, call -> {
            JsonObject stamp = stamps(s).get(text(call.body, "stamp_id"));
            if (stamp == null) {
                return fail(24706, "Cannot find stamp id.");
            }
            // Under delivery v2 the server gives the item itself once the receipt is verified.
            if ("true".equals(String.valueOf(s.state.get(DELIVERY_V2))) && stamp.get("tx_status").getAsInt() == STATUS_VERIFIED) {
                stamp.addProperty("tx_status", STATUS_FINISHED);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("stamp_id", text(stamp, "stamp_id"));
            answer.addProperty("tx_status", stamp.get("tx_status").getAsInt());
            return answer;
        });

        s.on("/sdk/v1/item/purchasable", plain, plain, call -> {
            Object blocked = s.state.get(UNPURCHASABLE_ITEMS);
            JsonObject answer = new JsonObject();
            answer.addProperty("is_purchasable", !(blocked instanceof Set && ((Set<?>) blocked).contains(text(call.body, "item_code"))));
            return answer;
        });

        s.on("/sdk/v1/subscription/link", plain, plain, call -> {
            JsonObject subscription = stamps(s).get(text(call.body, "subscription_id"));
            JsonObject purchase = purchaseData(text(call.body, "purchase_data"));
            if (subscription == null || !subscription.has("subscription")) {
                return fail(29023, "Invalid subscription id.");
            }
            if (purchase == null || !text(subscription, "product_id").equals(text(purchase, "product_id"))) {
                return fail(29024, "Invalid subscription receipt.");
            }
            JsonObject receipt = JsonParser.parseString(text(purchase, "receipt")).getAsJsonObject();
            String orderId = text(receipt, "orderId");
            int renewal = orderId.indexOf("..");
            String originalId = renewal < 0 ? orderId : orderId.substring(0, renewal);
            subscription.addProperty("subscription_key", "gps:" + text(receipt, "packageName") + ":" + originalId);
            subscription.addProperty("tx_status", STATUS_VERIFIED);

            JsonObject answer = new JsonObject();
            answer.addProperty("user_id", text(subscription, "user_id"));
            answer.addProperty("subscription_id", text(subscription, "stamp_id"));
            return answer;
        });

        s.on("/sdk/v1/subscription/list", plain, plain, call -> {
            String userId = text(call.body, "user_id");
            JsonArray subscriptions = new JsonArray();
            for (JsonObject stamp : stamps(s).values()) {
                if (userId.equals(text(stamp, "user_id")) && stamp.has("subscription_key")) {
                    JsonObject subscription = new JsonObject();
                    subscription.addProperty("subscription_key", text(stamp, "subscription_key"));
                    subscription.addProperty("user_id", userId);
                    subscriptions.add(subscription);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("subscriptions", subscriptions);
            return answer;
        });
    }

    /** Issues a stamp (or subscription) for the user and product the request names. */
    private static JsonObject issue(StandInServer s, JsonObject body, boolean subscription) {
        String userId = text(body, "user_id");
        String productId = text(body, "product_id");
        if (userId.isEmpty() || productId.isEmpty()) {
            return fail(28001, "Invalid parameter.");
        }
        String stampId = (subscription ? "subs." : "stamp.") + counter(s).incrementAndGet();
        JsonObject stamp = new JsonObject();
        stamp.addProperty("stamp_id", stampId);
        stamp.addProperty("user_id", userId);
        stamp.addProperty("product_id", productId);
        stamp.addProperty("issue_type", text(body, "issue_type"));
        stamp.addProperty("quantity", body.has("quantity") ? Integer.parseInt(text(body, "quantity")) : 1);
        stamp.addProperty("service_payload", text(body, "service_payload"));
        stamp.addProperty("stamp_payload", text(body, subscription ? "subscription_payload" : "stamp_payload"));
        stamp.addProperty("tx_status", STATUS_ISSUED);
        if (subscription) {
            stamp.addProperty("subscription", true);
        }
        stamps(s).put(stampId, stamp);

        JsonObject payload = new JsonObject();
        payload.addProperty(subscription ? "subscription_id" : "stamp_id", stampId);
        JsonObject answer = new JsonObject();
        answer.addProperty(subscription ? "subscription_id" : "stamp_id", stampId);
        answer.addProperty("enc_user_id", hash(userId).toUpperCase());
        answer.addProperty("payload", Base64.getEncoder().encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8)));
        return answer;
    }

    @SuppressWarnings("unchecked")
    static Map<String, JsonObject> stamps(StandInServer s) {
        return (Map<String, JsonObject>) s.state.computeIfAbsent("store.stamps", k -> new ConcurrentHashMap<String, JsonObject>());
    }

    private static AtomicInteger counter(StandInServer s) {
        return (AtomicInteger) s.state.computeIfAbsent("store.counter", k -> new AtomicInteger(1000));
    }

    /** The base64 JSON of the vendor purchase (order, product, payload, receipt), or null. */
    private static JsonObject purchaseData(String purchaseData) {
        try {
            String json = new String(Base64.getMimeDecoder().decode(purchaseData), StandardCharsets.UTF_8);
            return JsonParser.parseString(json).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A Store server error: the code and text travel in the reply's result fields (errorCode,
     * errorText, errorDetail), which the client reads into the request's result class.
     */
    private static JsonObject fail(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorText", message);
        answer.addProperty("errorDetail", message);
        return answer;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
