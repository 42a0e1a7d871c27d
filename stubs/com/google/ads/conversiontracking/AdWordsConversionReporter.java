// Stand-in for the AdWords conversion tracking SDK's reporter
// (com.google.ads.conversiontracking.AdWordsConversionReporter), which Maven does not serve here:
// the conversions the game reports (through com.callalin.mpub.ads.AdwordsAdapter) are kept in this
// process's memory, in order; nothing is sent. A conversion reported as not repeatable is taken
// once per conversion id and label; a repeatable one each time.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class AdWordsConversionReporter {
    private static final List<String> conversions = Collections.synchronizedList(new ArrayList<>());
    private static final Set<String> reportedOnce = Collections.synchronizedSet(new HashSet<>());

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {
        take(conversionId, label, conversionId + " " + label + " " + value, isRepeatable);
    }

    /** A conversion with its value and currency. */
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, String currencyCode, boolean isRepeatable) {
        take(conversionId, label, conversionId + " " + label + " " + value + " " + currencyCode, isRepeatable);
    }

    private static void take(String conversionId, String label, String conversion, boolean isRepeatable) {
        if (isRepeatable || reportedOnce.add(conversionId + " " + label)) {
            conversions.add(conversion);
        }
    }

    /** The conversions taken, in order ("conversionId label value [currency]"). */
    public static List<String> getConversions() {
        synchronized (conversions) {
            return new ArrayList<>(conversions);
        }
    }
}
