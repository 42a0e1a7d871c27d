/*
 * Tests that NXToySessionManager stores the signed-in session and reads it back when built again.
 * restart clears the singleton through reflection and initializes a new one on the Robolectric
 * application. Each call therefore acts like a new process reading the same SharedPreferences. The
 * tests check that token updates survive, that the stored form hides the token, that sign-out and
 * auto sign-in users start logged out, and that a plain older session is moved over.
 */
package com.callalin.core.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** The session saved by NXToySessionManager and restored on the next start. */
@RunWith(RobolectricTestRunner.class)
public class NXToySessionManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A new process: a fresh manager reading what the last one stored. */
    private NXToySessionManager restart() throws Exception {
        Field instance = NXToySessionManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes getInstance build a new manager instead of returning the
        // one in memory.
        instance.set(null, null);
        NXToySessionManager manager = NXToySessionManager.getInstance();
        manager.initialize(context);
        return manager;
    }

    private static NXPUpdatedUser.Builder guest(String userId, String token) {
        return new NXPUpdatedUser.Builder().setUserId(userId).setNpToken(token).setLoginType(NXToyLoginType.LoginTypeGuest.getValue());
    }

    @Test
    public void signedInSessionIsRestoredEncryptedAndTokenUpdatesStick() throws Exception {
        NXToySessionManager manager = restart();
        manager.onUpdateUser(guest("1001", "token-a").build());
        manager.onUpdateToken("token-b");

        NXToySession restored = restart().getSession();
        assertEquals("1001", restored.getUserId());
        assertEquals("token-b", restored.getNptoken());
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), restored.getType());
        // Each restart reads the store again, so the credential carries the updated token too.
        assertEquals("token-b", restart().getAuthRequestCredential().getNpToken());

        SharedPreferences raw = context.getSharedPreferences("encryptedSessionPref", Context.MODE_PRIVATE);
        // The raw preference entries must not contain the token text, so it is not stored in
        // readable form.
        assertFalse("stored encrypted", raw.getAll().toString().contains("token-b"));
    }

    @Test
    public void signOutAndAutoSignInUsersAreNotRestored() throws Exception {
        NXToySessionManager manager = restart();
        manager.onUpdateUser(guest("1001", "token-a").build());
        manager.onUpdateUser(null);
        assertNull(restart().getValidSession());

        // A user with setMemberSNForAutoSignIn set is not restored as a valid session. The next
        // start keeps 77 in the OTP user session and the guest provider code.
        restart().onUpdateUser(guest("2002", "token-c").setMemberSNForAutoSignIn(77L).build());
        NXToySessionManager next = restart();
        assertNull("an auto sign-in user starts logged out", next.getValidSession());
        assertEquals(77L, next.getOtpUserSession().getMemberSNForAutoSignIn());
        assertEquals(NXToyLoginType.LoginTypeGuest.getValue(), next.getAuthProviderCode());
    }

    @Test
    public void anOldPlainSessionIsMovedIntoTheEncryptedStore() throws Exception {
        SharedPreferences old = context.getSharedPreferences("NPSNSPref", Context.MODE_PRIVATE);
        // Writes a session the way the older plain NPSNSPref store held it, under the key toy.
        old.edit().putString("toy", "{\"userId\":\"3003\",\"nptoken\":\"token-d\",\"type\":9999}").commit();

        NXToySession session = restart().getSession();
        assertEquals("3003", session.getUserId());
        // Reading it removes the old key, and a second restart still finds the session in the
        // encrypted store.
        assertFalse(old.contains("toy"));
        assertEquals("3003", restart().getSession().getUserId());
    }
}
