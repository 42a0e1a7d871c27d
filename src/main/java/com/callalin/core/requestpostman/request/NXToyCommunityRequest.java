/*
 * Aims the request at the Community server URL taken from the app config. It sets a JSON content
 * type and x-toy headers built from the common preferences. When a session exists, it also adds
 * the user's npsn, np token and npa code. setMessageBody turns a map into the JSON body.
 */
package com.callalin.core.requestpostman.request;

import android.os.Build;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Request to the Community server: plain JSON, with the x-toy headers naming the user, the
 * client, the locale and the country.
 */
public class NXToyCommunityRequest extends NXToyRequest {
    public NXToyCommunityRequest() {
        // The URL string is read once, when the request is built, so later config changes do not
        // reach this request.
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Community));

        NXToyCommonPreferenceController preference = NXToyCommonPreferenceController.getInstance();
        NXToySession session = NXToySessionManager.getInstance().getSession();

        Map<String, String> header = new HashMap<>();
        header.put(NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        // The OS header prefixes the release string, so a device on release 13 sends Android_13.
        header.put(NXPToyServerRequestConstants.X_TOY_OS_HEADER_KEY, "Android_" + Build.VERSION.RELEASE);
        header.put(NXPToyServerRequestConstants.X_TOY_LOCALE_HEADER_KEY, NXStringUtil.getOrEmpty(preference.getLocale()));
        header.put(NXPToyServerRequestConstants.X_TOY_COUNTRY_HEADER_KEY, NXStringUtil.getOrEmpty(preference.getCountry()));
        header.put(NXPToyServerRequestConstants.X_TOY_LANGUAGE_HEADER_KEY, NXStringUtil.getOrEmpty(preference.getLanguage()));
        header.put(NXPToyServerRequestConstants.X_TOY_CLIENT_ID_HEADER_KET, NXStringUtil.getOrEmpty(preference.getServiceClientId()));
        // With no session, the three user headers are left out entirely rather than sent with
        // empty values.
        if (session != null) {
            header.put(NXPToyServerRequestConstants.X_TOY_NPSN_HEADER_KEY, NXStringUtil.getOrEmpty(session.getUserId()));
            header.put(NXPToyServerRequestConstants.X_TOY_NPTOKEN_HEADER_KEY, NXStringUtil.getOrEmpty(session.getNptoken()));
            header.put(NXPToyServerRequestConstants.X_TOY_NPACODE_HEADER_KEY, NXStringUtil.getOrEmpty(session.getNpaCode()));
        }
        // The headers are handed over only after the map is complete, in a single putMessageHeader
        // call.
        super.putMessageHeader(header);
    }

    protected void setMessageBody(Map<String, Object> bodyArguments) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        super.setMessageBody(NXJsonUtil.toJsonString(bodyArguments).getBytes());
    }
}
