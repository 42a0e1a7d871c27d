/*
 * Sends app events to the NXLog stats service through one lazily created instance. Initialization
 * succeeds only once NXLog.getInstance returns an object. trackingEvent maps a title to its NXLog
 * key and sends the parameters as a JSON string. Purchase titles go to trackingPurchase, which
 * renames the revenue and currency keys first. User ids and deep links are ignored.
 */
package kr.co.callalin.npaccount.eventkeys.providers;

import android.content.Context;
import android.content.Intent;

import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.Map;

import kr.co.callalin.npaccount.eventkeys.core.NXPEventKeysKeyLoader;
import kr.co.callalin.npaccount.eventkeys.result.NXPEventKeysInfo;
import kr.co.callalin.npaccount.stats.NXLog;

public final class NXPEventKeysNXLog extends NXPEventKeysProvider {
    private boolean isInitialized;

    private NXPEventKeysNXLog() {
    }

    public static NXPEventKeysNXLog getInstance() {
        return LazyHolder.INSTANCE;
    }

    @Override
    public void initializeEventKeys(final Context context) {
        if (isInitialized) {
            return;
        }

        // Returns without setting the flag, so a later call can initialize once NXLog exists.
        if (NXLog.getInstance() == null) {
            return;
        }

        isInitialized = true;

        ToyLog.dd("[NXLog] initializeEventKeys success.");
    }

    @Override
    public void deepLink(final Intent intent) {
    }

    @Override
    public void setUserID(final String userID) {
    }

    @Override
    public void trackingEvent(String title, Map<String, Object> params) {
        NXPEventKeysKeyLoader keyLoader = NXPEventKeysKeyLoader.getInstance();

        String eventKey = keyLoader.getEventKey(title, NXPEventKeysInfo.NXLogKey);
        if (NXStringUtil.isNull(eventKey)) {
            ToyLog.dd("[NXLog] trackingEvent failed : eventKey is empty.");
            return;
        }

        // Both PURCHASE and 1stPurchase take the purchase path here, while the other providers
        // route only PURCHASE; params must not be null on this path.
        if (title.equals("PURCHASE") ||
            title.equals("1stPurchase")) 
        {
            trackingPurchase(eventKey, params);
            return;
        }

        if (params == null || params.isEmpty()) {
            NXLog.getInstance().sendNXLog(eventKey, null);

            ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey);

            return;
        }

        // The whole map is serialized as is, with no type filtering, unlike the Firebase and
        // Adjust providers.
        NXLog.getInstance().sendNXLog(eventKey, NXJsonUtil.toJsonString(params));

        ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey + ", parameters :\n" + params);
    }

    @Override
    protected void trackingPurchase(String eventKey, Map<String, Object> params) {
        Object revenue = params.get("value");
        Object currency = params.get("currency");

        if (revenue == null || currency == null) {
            return;
        }

        // Renames the keys in the caller's own map; for example {value=4.99, currency=USD} becomes
        // {itemunitprice="4.99", currencycode=USD}, with the price turned into a string.
        params.put("itemunitprice", revenue.toString());
        params.remove("value");
        params.put("currencycode", currency);
        params.remove("currency");

        NXLog.getInstance().sendNXLog(eventKey, NXJsonUtil.toJsonString(params));

        ToyLog.dd("[NXLog] tracking event - eventKey : " + eventKey + ", parameters :\n" + params);
    }

    private static class LazyHolder {
        private static final NXPEventKeysNXLog INSTANCE = new NXPEventKeysNXLog();
    }
}
