package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.locale.NXLocale;
import com.callalin.core.locale.NXPStringResourceReader;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.platform.NXPFinalizer;

import java.util.Locale;

import kr.co.callalin.mdev.android.util.NXLocalizedString;

/**
 * The SDK's strings in the user's locale: the locale and country the SDK keeps in its common
 * preferences, or the device's where none is kept.
 */
public class NXToyLocaleManager implements NXPStringResourceReader {
    private static NXToyLocaleManager instance;
    private static NXPFinalizer finalizer = new NXPFinalizer() {
        @Override
        public void finalize() {
            // Dropping the instance makes the next getInstance build a fresh one. Its context
            // stays unset until a context is passed or the no-argument getInstance fills it.
            instance = null;
        }
    };

    private Context context;

    private NXToyLocaleManager() {
    }

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null) {
            instance = new NXToyLocaleManager();
        }
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            // Keeps the application context, so the singleton does not hold on to an Activity. The
            // given context is kept only where it has no application context.
            instance.context = applicationContext != null ? applicationContext : context;
        }
        return instance;
    }

    public static NXToyLocaleManager getInstance() {
        NXToyLocaleManager manager = getInstance(null);
        if (manager.context == null) {
            // Where no context was passed before, this falls back to the application manager's
            // context so strings can still be read.
            manager.context = NXPApplicationManager.getInstance().getApplicationContext();
        }
        return manager;
    }

    /** The locale strings are read in. */
    public NXLocale.LOCALE getLocale() {
        return NXLocale.getLocaleCode(getLocaleCode());
    }

    /** The user's country. */
    public NXLocale.COUNTRY getCountry() {
        String country = stored(false);
        if (TextUtils.isEmpty(country)) {
            // The device country can itself be empty where the default locale names no country.
            country = Locale.getDefault().getCountry();
        }
        return NXLocale.getCountryCode(country);
    }

    @NonNull
    @Override
    public String getString(@StringRes int stringRes) {
        return getString(stringRes, getLocaleCode());
    }

    /** The string in the given locale code ("ko_KR"); an empty code reads it in the user's locale. */
    @Override
    public String getString(@StringRes int stringRes, String localeCode) {
        // A null code counts as empty here too.
        return NXLocalizedString.getText(context, TextUtils.isEmpty(localeCode) ? getLocaleCode() : localeCode, stringRes);
    }

    /** As getString, but an empty string where the resource is missing. */
    public String getStringEx(@StringRes int stringRes, String localeCode) {
        try {
            return getString(stringRes, localeCode);
        } catch (Resources.NotFoundException e) {
            return "";
        }
    }

    private String getLocaleCode() {
        String locale = stored(true);
        // The device default is in Java's language_COUNTRY form, such as "ko_KR".
        return TextUtils.isEmpty(locale) ? Locale.getDefault().toString() : locale;
    }

    /** The locale or country the common preferences keep; empty before they are initialised. */
    private static String stored(boolean locale) {
        NXToyCommonPreferenceController preferences = NXToyCommonPreferenceController.getInstance();
        try {
            return locale ? preferences.getLocale() : preferences.getCountry();
        } catch (NullPointerException notInitialised) {
            return "";
        }
    }
}
