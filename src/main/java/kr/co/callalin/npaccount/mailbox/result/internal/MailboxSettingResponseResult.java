package kr.co.callalin.npaccount.mailbox.result.internal;

import com.callalin.core.requestpostman.result.NXToyResult;

import org.json.JSONObject;

/**
 * The Boara server's answer to a setting request. mailboxName maps a mailbox type name to the
 * name shown for it.
 */
public class MailboxSettingResponseResult extends NXToyResult {
    public String iconUrl;
    /**
     * Keys are mailbox type names and values are the shown names; a type with no entry has no name
     * here.
     */
    public JSONObject mailboxName = new JSONObject();
    public boolean useAccountMail;
    public boolean useCharacterMail;
    public boolean useNoteMail;
    public boolean useAccountNoteMail;
}
