package kr.co.callalin.npaccount.mailbox;

/**
 * Whether the note mailbox belongs to the account or to the character.
 */
public enum NXPNoteMailboxType {
    /**
     * The note mailbox owner is set by the service's mailbox setting.
     */
    ACCOUNT,
    CHARACTER
}
