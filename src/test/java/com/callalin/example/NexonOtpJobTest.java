package com.callalin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.session.NXToySessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The nexonOtp job: a LINE sign-in in KRPC with the Nexon OTP step (NXPNexonPlayOtpProvider) on
 * the stand-in's security page; the device registration, the provider's codes for a failed and a
 * closed page, and an account whose security state needs no step.
 */
@RunWith(RobolectricTestRunner.class)
public class NexonOtpJobTest {

    /** Runs the job on the input; returns what it printed. */
    private static String run(ExampleSetup setup, String input) {
        // printed clears game.done before the job and waits for it again afterwards, so the job
        // has to set done when it finishes or the wait fails after 30 seconds.
        return setup.printed(() -> JobsNexonOtp.nexonOtp(setup.game, setup.account(), input));
    }

    @Test
    public void theRightCodeOfTheAppSignsIn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "success");
            // The page's redirect to the nexonotp scheme with a token, followed by a sign-in
            // result for member number 100000001, shows the step passed and the sign-in went on.
            assertTrue(printed, printed.contains("the page answers: 200 nexonotp://success?token="));
            assertTrue(printed, printed.contains("nexonOtp: {\"result\":{\"loginResultType\":0,\"nsrrsPenaltyInfo\":null,\"npSN\":100000001,"));
        }
    }

    @Test
    public void aRegisteredDeviceFinishesTheAuthentication() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "register");
            assertTrue(printed, printed.contains("the page answers: 200 registereddevice://complete"));
            assertTrue(printed, printed.contains("\"npSN\":100000001,") && printed.contains("\"errorCode\":0,"));
            // The registered devices are kept in the server state under otp.devices plus the
            // member number; exactly one entry shows the device was stored once.
            List<?> devices = (List<?>) setup.server.state.get("otp.devices.100000001");
            assertEquals(1, devices.size());
            assertTrue(String.valueOf(devices), String.valueOf(devices).endsWith(":android:15:robolectric (robolectric)]"));
        }
    }

    @Test
    public void aFailedOrClosedPageAnswersTheProvidersCode() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Both runs share one setup. A failed page gives the provider's code 91300 with its
            // text, and a closed page gives 10006.
            assertTrue(run(setup, "failure").contains("\"errorCode\":91300,\"errorText\":\"OTP authentication failed\""));
            assertTrue(run(setup, "close").contains("\"errorCode\":10006,"));
            // No token under the member number shows that neither run ended in a sign-in.
            assertFalse("nobody signed in", setup.server.state.containsKey("token.100000001"));
        }
    }

    @Test
    public void noStepNeededSignsInStraightOn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "none");
            // With no step needed, the output never mentions the OTP security page, yet the
            // sign-in result still has error code 0.
            assertFalse(printed, printed.contains("OTP security page"));
            assertTrue(printed, printed.contains("\"npSN\":100000001,") && printed.contains("\"errorCode\":0,"));
        }
    }

    @Test
    public void theSignInKeepsTheMemberNumberForTheNextAutoSignIn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            String printed = run(setup, "success");
            assertTrue(printed, printed.contains("\"npSN\":100000001,") && printed.contains("\"errorCode\":0,"));
            // After the successful sign-in, the OTP user session in the session manager singleton
            // holds member number 100000001 for the next auto sign-in.
            assertEquals(100000001L, NXToySessionManager.getInstance().getOtpUserSession().getMemberSNForAutoSignIn());
        }
    }
}
