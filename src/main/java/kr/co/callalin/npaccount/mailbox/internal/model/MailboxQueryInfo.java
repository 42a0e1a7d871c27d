/*
 * Keeps a mailbox query's fixed settings, copied from the public NXPMailboxQueryInfo, together
 * with a growing set of cursor strings issued for that query. MailboxDataManager adds each new
 * cursor and later checks membership to find which query a cursor belongs to.
 */
package kr.co.callalin.npaccount.mailbox.internal.model;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.Set;

import kr.co.callalin.npaccount.mailbox.NXPMailboxQueryInfo;
import kr.co.callalin.npaccount.mailbox.NXPMailboxSortType;
import kr.co.callalin.npaccount.mailbox.NXPMailboxType;

public class MailboxQueryInfo {
    public final NXPMailboxType mailboxType;
    public final NXPMailboxSortType sortType;
    public final int pageSize;

    /**
     * Only grows here. Adding the same cursor twice leaves one entry, and membership is exact
     * string equality.
     */
    private Set<String> lastKeysSet;

    public MailboxQueryInfo(@NonNull NXPMailboxQueryInfo mailboxQueryInfo) {
        this.mailboxType = mailboxQueryInfo.mailboxType;
        this.sortType = mailboxQueryInfo.sortType;
        this.pageSize = mailboxQueryInfo.pageSize;

        lastKeysSet = new HashSet<>();
    }

    public boolean containsLastKeys(String lastKeys) {
        return lastKeysSet.contains(lastKeys);
    }

    public void addLastKeys(String lastKeys) {
        lastKeysSet.add(lastKeys);
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString() + " mailboxType : " + mailboxType + ", sortType : " + sortType + ", pageSize : " + pageSize + ", lastKeysSet : " + lastKeysSet;
    }
}
