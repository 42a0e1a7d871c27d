/*
 * Keeps the subscription state, the policy and the item details together in a nested ResultSet
 * made with the object; the constructors chain with empty-string defaults and pass no request tag.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;

/**
 * Funds settlement policy result: the subscription state, the policy and the item it was asked for.
 */
public class NXToyFundsSettlementPolicyResult extends NXToyResult {
    public ResultSet result = new ResultSet();

    public class ResultSet extends NXClassInfo {
        /**
         * Defaults to 0; policy and the three item strings stay null until a reply fills them.
         */
        public int isSubscription;
        public NXPPolicy policy;
        public String itemName;
        /**
         * The price is kept as a String, not a number.
         */
        public String itemPrice;
        public String productId;
    }

    public NXToyFundsSettlementPolicyResult() {
        this(0, "", "");
    }

    public NXToyFundsSettlementPolicyResult(int aCode, String aMessage) {
        this(aCode, aMessage, "");
    }

    public NXToyFundsSettlementPolicyResult(int aCode, String aMessage, String aErrorMessage) {
        super(aCode, aMessage, aErrorMessage);
    }
}
