/*
 * Both constructors fix the result tag to DisplayPromotion, so a listener can tell this result
 * apart by its tag.
 */
package kr.co.callalin.npaccount.promotion.result;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;

/**
 * Result of displaying a promotion, tagged DisplayPromotion.
 */
public class NXPToyDisplayPromotionResult extends NXToyResult {
    public NXPToyDisplayPromotionResult() {
        // The default stands for success: code 0 with empty message and error text.
        this(0, "", "");
    }

    public NXPToyDisplayPromotionResult(int code, String message, String errorMessage) {
        super(code, message, errorMessage, NXToyRequestTag.DisplayPromotion.getValue());
    }
}
