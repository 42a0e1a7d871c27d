/*
 * Holds account settings as an immutable ResultSet: a required NXPToyAccountState and an optional
 * NXPToyNsrrsPenaltyInfo. There is no no-argument constructor, so every instance is built from all
 * five values at once, with code and messages going to NXToyResult.
 */
package kr.co.callalin.npaccount.auth.result;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.result.NXClassInfo;
import com.callalin.core.requestpostman.result.NXToyResult;

import kr.co.callalin.npaccount.auth.result.model.NXPToyAccountState;
import kr.co.callalin.npaccount.auth.result.model.NXPToyNsrrsPenaltyInfo;

public class NXPToyAccountSettingsResult extends NXToyResult {

    @NonNull
    public ResultSet result;

    public NXPToyAccountSettingsResult(
            int code,
            String message,
            String errorMessage,
            @NonNull NXPToyAccountState accountState,
            @Nullable NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo
    )
    {
        super(code, message, errorMessage);
        // The nested ResultSet's private constructor is reachable here because Java lets an outer
        // class use its nested class's private members.
        result = new ResultSet(accountState, nsrrsPenaltyInfo);
    }

    /**
     * Static, so it needs no outer instance; its fields are final and set once.
     */
    public static class ResultSet extends NXClassInfo {

        @NonNull
        public final NXPToyAccountState accountState;

        @Nullable
        public final NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo;

        private ResultSet(
                @NonNull NXPToyAccountState accountState,
                @Nullable NXPToyNsrrsPenaltyInfo nsrrsPenaltyInfo
        )
        {
            this.accountState = accountState;
            this.nsrrsPenaltyInfo = nsrrsPenaltyInfo;
        }
    }

}
