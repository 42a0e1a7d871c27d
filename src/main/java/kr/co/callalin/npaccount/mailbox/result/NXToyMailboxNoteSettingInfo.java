package kr.co.callalin.npaccount.mailbox.result;

import kr.co.callalin.npaccount.mailbox.NXPNoteMailboxType;

/**
 * Setting of the note mailbox: the name shown for it and whether it belongs to the account or to
 * the character.
 */
public class NXToyMailboxNoteSettingInfo {
    public final String name;
    public final NXPNoteMailboxType type;

    /**
     * type decides whether the note mailbox follows the account or the character.
     */
    public NXToyMailboxNoteSettingInfo(String name, NXPNoteMailboxType type) {
        this.name = name;
        this.type = type;
    }
}
