/*
 * Reduces a billing period to a count plus a Unit, either from an explicit count and unit name or
 * by parsing a duration string that starts with P. A single-part string keeps its unit, a
 * multi-part string becomes a day count measured from now, and input that can't be parsed is
 * logged and becomes zero days.
 */
package com.callalin.platform.store.billing.model;

import androidx.annotation.NonNull;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;

import java.util.Calendar;

public class BillingPeriod {
    public enum Unit {
        Day,
        Week,
        Month,
        Year;

        /**
         * Returns the first unit in declaration order whose name starts with the prefix, so "M"
         * gives Month; anything unmatched falls back to Day.
         */
        private static Unit valueOfPrefix(String prefix) {
            for (Unit unit : Unit.values()) {
                if (unit.name().startsWith(prefix)) return unit;
            }
            return Unit.Day;
        }
    }

    public final int numberOfPeriods;
    public final Unit unit;

    public BillingPeriod(int numberOfPeriods, String unit) {
        this.numberOfPeriods = numberOfPeriods;
        this.unit = Unit.valueOfPrefix(unit);
    }

    @NonNull
    @Override
    public String toString() {
        return BillingPeriod.class.getSimpleName() + ": " + NXJsonUtil.toJsonString(this);
    }

    public BillingPeriod(@NonNull String period) {
        // Everything from T onward is dropped, so "PT5M" becomes "P", which fits neither branch
        // below and ends as zero days.
        if (period.contains("T")) {
            period = period.substring(0, period.indexOf("T"));
        }
        if (!period.startsWith("P")) {
            ToyLog.e("failed to create billing period. period:" + period);
            numberOfPeriods = 0;
            unit = Unit.Day;
        } else {
            String[] values = period.substring(1).split("[A-Z]");
            String[] units = period.substring(1).split("[0-9]+");
            // For "P1M", values is [1] and units is ["", "M"], giving 1 Month; the leading empty
            // entry is why units needs two elements.
            if (values.length == 1 && units.length == 2) {
                numberOfPeriods = new Double(values[0]).intValue();
                unit = Unit.valueOfPrefix(units[1]);
            } else if (values.length + 1 == units.length) {
                Calendar from = Calendar.getInstance();
                Calendar to = Calendar.getInstance();
                for (int i = 0; i < values.length; i++) {
                    int v = new Double(values[i]).intValue();
                    switch (units[i + 1]) {
                        case "Y":
                            to.add(Calendar.YEAR, v);
                            break;
                        case "M":
                            to.add(Calendar.MONTH, v);
                            break;
                        case "W":
                            to.add(Calendar.WEEK_OF_YEAR, v);
                            break;
                        case "D":
                            to.add(Calendar.DAY_OF_YEAR, v);
                            break;
                    }
                }
                numberOfPeriods = (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / 1000 / 60 / 60 / 24);
                unit = Unit.Day;
            } else {
                ToyLog.e("failed to create billing period. period:" + period);
                numberOfPeriods = 0;
                unit = Unit.Day;
            }
        }
    }
}
