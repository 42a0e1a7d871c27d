package kr.co.callalin.android.sns.email.util;

import android.content.Context;

import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Gives the e-mail screens their strings in the SDK's chosen language rather than the device's.
 */
public class NPLocalizedStringWrapper {
    private final NXToyLocaleManager localeManager;

    public NPLocalizedStringWrapper(Context context) {
        // Hands over the application context, so the shared locale manager is never given a
        // screen's Activity.
        this.localeManager = NXToyLocaleManager.getInstance(context.getApplicationContext());
    }

    public String getString(int resId) {
        return localeManager.getString(resId);
    }
}
