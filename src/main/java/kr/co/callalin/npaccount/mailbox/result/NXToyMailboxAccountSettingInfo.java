package kr.co.callalin.npaccount.mailbox.result;

/**
 * Setting of the account mailbox: the name shown for it.
 */
public class NXToyMailboxAccountSettingInfo {
    public final String name;

    /**
     * The name is stored as given and may be null.
     */
    public NXToyMailboxAccountSettingInfo(String name) {
        this.name = name;
    }
}
