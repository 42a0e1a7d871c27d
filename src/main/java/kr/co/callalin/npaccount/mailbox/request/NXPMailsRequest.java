/*
 * Builds a JSON POST for one page, with the response parsed into MailboxMailsResponseResult. The
 * token goes in the Toy authorization header, and the service, user, mailbox type, page size and
 * sort order go in the body. Callers pass the type and sort as strings, such as the names of
 * NXPMailboxType and NXPMailboxSortType.
 */
package kr.co.callalin.npaccount.mailbox.request;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPToyServerRequestConstants;
import com.callalin.core.requestpostman.request.NXToyBoaraRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.result.internal.MailboxMailsResponseResult;

/**
 * One page of a mailbox from the Boara server. The first page has no lastKeys; a next page sends
 * back the keys the previous page returned.
 */
public class NXPMailsRequest extends NXToyBoaraRequest {

    public NXPMailsRequest(int serviceId, long npsn, @NonNull String npToken, @NonNull String mailboxType, @Nullable String characterId, int pageSize, @Nullable JSONObject lastKeys, @NonNull String sortType) {
        super.setMethod(NXToyRequestMethod.POST);
        super.addPathToHttpURL("/box-api/v1/mails");

        Map<String, String> header = new HashMap<>();
        header.put(NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_KEY, NXPToyServerRequestConstants.CONTENT_TYPE_HEADER_VALUE_APPLICATION_JSON);
        header.put(NXPToyServerRequestConstants.AUTHORIZATION, "Toy " + npToken);
        super.putMessageHeader(header);

        Map<String, Object> body = new HashMap<>();
        body.put("serviceId", serviceId);
        body.put("npsn", npsn);
        body.put("mailboxType", mailboxType);
        // Null optional values are left out of the body rather than put in as null, so a mailbox
        // without a character and a first page with no lastKeys simply lack those keys.
        if (characterId != null) {
            body.put("characterId", characterId);
        }
        body.put("pageSize", pageSize);
        body.put("sortType", sortType);
        if (lastKeys != null) {
            body.put("lastKeys", lastKeys);
        }
        super.setMessageBody(body);

        super.setResultClass(MailboxMailsResponseResult.class);
    }
}
