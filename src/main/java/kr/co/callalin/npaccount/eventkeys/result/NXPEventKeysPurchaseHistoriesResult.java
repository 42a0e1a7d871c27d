/*
 * Result of the purchase-histories request, holding one NXPPurchaseHistory per purchase beside the
 * base error code and messages.
 */
package kr.co.callalin.npaccount.eventkeys.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

public class NXPEventKeysPurchaseHistoriesResult extends NXToyResult {
    public NXPEventKeysPurchaseHistoriesResult() {
        this(0, "", "");
    }

    public NXPEventKeysPurchaseHistoriesResult(int errorCode, String message) {
        this(errorCode, message, "");
    }

    public NXPEventKeysPurchaseHistoriesResult(int errorCode, String message, String detailsOfError) {
        super(errorCode, message, detailsOfError);
    }

    /**
     * Starts as an empty list, so iterating it needs no null check unless the field is replaced.
     */
    public List<NXPPurchaseHistory> histories = new ArrayList<>();

    public class NXPPurchaseHistory extends NXClassInfo {
        public long purchase_date;
        public String currency;
        public String product_name;
        /**
         * The price is kept as a string, with its currency in a separate field.
         */
        public String price;
        public String market_type;
        public String order_id;
        public String product_id;
    }
}
