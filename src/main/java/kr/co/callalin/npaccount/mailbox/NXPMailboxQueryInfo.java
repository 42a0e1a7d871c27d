/*
 * Mutable settings for one mailbox query: the mailbox type, the sort type and the page size. The
 * fields are public and also have setters. sortType stays null and pageSize stays 0 unless set.
 * NXPMailbox converts this object into its internal query form before it sends the request.
 */
package kr.co.callalin.npaccount.mailbox;

import androidx.annotation.NonNull;

public class NXPMailboxQueryInfo {
	public NXPMailboxType mailboxType;
	public NXPMailboxSortType sortType;
	public int pageSize;

	/**
	 * Only the mailbox type is given at construction; the other fields keep their defaults until
	 * set.
	 */
	public NXPMailboxQueryInfo(NXPMailboxType mailboxType) {
		this.mailboxType = mailboxType;
	}

	public NXPMailboxType getMailboxType() {
		return mailboxType;
	}

	public void setMailboxType(NXPMailboxType mailboxType) {
		this.mailboxType = mailboxType;
	}

	public NXPMailboxSortType getSortType() {
		return sortType;
	}

	public void setSortType(NXPMailboxSortType sortType) {
		this.sortType = sortType;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@NonNull
	@Override
	public String toString() {
		return "mailboxType : " + mailboxType + ", sortType : " + sortType + ", pageSize : " + pageSize;
	}
}
