/*
 * Account state enum whose constants carry the ints -1 to 3; shifting by zero leaves each number
 * unchanged, which is what the suppressed lint warning concerns, and the SerializedName strings
 * repeat the same numbers for Gson.
 */
package kr.co.callalin.npaccount.auth.result.model;

import com.google.gson.annotations.SerializedName;
import com.callalin.core.toylog.ToyLog;

import java.util.Locale;

@SuppressWarnings("PointlessBitwiseExpression")
public enum NXPToyAccountState
{
    @SerializedName("-1") Unknown(-1 << 0),
    @SerializedName("0") Login(0 << 0),
    @SerializedName("1") Linked(1 << 0),
    @SerializedName("2") Changed(2 << 0),
    @SerializedName("3") SignOut(3 << 0);

    public final int value;
    NXPToyAccountState(final int value)
    {
        this.value = value;
    }

    /**
     * Linear scan over values(); an unmatched number, e.g. 4, is logged through ToyLog.e and
     * mapped to Unknown rather than null.
     */
    public static NXPToyAccountState valueOf(int value)
    {
        NXPToyAccountState[] enums = NXPToyAccountState.values();
        for (NXPToyAccountState temp : enums)
        {
            if (temp.value == value)
            {
                return temp;
            }
        }
        ToyLog.e(String.format(Locale.US, "NXToyAccountState.valueOf(%d)", value));
        return NXPToyAccountState.Unknown;
    }
}
