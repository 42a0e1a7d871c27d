/*
 * The request tag is a constructor argument here, so one class serves several billing requests;
 * the no-argument form picks BillingPayment, and the ResultSet is made after super returns.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingTransaction;

/**
 * The transactions a payment, restore or finish ended with.
 */
public class NXToyBillingResult extends NXToyResult {

    public ResultSet result;

    public NXToyBillingResult() {
        this(0, "", "", NXToyRequestTag.BillingPayment.getValue());
    }

    public NXToyBillingResult(int code, String message, String errorMessage, int requestTag) {
        super(code, message, errorMessage, requestTag);

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Starts as an empty list, so code can iterate or add to it without a null check.
         */
        public List<NXToyBillingTransaction> billingTransactions = new ArrayList<>();
    }
}
