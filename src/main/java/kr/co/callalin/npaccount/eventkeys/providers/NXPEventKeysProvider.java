/*
 * Base type for the analytics providers. Each subclass must initialize, track events and track
 * purchases; deep links and user ids are optional no-ops. The useDebugMode flag and the
 * purchase-value conversion are shared by all subclasses.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.content.Intent;

import com.callalin.core.toylog.ToyLog;

import java.util.Map;

public abstract class NXPEventKeysProvider {
    protected boolean useDebugMode;

    public abstract void initializeEventKeys(final Context context);

    public void deepLink(final Intent intent) {

    }

    public void setUserID(final String userID) {

    }

    public abstract void trackingEvent(final String title, Map<String, Object> params);

    protected abstract void trackingPurchase(String eventKey, Map<String, Object> params);

    /**
     * Strings are parsed and Numbers widened, so "12.5" gives 12.5 and 3 gives 3.0. Null, other
     * types and unparsable text all give 0.
     */
    protected double getDoublePurchaseValue(Object value) {
        if (value == null) {
            return 0d;
        }

        double converted = 0d;

        try {
            if (value instanceof String) {
                converted = Double.parseDouble((String) value);
            } else if (value instanceof Number) {
                converted = ((Number) value).doubleValue();
            }
        } catch (NumberFormatException e) {
            ToyLog.dd("[EventKeys] Fail to convert purchase price to double." + value);
        }

        return converted;
    }
}
