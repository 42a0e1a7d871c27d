package kr.co.callalin.npaccount.mailbox;

/**
 * Order of the mails in a page; the name is sent to the server.
 */
public enum NXPMailboxSortType {
    /** Newest mail first. */
    LATEST,
    /** Mail that expires soonest first. */
    EXPIRATION
}
