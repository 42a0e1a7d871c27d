/*
 * Holds the mutable state of one store purchase as it moves through billing: product and quantity,
 * stamp and user identifiers, purchase data, JSON side data, an error, the current State and a
 * history of every state it has entered. Callers in this package build it with chained setters
 * that return the same instance, while code outside the package sees only the getters. Each
 * setState call replaces the current state and appends its int value to the history. copy gives a
 * second instance that shares the JSON objects but owns its own history list.
 */
package com.callalin.platform.store.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class Transaction {
    private String consumeToken;
    /**
     * Kept non-null: the constructor and setMeta turn null into an empty JSONObject, and the same
     * holds for stampParameters and servicePayload.
     */
    private transient JSONObject meta;
    private JSONObject stampParameters;
    private transient JSONObject servicePayload;

    private String productId;
    private int quantity;
    private int maxQuantity;
    private String stampId;
    private String stampToken;
    private String userId;
    private String encryptedUserId;

    private String purchaseData;
    private String payload;

    private String originalId;
    private Type   productType;

    @Nullable
    private String inflowPath;

    @Nullable
    private String inflowTransactionId;

    private boolean multiQuantityEnabled;

    private State state;
    /**
     * Holds the int value of each state passed to setState, in call order with repeats kept; for
     * example Initialized, then Issued, then Purchased gives [0, 10, 20].
     */
    private ArrayList<Integer> stateTransitions;

    private Error error;

    public enum Type {
        Inapp,
        Subscription,
    }

    /**
     * Assigns state directly and then again through setState, which creates the history list and
     * records the first value, so a new instance starts with a one-entry history. The three JSON
     * setters are called with null only to install empty objects.
     */
    Transaction(State initialState) {
        state = initialState;
        quantity = 1;
        maxQuantity = 0;
        multiQuantityEnabled = false;
        setMeta(null);
        setServicePayload(null);
        setStampParameters(null);
        setState(initialState);
    }

    @NonNull
    public Transaction copy() {
        // The constructor records state in a fresh history, but that list is replaced below by a
        // copy of this one. The copy's history therefore matches the original exactly, and later
        // setState calls on either side do not affect the other.
        Transaction txCopy = new Transaction(state);

        txCopy.quantity = quantity;
        txCopy.productId = productId;
        txCopy.stampId = stampId;
        txCopy.stampToken = stampToken;
        txCopy.userId = userId;
        // The JSON objects and the error are shared by reference, so editing meta on the copy also
        // edits it on the original.
        txCopy.meta = meta;
        txCopy.servicePayload = servicePayload;
        txCopy.purchaseData = purchaseData;
        txCopy.error = error;

        txCopy.payload = payload;
        txCopy.stateTransitions = new ArrayList<>(stateTransitions);
        txCopy.stampParameters = stampParameters;
        txCopy.encryptedUserId = encryptedUserId;
        txCopy.consumeToken = consumeToken;

        txCopy.originalId = originalId;
        txCopy.productType = productType;

        txCopy.inflowPath = inflowPath;
        txCopy.inflowTransactionId = inflowTransactionId;

        return txCopy;
    }

    public String getConsumeToken() {
        return consumeToken;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public Error getError() {
        return error;
    }

    @Nullable
    public String getInflowPath() {
        return inflowPath;
    }

    @Nullable
    public String getInflowTransactionId() {
        return inflowTransactionId;
    }

    public int getMaxQuantity() { return maxQuantity; }

    public JSONObject getMeta() {
        return meta;
    }

    public String getOriginalId() {
        return originalId;
    }

    public String getPayload() {
        return payload;
    }

    public String getProductId() {
        return productId;
    }

    public Type getProductType() {
        return productType;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public int getQuantity() { return quantity; }

    public JSONObject getServicePayload() { return servicePayload; }

    /**
     * Needs no null check, since servicePayload is replaced with an empty object whenever it is
     * set to null.
     */
    public String getServicePayloadString() { return servicePayload.toString(); }

    public String getStampId() {
        return stampId;
    }

    public JSONObject getStampParameters() {
        return stampParameters;
    }

    public String getStampToken() {
        return stampToken;
    }

    public State getState() { return state; }

    public String getUserId() {
        return userId;
    }

    public boolean isMultiQuantityEnabled() {
        return multiQuantityEnabled;
    }

    Transaction setConsumeToken(String consumeToken) {
        this.consumeToken = consumeToken;
        return this;
    }

    Transaction setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
        return this;
    }

    /**
     * Builds the Error from the code through Error.createError instead of taking a ready-made one.
     */
    Transaction setError(Constants.ErrorCode errorCode) {
        error = Error.createError(errorCode);
        return this;
    }

    Transaction setError(Error err) {
        error = err;
        return this;
    }

    Transaction setInflowPath(@Nullable String inflowPath) {
        this.inflowPath = inflowPath;
        return this;
    }

    Transaction setInflowTransactionId(@Nullable String inflowTransactionId) {
        this.inflowTransactionId = inflowTransactionId;
        return this;
    }

    Transaction setMaxQuantity(int quantity) {
        this.maxQuantity = quantity;
        return this;
    }

    Transaction setMeta(JSONObject meta) {
        this.meta = meta;
        if (meta == null) {
            this.meta = new JSONObject();
        }
        return this;
    }

    Transaction setMultiQuantityEnabled(boolean enabled) {
        multiQuantityEnabled = enabled;
        return this;
    }

    Transaction setOriginalId(String originalId) {
        this.originalId = originalId;
        return this;
    }

    Transaction setPayload(String payload) {
        this.payload = payload;
        return this;
    }

    Transaction setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    Transaction setProductType(Type type) {
        this.productType = type;
        return this;
    }

    Transaction setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
        return this;
    }

    Transaction setQuantity(int quantity) {
        this.quantity = quantity;
        return this;
    }

    Transaction setServicePayload(JSONObject servicePayload) {
        this.servicePayload = servicePayload;
        if (servicePayload == null) {
            this.servicePayload = new JSONObject();
        }
        return this;
    }

    Transaction setStampId(String stampId) {
        this.stampId = stampId;
        return this;
    }

    Transaction setStampParameters(JSONObject stampParameters) {
        this.stampParameters = stampParameters;
        if (stampParameters == null) {
            this.stampParameters = new JSONObject();
        }
        return this;
    }

    Transaction setStampToken(String stampToken) {
        this.stampToken = stampToken;
        return this;
    }

    /**
     * Appends on every call even when the state is unchanged, so setting Issued twice adds 10
     * twice.
     */
    Transaction setState(State state) {
        this.state = state;
        if (stateTransitions == null) {
            stateTransitions = new ArrayList<>();
        }
        stateTransitions.add(state.getValue());
        return this;
    }

    Transaction setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        String className = Transaction.class.getSimpleName();
        return className + ": " + NXJsonUtil.toJsonString(this);
    }

    /**
     * Numbering is sparse, for example 5, 9, 10, 15, so an int can be turned back into a State
     * only through convertIntToState, not by ordinal.
     */
    public enum State {
        Initialized(0),
        RecoverInitialized(1),
        VendorChecked(5),
        QuantityChecked(9),
        Issued(10),
        VendorPurchased(15),
        Purchased(20),
        VendorPostConsumed(30),
        PaymentCompleted(35),
        Verified(40),
        Finished(50),
        Failed(99),

        SimulateInitialized(1005);

        private final int value;

        @NonNull
        public static State convertIntToState(int value) {
            State[] values = State.values();
            for (State state : values) {
                if (state.getValue() == value) return state;
            }

            return State.Initialized;
        }

        public int getValue() {
            return value;
        }

        State(int value) {
            this.value = value;
        }
    }
}
