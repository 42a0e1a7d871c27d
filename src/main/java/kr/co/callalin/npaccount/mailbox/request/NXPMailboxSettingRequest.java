/*
 * Builds an authorized GET for the setting path, and the reply is parsed into
 * MailboxSettingResponseResult. It needs only the token, with no npsn or character.
 */
package kr.co.callalin.npaccount.mailbox.request;

import androidx.annotation.NonNull;

import com.callalin.core.requestpostman.constants.NXToyRequestMethod;
import com.callalin.core.requestpostman.request.NXPToyServerRequestConstants;
import com.callalin.core.requestpostman.request.NXToyBoaraRequest;

import java.util.HashMap;
import java.util.Map;

import kr.co.callalin.npaccount.mailbox.result.internal.MailboxSettingResponseResult;

/**
 * The service's mailbox setting (icon, mailbox names, which mailboxes are used) from the Boara
 * server.
 */
public class NXPMailboxSettingRequest extends NXToyBoaraRequest {

    public NXPMailboxSettingRequest(@NonNull String npToken) {
        super.setMethod(NXToyRequestMethod.GET);
        super.addPathToHttpURL("/box-api/v1/setting");

        Map<String, String> header = new HashMap<>();
        // The token goes in as "Toy " plus the token, the same scheme the events and mails
        // requests use.
        header.put(NXPToyServerRequestConstants.AUTHORIZATION, "Toy " + npToken);
        super.putMessageHeader(header);

        super.setResultClass(MailboxSettingResponseResult.class);
    }
}
