/*
 * Identifies a mailbox user by npsn and token. It defines value equality and a matching hash over
 * both fields, so equal users collapse in hash-based collections.
 */
package kr.co.callalin.npaccount.mailbox.internal.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.util.NXJsonUtil;

import java.util.Arrays;

public class MailboxUser {
	public final long npsn;
	@NonNull
	public final String npToken;

	public MailboxUser(long npsn, @NonNull String npToken) {
		this.npsn = npsn;
		// A null token is stored as "", so equals can call npToken.equals without a
		// NullPointerException.
		this.npToken = npToken == null ? "" : npToken;
	}

	@NonNull
	@Override
	public String toString() {
		return NXJsonUtil.toJsonString(this);
	}

	@Override
	public int hashCode() {
		// npsn is boxed to a Long here, and the hash uses the same two fields that equals
		// compares.
		return Arrays.hashCode(new Object[]{npsn, npToken});
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// instanceof also returns false for null, which satisfies equals' rule that no object
		// equals null.
		if(!(obj instanceof MailboxUser)) {
			return false;
		}

		if(this == obj) {
			return true;
		}

		MailboxUser mailboxUser = (MailboxUser) obj;
		return npsn == mailboxUser.npsn && npToken.equals(mailboxUser.npToken);
	}
}
