/*
 * Base for the games requests: each one is a JSON POST to /toy/sdk/games/ plus the subclass's
 * getEndPoint(). The no-argument constructor takes the session's current credential and NPSN
 * crypto both ways, and subclasses then set the body and result class in their own constructors.
 * getEndPoint() runs inside this constructor, before subclass fields are set, so it must return a
 * value that does not depend on instance state, as the constant strings returned here do.
 */
package kr.co.callalin.npaccount.games.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPAuthRequestCredential;
import com.callalin.core.requestpostman.request.NXToyBoltRequest;
import com.callalin.core.session.NXToySessionManager;

import java.util.HashMap;
import java.util.Map;

public abstract class NXPToyGamesRequest extends NXToyBoltRequest
{
    private final static String CONTENT_TYPE_HEADER_FIELD_NAME = "Content-Type";
    private final static String CONTENT_TYPE_HEADER_FIELD_VALUE = "application/json";

    protected abstract String getEndPoint();

    public NXPToyGamesRequest()
    {
        this(NXToySessionManager.getInstance().getAuthRequestCredential(), NXToyCryptoType.NPSN, NXToyCryptoType.NPSN);
    }

    public NXPToyGamesRequest(@NonNull NXPAuthRequestCredential authRequestCredential, NXToyCryptoType requestCrypto, NXToyCryptoType resultCrypto)
    {
        super(authRequestCredential, requestCrypto, resultCrypto);

        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/toy/sdk/games/" + getEndPoint());

        Map<String, String> httpHeaders = new HashMap<>();
        httpHeaders.put(CONTENT_TYPE_HEADER_FIELD_NAME, CONTENT_TYPE_HEADER_FIELD_VALUE);
        super.putMessageHeader(httpHeaders);
    }
}
