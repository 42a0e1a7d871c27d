/*
 * Builds a GET whose path and query are made with Uri.Builder. It adds a Toy authorization header
 * from the token and repeats the npsn in its own header. The response is parsed into
 * MailboxEventResponseResult, which PollingHandler reads as the new-mail flags.
 */
package kr.co.callalin.npaccount.mailbox.request;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPToyServerRequestConstants;
import com.callalin.core.requestpostman.request.NXToyBoaraRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.result.internal.MailboxEventResponseResult;

/**
 * Asks the Boara server which mailboxes hold new mail (the polling request), or only tells it
 * that the client is still there (the ping request).
 */
public class NXPMailboxEventRequest extends NXToyBoaraRequest {

    public NXPMailboxEventRequest(boolean ping, long npsn, @NonNull String npToken, @Nullable String characterId) {
        super.setMethod(NXToyRequestMethod.GET);
        String path = ping ? "/box-api/v1/ping" : "/box-api/v1/events";
        // appendQueryParameter percent-encodes values, so npsn 123 with characterId "a b" gives
        // "/box-api/v1/events?npsn=123&characterId=a%20b"; a null characterId leaves the parameter
        // out entirely.
        Uri.Builder builder = new Uri.Builder().encodedPath(path).appendQueryParameter("npsn", String.valueOf(npsn));
        if (characterId != null) {
            builder.appendQueryParameter("characterId", characterId);
        }
        super.addPathToHttpURL(builder.build().toString());

        Map<String, String> header = new HashMap<>();
        header.put(NXPToyServerRequestConstants.AUTHORIZATION, "Toy " + npToken);
        header.put(NXPToyServerRequestConstants.X_TOY_NPSN_HEADER_KEY, String.valueOf(npsn));
        super.putMessageHeader(header);

        super.setResultClass(MailboxEventResponseResult.class);
    }
}
