package com.callalin.mpub.ads;

import android.app.Activity;

/**
 * One ad partner: set up once in onCreate, then told each tracked event ("PURCHASE" with price,
 * revenue and currency; any other event by name alone).
 */
interface IAdapter {
    void init(Activity activity, boolean debugMode);

    /**
     * price and revenue matter only for "PURCHASE"; other events are reported by name.
     */
    void trackingEvent(Activity activity, String price, double revenue, String locale, String event);
}
