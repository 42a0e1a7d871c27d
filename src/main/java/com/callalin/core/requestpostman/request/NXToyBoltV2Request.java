/*
 * Abstract Bolt request that routes to an endpoint under a fixed SDK path and adds a JSON content
 * type. Subclasses supply the endpoint name. The parent constructor first sets the base URL and
 * headers, then this constructor appends the path and merges the content-type header.
 */
package com.callalin.core.requestpostman.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;

import java.util.HashMap;
import java.util.Map;

public abstract class NXToyBoltV2Request extends NXToyBoltRequest {
    private static final String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private static final String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";

    public NXToyBoltV2Request(@NonNull NXPAuthRequestCredential authRequestCredential, NXToyCryptoType encryptType, NXToyCryptoType decryptType) {
        super(authRequestCredential, encryptType, decryptType);
        // For an endpoint "user/info" the URL becomes the Bolt base plus "/toy/sdk/user/info". The
        // super constructor has already set that base.
        super.addPathToHttpURL("/toy/sdk" + "/" + getEndPoint());

        final Map<String, String> requestHeader = new HashMap<>();
        requestHeader.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(requestHeader);
    }

    /**
     * Called from the constructor before subclass field initializers run, so an override must not
     * depend on subclass instance fields.
     */
    protected abstract String getEndPoint();
}
