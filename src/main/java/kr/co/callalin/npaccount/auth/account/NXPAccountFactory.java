/*
 * Picks the Account implementation for an authentication environment and gives it shared
 * singletons: the auth manager, the current session, and the locale manager, which acts as the
 * string resource reader.
 */
package kr.co.callalin.npaccount.auth.account;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.callalin.core.session.NXToySession;
import com.callalin.core.session.NXToySessionManager;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.auth.NXToyAuthManager;

public class NXPAccountFactory {

	@Nullable
	public static Account getAccount(@NonNull Context context, @NonNull NXPAuthenticationEnvironment environment) {
		final NXToyAuthManager authManager = NXToyAuthManager.getInstance();
		final NXToySession session = NXToySessionManager.getInstance().getSession();
		final NXToyLocaleManager localeManager = NXToyLocaleManager.getInstance(context);
		switch (environment) {
			case TPA:
			case KRPC:
				return new NXPKrpcAccount(context, localeManager, authManager, session);
			case ARENA:
				return new NXPArenaAccount(localeManager, authManager, session);
			// Environments without a deletion flow yield null, so callers must check the result
			// before calling delete.
			default:
				return null;
		}
	}
}
