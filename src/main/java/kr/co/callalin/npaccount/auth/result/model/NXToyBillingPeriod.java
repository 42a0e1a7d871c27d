/*
 * Billing period with a count and a Unit. The constructor resolves the unit by exact constant name
 * through Enum.valueOf, so "Month" works while "month", "2" or null throw; valueOrNullOf returns
 * null for those instead.
 */
package kr.co.callalin.npaccount.auth.result.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.util.NXStringUtil;

public class NXToyBillingPeriod {
    public final int numberOfPeriods;
    public final Unit unit;

    public NXToyBillingPeriod(int numberOfPeriods, String unitValue) {
        this.numberOfPeriods = numberOfPeriods;
        this.unit = Unit.valueOf(unitValue);
    }

    public enum Unit {
        /**
         * The SerializedName strings 0 to 3 are what Gson reads and writes for these constants,
         * not the names the constructor expects.
         */
        @SerializedName("0")
        Day,
        @SerializedName("1")
        Week,
        @SerializedName("2")
        Month,
        @SerializedName("3")
        Year;

        @Nullable
        public static Unit valueOrNullOf(String string) {
            if (NXStringUtil.isNull(string)) return null;
            for (Unit value : values()) {
                if (string.equals(value.name())) {
                    return value;
                }
            }
            return null;
        }
    }
}
