/*
 * The ResultSet is made in the constructor body after super; the no-argument form chains with code
 * 0 and empty texts, and both forms hand the BillingRequestProduct tag to the superclass.
 */
package kr.co.callalin.npaccount.auth.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.auth.result.model.NXToyBillingProduct;

/**
 * The store's details of the products asked for, one for each id.
 */
public class NXToyRequestProductsResult extends NXToyResult {

    public ResultSet result;

    public NXToyRequestProductsResult() {
        this(0, "", "");
    }

    public NXToyRequestProductsResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.BillingRequestProduct.getValue());

        result = new ResultSet();
    }

    public class ResultSet extends NXClassInfo {
        /**
         * Starts empty, so a reply with no products can still be iterated without a null check.
         */
        public List<NXToyBillingProduct> products = new ArrayList<>();
    }
}
