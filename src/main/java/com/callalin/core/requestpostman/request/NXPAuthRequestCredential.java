/*
 * Holds the guid and token that identify a caller, and derives from the guid the numeric npsn that
 * Bolt requests send as a header and use as their crypto key. Either constructor fills the same
 * three final fields.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.NXToySession;
import com.callalin.core.util.NXStringUtil;

public class NXPAuthRequestCredential {
    @Nullable
    private final String guid;
    @Nullable
    private final String npToken;
    private final long npsn;

    @Nullable
    public String getGuid() {
        return guid;
    }

    @Nullable
    public String getNpToken() {
        return npToken;
    }

    public long getNpsn() {
        return npsn;
    }

    public NXPAuthRequestCredential(@Nullable String guid,@Nullable String npToken) {
        this.guid = guid;
        this.npToken = npToken;
        // When isNotEmpty rejects guid, npsn is 0, so "12345" gives 12345 but no guid gives 0; a
        // non-numeric guid makes Long.parseLong throw NumberFormatException.
        this.npsn = NXStringUtil.isNotEmpty(guid) ? Long.parseLong(guid) : 0;
    }

    public NXPAuthRequestCredential(@NonNull NXToySession session) {
        this.guid = session.getUserId();
        this.npsn = NXStringUtil.isNotEmpty(guid) ? Long.parseLong(guid) : 0;
        this.npToken = session.getNptoken();
    }
}
