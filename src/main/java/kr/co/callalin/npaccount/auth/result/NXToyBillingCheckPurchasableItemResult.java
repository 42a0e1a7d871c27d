/*
 * Keeps the item code and purchase flag in a ResultSet made in the constructor; the no-argument
 * form chains with code 0 and empty texts, and both forms pass the BillingCheckPurchasableItem
 * tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Whether the item may be bought where the user is.
 */
public class NXToyBillingCheckPurchasableItemResult extends NXToyResult {

    public ResultSet result;

    public NXToyBillingCheckPurchasableItemResult() {
        this(0, "", "");
    }

    public NXToyBillingCheckPurchasableItemResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.BillingCheckPurchasableItem.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Starts as an empty string, not null, while isPurchasable starts false.
         */
        public String itemCode = "";
        public boolean isPurchasable;
    }
}
