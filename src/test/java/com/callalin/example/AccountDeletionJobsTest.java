package com.callalin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.session.NXToySessionManager;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The deleteAccount job in the service's sign-in environments (JobsDeletion): KRPC (the member
 * site's unregister page, which asks an OTP member for its OTP) and Arena (the deletion request)
 * delete the account and end the session; a cancel on the alert, a guest, a TPA service whose
 * settings do not allow deletion and a wrong OTP code each answer their code.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDeletionJobsTest {

    /** Runs the job with the input; returns what it printed. */
    private static String run(ExampleSetup setup, String input) {
        // printed clears game.done and waits for it again, so the answer below is this job's own.
        return setup.printed(() -> JobsDeletion.deleteAccount(setup.game, setup.account(), input));
    }

    private static int answer(String printed) {
        // Reads the JSON after the last "deleteAccount: " up to the end of its line, so earlier
        // output with that prefix is ignored.
        String last = printed.substring(printed.lastIndexOf("deleteAccount: ") + "deleteAccount: ".length()).split("\n")[0];
        return JsonParser.parseString(last).getAsJsonObject().get("errorCode").getAsInt();
    }

    private static boolean signedIn(ExampleSetup setup) {
        // Any "token." key on the server counts as a sign-in; no particular member is checked.
        return setup.server.state.keySet().stream().anyMatch(key -> key.startsWith("token."));
    }

    @Test
    public void krpcDeletesThroughTheUnregisterPageAfterItsOtp() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Comma-separated input: the environment, then the alert answer, then the OTP answer.
            String printed = run(setup, "krpc,confirm,otp");
            assertTrue(printed, printed.contains("Example PC Game") && printed.contains("the unregister page's callback: javascript:secedeWithOtp('"));
            assertEquals(printed, 0, answer(printed));
            assertTrue("the account is gone", !signedIn(setup));
            // A session type of -1 shows the session ended along with the account.
            assertEquals(-1, NXToySessionManager.getInstance().getSession().getType());
        }
    }

    @Test
    public void aWrongOtpCodeClosesThePageAndTheAccountStays() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // A wrong OTP code closes the page with 90020, and the token stays.
            String printed = run(setup, "tpa,confirm,wrong");
            assertEquals(printed, 90020, answer(printed));
            assertTrue(signedIn(setup));
        }
    }

    @Test
    public void arenaDeletesByItsRequest() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "arena,confirm");
            assertEquals(printed, 0, answer(printed));
            assertTrue(!signedIn(setup));
        }
    }

    @Test
    public void cancelOnTheAlertKeepsTheAccount() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "krpc,cancel");
            // Cancelling on the alert answers 90021 and deletes nothing.
            assertEquals(printed, 90021, answer(printed));
            assertTrue(signedIn(setup));
        }
    }

    @Test
    public void aGuestFailsAtOnce() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "guest");
            assertEquals(printed, 90022, answer(printed));
            // A guest is refused with 90022 before any deletion alert is printed.
            assertTrue(printed, !printed.contains("deletion alert"));
        }
    }

    @Test
    public void aServiceNotAllowingItShowsTheNoticeThenNotSupported() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "nodelete");
            // The notice is printed, then the job answers 90029.
            assertTrue(printed, printed.contains("notice: "));
            assertEquals(printed, 90029, answer(printed));
        }
    }
}
