/*
 * Tests of the NPAccount mailbox calls against the test server held by ExampleSetup: paged queries
 * carried on by lastKeys, new-mail polling driven by activity lifecycle callbacks, error codes and
 * the setting info. signedInWithMail signs a guest user in, seeds five account mails on the server
 * and initializes the mailbox. setup.await turns each callback API into a return value. The
 * polling tests first re-register the lifecycle forwarder, then advance the main looper's clock
 * with pollUntil until the observer has been told.
 */
package kr.co.callalin.npaccount.mailbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.mailbox.result.NXToyMail;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxResult;
import kr.co.callalin.npaccount.mailbox.result.NXToyMailboxSettingResult;
import standin.server.RoutesServices;

@RunWith(RobolectricTestRunner.class)
public class NXPMailboxJobTest {

    /**
     * The npsn is used both as the session's user id and as the mailbox owner on the server, so
     * each test uses a different number to keep its mail apart.
     */
    private static NPAccount signedInWithMail(ExampleSetup setup, long npsn) {
        // Updating the session with a guest user gives the mailbox requests a signed-in user whose
        // token is "token-" followed by the npsn.
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(String.valueOf(npsn)).setNpToken("token-" + npsn).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
        // created 1..5, expiring in the opposite order
        for (int i = 1; i <= 5; i++) {
            // For example, m1 gets 1000 and 99000 and m5 gets 5000 and 95000, so both LATEST and
            // EXPIRATION order begin with m5, as the later assertions expect.
            RoutesServices.addMail(setup.server, String.valueOf(npsn), "ACCOUNT", "", "m" + i, "mail " + i, 1000L * i, 100_000L - 1000L * i);
        }
        NPAccount account = setup.account();
        // A default NXPMailboxInitialInfo sets no observer and no character.
        account.initializeMailbox(new NXPMailboxInitialInfo());
        setup.waitFor(() -> true);
        return account;
    }

    /**
     * Builds a query on the ACCOUNT mailbox; the error test passes a page size of 0 to get a
     * server-side error.
     */
    private static NXPMailboxQueryInfo query(NXPMailboxSortType sort, int pageSize) {
        NXPMailboxQueryInfo info = new NXPMailboxQueryInfo(NXPMailboxType.ACCOUNT);
        info.setSortType(sort);
        info.setPageSize(pageSize);
        return info;
    }

    /**
     * Returns the mail ids of one page in the order the server returned them.
     */
    private static List<String> ids(NXToyMailboxResult result) {
        List<String> ids = new ArrayList<>();
        for (NXToyMail mail : result.result.mails) {
            ids.add(mail.mailId);
        }
        return ids;
    }

    @Test
    public void mailboxPagesThroughInTheOrderAskedAndEndsWithNoMoreMail() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = signedInWithMail(setup, 5001001L);

            NXToyMailboxResult first = setup.await(done -> account.queryMailbox(query(NXPMailboxSortType.LATEST, 2), done::accept));
            assertEquals(0, first.errorCode);
            assertEquals(List.of("m5", "m4"), ids(first));
            // A full page of 2 out of 5 mails must come with lastKeys that are not empty, since
            // more pages follow.
            assertFalse(first.result.lastKeys.isEmpty());

            NXToyMailboxResult second = setup.await(done -> account.queryNextMailbox(first.result.lastKeys, done::accept));
            assertEquals(List.of("m3", "m2"), ids(second));
            NXToyMailboxResult last = setup.await(done -> account.queryNextMailbox(second.result.lastKeys, done::accept));
            assertEquals(List.of("m1"), ids(last));
            // The page holding the last mail returns empty lastKeys, and passing those back gives
            // MAILBOX_NO_MORE_MAIL_LIST rather than starting again from the first page.
            assertEquals("", last.result.lastKeys);

            NXToyMailboxResult none = setup.await(done -> account.queryNextMailbox(last.result.lastKeys, done::accept));
            assertEquals(NXToyErrorCode.MAILBOX_NO_MORE_MAIL_LIST.getCode(), none.errorCode);

            NXToyMailboxResult byExpiry = setup.await(done -> account.queryMailbox(query(NXPMailboxSortType.EXPIRATION, 3), done::accept));
            // With a page size of 3, the five mails split into pages of 3 and 2.
            assertEquals(List.of("m5", "m4", "m3"), ids(byExpiry));
            // the next page keeps the expiry order of the query that issued the keys
            NXToyMailboxResult byExpiryNext = setup.await(done -> account.queryNextMailbox(byExpiry.result.lastKeys, done::accept));
            assertEquals(List.of("m2", "m1"), ids(byExpiryNext));
        }
    }

    /**
     * Robolectric makes a new Application for each test while the manager's statics stay, so its
     * forwarder is registered again with this test's Application.
     */
    private static void trackMailboxLifecycle() throws Exception {
        // The private forwarder field is cleared on the singleton so that registerToApplication
        // attaches it to this test's Application, and then NXPMailbox is added as a listener; both
        // polling tests call this before ExampleSetup.start.
        Field forwarder = NXPActivityLifecycleCallbackManager.class.getDeclaredField("lifeCycleCallbacks");
        forwarder.setAccessible(true);
        forwarder.set(NXPActivityLifecycleCallbackManager.getInstance(), null);
        NXPActivityLifecycleCallbackManager.getInstance().registerToApplication(RuntimeEnvironment.getApplication());
        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(NXPMailbox.getInstance());
    }

    @Test
    public void newMailIsPolledAndToldOnceUntilItChanges() throws Exception {
        trackMailboxLifecycle();

        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = signedInWithMail(setup, 5001003L);
            // This mail belongs only to the character hero-2, so hero-1's character flag stays
            // false until the link is changed.
            RoutesServices.addMail(setup.server, "5001003", "CHARACTER", "hero-2", "c1", "guild reward", 1000L, 100_000L);
            List<NXPMailboxEventSet> told = new ArrayList<>();
            NXPMailboxInitialInfo info = new NXPMailboxInitialInfo();
            info.setCharacterId("hero-1");
            // Each event set the observer is told is appended, so told.size() counts the
            // notifications.
            info.setMailboxEventObserver(told::add);
            account.initializeMailbox(info);

            // the first poll goes 3 seconds after tracking starts
            pollUntil(setup, () -> told.size() == 1);
            assertTrue(told.get(0).account);
            assertFalse("hero-1 has no mail", told.get(0).character);
            assertFalse(told.get(0).note);

            // asking again tells the same set once more
            account.checkMailbox();
            // No waiting comes before this check, so checkMailbox must have told the observer by
            // the time it returns.
            assertEquals(2, told.size());

            // the other character's mailbox is polled from now on
            account.changeCharacterLinkedMailbox("hero-2");
            pollUntil(setup, () -> told.size() == 3);
            // The third set reports character mail because c1 is linked to hero-2.
            assertTrue(told.get(2).character);
        }
    }

    @Test
    public void theNextUsersNewMailIsToldAfterASwitch() throws Exception {
        trackMailboxLifecycle();

        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = signedInWithMail(setup, 5001004L);
            // The new user's mail is seeded before the switch, so the first poll after the switch
            // finds it.
            RoutesServices.addMail(setup.server, "5001005", "ACCOUNT", "", "b1", "welcome", 1000L, 100_000L);
            List<NXPMailboxEventSet> told = new ArrayList<>();
            NXPMailboxInitialInfo info = new NXPMailboxInitialInfo();
            info.setMailboxEventObserver(told::add);
            account.initializeMailbox(info);
            pollUntil(setup, () -> told.size() == 1);

            // another user signs in with new mail of the same kinds
            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("5001005").setNpToken("token-5001005").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            pollUntil(setup, () -> told.size() == 2);
            assertTrue(told.get(1).account);
        }
    }

    /**
     * Runs up to 20 rounds, each advancing the main looper's clock by one second to run due timers
     * (a poll 3 seconds in needs about three rounds) and pausing 100 ms of real time between
     * rounds; the final waitFor fails the test if the condition is still false.
     */
    private static void pollUntil(ExampleSetup setup, java.util.function.BooleanSupplier told) throws InterruptedException {
        for (int i = 0; i < 20 && !told.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        setup.waitFor(told);
    }

    @Test
    public void unknownKeysServerErrorsAndSettingsAreReported() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = signedInWithMail(setup, 5001002L);

            // These keys were not returned by any earlier query of this client, so the client
            // cannot find the query they belong to and reports MAILBOX_NOT_FOUND_QUERY_INFO.
            NXToyMailboxResult unknown = setup.await(done -> account.queryNextMailbox("eyJvZmZzZXQiOjJ9", done::accept));
            assertEquals(NXToyErrorCode.MAILBOX_NOT_FOUND_QUERY_INFO.getCode(), unknown.errorCode);

            // the server's code 4 (bad page size) comes back shifted into the mailbox range
            NXToyMailboxResult badPage = setup.await(done -> account.queryMailbox(query(NXPMailboxSortType.LATEST, 0), done::accept));
            assertEquals(NXToyErrorCode.MAILBOX_SERVER_NOT_AVAILABLE.getCode() + 4, badPage.errorCode);

            NXToyMailboxSettingResult setting = setup.await(done -> account.getMailboxSettingInfo(done::accept));
            // The setting info comes from the server: the account mailbox's name and the note
            // mailbox's type.
            assertEquals("Account mail", setting.result.account.name);
            assertEquals(NXPNoteMailboxType.CHARACTER, setting.result.note.type);

            // Passing null signs the user out, so the next query is refused with
            // TOYSERVER_AUTH_NOT_VALID.
            NXToySessionManager.getInstance().onUpdateUser(null);
            setup.waitFor(() -> true);
            NXToyMailboxResult signedOut = setup.await(done -> account.queryMailbox(query(NXPMailboxSortType.LATEST, 2), done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);
        }
    }
}
