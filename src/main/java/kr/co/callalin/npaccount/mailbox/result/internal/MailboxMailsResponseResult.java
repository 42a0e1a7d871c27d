package kr.co.callalin.npaccount.mailbox.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Boara server's answer to a mails request: the mails of the page and the keys of the next
 * page (empty or absent on the last page).
 */
public class MailboxMailsResponseResult extends NXToyResult {
    public List<JSONObject> mails = new ArrayList<>();
    /**
     * Null or empty on the last page; otherwise these keys ask for the next page.
     */
    public JSONObject lastKeys;
}
