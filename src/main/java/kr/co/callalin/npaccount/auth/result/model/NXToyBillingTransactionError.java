package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.result.NXClassInfo;

/**
 * The error a billing transaction ended with; code 0 when it has none.
 */
public class NXToyBillingTransactionError extends NXClassInfo {
    /**
     * The defaults mean no error: code 0 and empty strings, never null on a new instance.
     */
    public int code = 0;
    public String message = "";
    public String description = "";

    @NonNull
    @Override
    public String toString() {
        // Fields are joined as they are. A null message prints as the text "null".
        return "{ code:" + code + ", message:" + message + ", description:" + description + " }";
    }
}
