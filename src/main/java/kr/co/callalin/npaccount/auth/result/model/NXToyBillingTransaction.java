/*
 * Billing transaction model holding state, quantity, product, stamp values, type, error and
 * service payload. The State enum pairs each stage with a number, and getStateFromValue turns a
 * number back into a State. toString prints the fields one per line.
 */
package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.requestpostman.result.NXClassInfo;

public class NXToyBillingTransaction extends NXClassInfo {

    /**
     * The declared numbers leave gaps, e.g. 1, 4 and 6 to 9 have no constant, and each
     * SerializedName repeats its number so Gson writes and reads the number as a string.
     */
    public enum State {
        @SerializedName("0")
        Initialized(0),
        @SerializedName("2")
        PromotionInitialized(2),
        @SerializedName("3")
        RecoverInitialized(3),
        @SerializedName("5")
        VendorChecked(5),
        @SerializedName("10")
        Issued(10),
        @SerializedName("15")
        VendorPurchased(15),
        @SerializedName("20")
        Purchased(20),
        @SerializedName("30")
        Consumed(30),
        @SerializedName("35")
        PaymentCompleted(35),
        @SerializedName("40")
        Verified(40),
        @SerializedName("50")
        Finished(50),
        @SerializedName("93")
        Canceled(93),
        @SerializedName("99")
        Failed(99),
        ;

        private final int value;

        private State(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
        /**
         * Maps by explicit cases; any number without a case, e.g. 1 or 100, returns null, so
         * callers must handle null.
         */
        public static State getStateFromValue(int value) {
            switch (value) {
                case 0:
                    return State.Initialized;
                case 2:
                    return State.PromotionInitialized;
                case 3:
                    return State.RecoverInitialized;
                case 5:
                    return State.VendorChecked;
                case 10:
                    return State.Issued;
                case 15:
                    return State.VendorPurchased;
                case 20:
                    return State.Purchased;
                case 30:
                    return State.Consumed;
                case 35:
                    return State.PaymentCompleted;
                case 40:
                    return State.Verified;
                case 50:
                    return State.Finished;
                case 93:
                    return State.Canceled;
                case 99:
                    return State.Failed;
                default:
                    return null;
            }
        }
    }

    /**
     * No numbers are stored here; Gson maps the strings 0 and 1 to these constants through
     * SerializedName.
     */
    public enum Type {
        @SerializedName("0")
        Inapp,
        @SerializedName("1")
        Subscription,
    }

    /**
     * State starts as Initialized, error as a fresh NXToyBillingTransactionError and
     * servicePayload as an empty JSON object, while type has no default and stays null until set.
     */
    public State state = State.Initialized;
    public int quantity = 0;
    public String productId = "";
    public String stampId = "";
    public String stampToken = "";
    public Type type;
    public NXToyBillingTransactionError error = new NXToyBillingTransactionError();
    public String servicePayload = "{}";

    @NonNull
    @Override
    public String toString() {
        // Uses each field's own toString, so state prints as its constant name such as Purchased
        // and a null type prints as null.
        return "NXToyBillingTransaction { " +
                "state:" + state + ",\n" +
                "quantity:" + quantity + ",\n" +
                "productId:" + productId + ",\n" +
                "stampId:" + stampId + ",\n" +
                "stampToken:" + stampToken + ",\n" +
                "type:" + type + ",\n" +
                "error:" + error +
                " }";
    }
}
