package kr.co.callalin.npaccount.mailbox.result;

/**
 * Setting of the character mailbox: the name shown for it.
 */
public class NXToyMailboxCharacterSettingInfo {
    public final String name;

    /**
     * The name is stored as given and may be null.
     */
    public NXToyMailboxCharacterSettingInfo(String name) {
        this.name = name;
    }
}
