/*
 * Looks up localized text by Android string resource id, optionally with a fallback string.
 */
package com.callalin.core.locale;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public interface NXPStringResourceReader {

    @NonNull
    String getString(@StringRes int stringRes);

    String getString(@StringRes int stringRes, String defaultString);
}
