package kr.co.callalin.npaccount.mailbox;

/**
 * The mailboxes a user has. The name is sent to the server and keys the mailbox names in the
 * setting response.
 */
public enum NXPMailboxType {
    /**
     * Renaming a constant changes the value sent to the server and the setting key.
     */
    ACCOUNT,
    CHARACTER,
    NOTE
}
