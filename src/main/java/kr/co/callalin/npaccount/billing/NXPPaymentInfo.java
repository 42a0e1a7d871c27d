/*
 * Gathers purchase parameters through chained setters and turns them into a PaymentInfo for a
 * given user in createPaymentInfo. Each setter stores its argument and returns this, so calls can
 * be chained in any order before the build. The getters hand back the stored references as they
 * are. toString prints the word hidden in place of meta and servicePayload and prints every other
 * field.
 */
package kr.co.callalin.npaccount.billing;

import androidx.annotation.NonNull;

import com.callalin.platform.store.billing.PaymentInfo;

import org.json.JSONObject;

public class NXPPaymentInfo {
    private String productId;
    private JSONObject meta;
    private JSONObject servicePayload;
    private String itemId;
    private String characterId;
    private boolean isServerless;
    private int quantity;
    private int maxQuantity;
    private boolean multiQuantityEnabled;

    /**
     * Only productId is taken up front. Quantity starts at 1, maxQuantity at 0 and multi-quantity
     * off, while the JSON objects, ids and serverless flag stay null or false until a setter
     * assigns them.
     */
    public NXPPaymentInfo(String productId) {
        this.productId = productId;
        this.quantity = 1;
        this.maxQuantity = 0;
        this.multiQuantityEnabled = false;
    }

    /**
     * Passes every field to the PaymentInfo chain as it stands, including any still null. The user
     * id is supplied per call and never stored, so one instance can build requests for different
     * users.
     */
    public PaymentInfo createPaymentInfo(final String userId) {
        return new PaymentInfo(productId, userId)
                .setMeta(meta)
                .setServicePayload(servicePayload)
                .setItemId(itemId)
                .setCharacterId(characterId)
                .setIsServerless(isServerless)
                .setQuantity(quantity)
                .setMaxQuantity(maxQuantity)
                .setMultiQuantityEnabled(multiQuantityEnabled);
    }

    public String getCharacterId() {
        return characterId;
    }

    public String getItemId() {
        return itemId;
    }

    public int getMaxQuantity() {
        return maxQuantity;
    }

    public JSONObject getMeta() {
        return meta;
    }

    public String getProductId() {
        return productId;
    }

    public int getQuantity() {
        return quantity;
    }

    public JSONObject getServicePayload() {
        return servicePayload;
    }

    public boolean isMultiQuantityEnabled() {
        return multiQuantityEnabled;
    }

    public boolean isServerless() {
        return isServerless;
    }

    public NXPPaymentInfo setCharacterId(String characterId) {
        this.characterId = characterId;
        return this;
    }

    public NXPPaymentInfo setIsServerless(boolean serverless) {
        isServerless = serverless;
        return this;
    }

    public NXPPaymentInfo setItemId(String itemId) {
        this.itemId = itemId;
        return this;
    }

    public NXPPaymentInfo setMaxQuantity(int maxQuantity) {
        this.maxQuantity = maxQuantity;
        return this;
    }

    public NXPPaymentInfo setMeta(JSONObject meta) {
        this.meta = meta;
        return this;
    }

    public NXPPaymentInfo setMultiQuantityEnabled(boolean multiQuantityEnabled) {
        this.multiQuantityEnabled = multiQuantityEnabled;
        return this;
    }

    public NXPPaymentInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    /**
     * There is no range check, so zero, a negative count or one above maxQuantity reaches
     * PaymentInfo unchanged.
     */
    public NXPPaymentInfo setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    public NXPPaymentInfo setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "NXPPaymentInfo { productId:" + productId + ",\n" +
                "meta:" + "hidden" + ",\n" +
                "servicePayload:" + "hidden" + ",\n" +
                "itemId:" + itemId + ",\n" +
                "characterId:" + characterId + ",\n" +
                "isServerless:" + isServerless + ",\n" +
                "quantity:" + quantity + ",\n" +
                "maxQuantity:" + maxQuantity + ",\n" +
                "multiQuantityEnabled:" + multiQuantityEnabled + " }";
    }
}
