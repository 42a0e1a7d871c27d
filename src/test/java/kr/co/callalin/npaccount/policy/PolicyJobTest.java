/*
 * Tests of the policy calls made through NPAccount and NXPPolicyManager against the test server:
 * reading and validating a policy, the funds settlement screens, the ad-message policy tied to the
 * device's phone number, the SMS, phone number and email policies, the settings screen, and the
 * local rules of getPolicyStatus. signIn sets a guest session, and setStatus writes per-user
 * policy statuses into the server's shared state. Many calls report a general NXToyResult, so
 * setup.<NXToyResult>await fixes the callback's type and the test then casts to the specific
 * result.
 */
package kr.co.callalin.npaccount.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToyTerm;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyEmailPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyGetSmsEnabledResult;
import kr.co.callalin.npaccount.auth.result.NXToyPhoneNumberPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import kr.co.callalin.npaccount.auth.result.model.NXPPolicy;
import standin.server.RoutesServices;

@RunWith(RobolectricTestRunner.class)
public class PolicyJobTest {

    private static void signIn(String npsn) {
        // Uses the same user id and token scheme as the other job tests, so the server sees each
        // npsn as its own user.
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(npsn).setNpToken("token-" + npsn).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
    }

    @SuppressWarnings("unchecked")
    private static void setStatus(ExampleSetup setup, String npsn, int type, int status) {
        ((Map<String, Integer>) setup.server.state.computeIfAbsent(RoutesServices.POLICY_STATUS, k -> new ConcurrentHashMap<>())).put(npsn + ":" + type, status);
    }

    @Test
    public void aPolicyIsReadValidatedAndReadAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            signIn("9001");
            NXToyPolicyResult before = (NXToyPolicyResult) setup.<NXToyResult>await(done -> account.getPolicy("terms", done::accept));
            // Before validation, the first policy returned for "terms" has the code 2505.
            assertEquals(2505, before.result.policy.get(0).code);

            Map<String, Object> data = new HashMap<>();
            data.put("phone", "01012345678");
            data.put("method", "put");
            // Validating code 2505 with a phone number and method "put" returns the code 2504 in
            // its result.
            NXToyValidatePolicyResult validated = (NXToyValidatePolicyResult) setup.<NXToyResult>await(done -> account.validatePolicy(2505, data, done::accept));
            assertEquals(0, validated.errorCode);
            assertEquals(2504, validated.result.code);

            // the ad message setting is the phone number policy, now agreed
            NXPGetAdMessagePolicyResult adMessage = setup.await(done -> account.getAdMessagePolicy(done::accept));
            assertTrue(adMessage.result.enable);
            // After the validation, the ad-message policy reads as enabled and is named
            // phoneNumber.
            assertEquals("phoneNumber", adMessage.result.name);
        }
    }

    @Test
    public void fundsSettlementShowsTheScreenItsStatusAsksFor() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXToyFundsSettlementPolicyResult signedOut = (NXToyFundsSettlementPolicyResult) setup.<NXToyResult>await(done -> account.showFundsSettlement(setup.game, "gem", "1000", "p1", done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);
            // Even when refused, the result still echoes the product id it was asked about.
            assertEquals("p1", signedOut.result.productId);

            signIn("9002");
            // With status -1 for type 3, the result's policy status is 0 and no
            // NPFundsSettlementDialog is added.
            setStatus(setup, "9002", 3, -1);
            NXToyFundsSettlementPolicyResult none = (NXToyFundsSettlementPolicyResult) setup.<NXToyResult>await(done -> account.showFundsSettlement(setup.game, "gem", "1000", "p1", done::accept));
            assertEquals("no funds settlement policy: nothing is shown", 0, none.result.policy.getStatus());
            assertNull(setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementDialog"));

            setStatus(setup, "9002", 3, 2);
            // The callback goes into an AtomicReference so the test can check afterwards whether
            // it was called at all.
            AtomicReference<NXToyResult> pending = new AtomicReference<>();
            account.showFundsSettlement(setup.game, "gem", "1000", "p1", pending::set);
            setup.waitFor(() -> setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementDialog") != null);
            // With status 2, the dialog is shown and the callback stays uncalled while the dialog
            // waits.
            assertNull("waits for the user", pending.get());

            setStatus(setup, "9002", 3, 1);
            account.showFundsSettlement(setup.game, "gem", "1000", "p1", pending::set);
            setup.waitFor(() -> setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog") != null);
            // Idling the main looper lets posted work run; the callback may then be uncalled or
            // called with code 0, but the confirm dialog must still be showing.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(pending.get() != null && pending.get().errorCode != 0);
            assertNotNull(setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog"));
        }
    }

    @Test
    public void adMessagesTurnOnAndOffWithTheDevicesNumber() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            signIn("9004");
            // Granting both phone permissions and setting a line-1 number gives the call a device
            // number to read.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
            ShadowTelephonyManager phone = shadowOf((TelephonyManager) setup.game.getSystemService(Context.TELEPHONY_SERVICE));
            phone.setLine1Number("01012345678");
            assertEquals(0, setup.<NXToyResult>await(done -> account.setAdMessagePolicy(setup.game, true, done::accept)).errorCode);
            assertTrue(setup.<NXPGetAdMessagePolicyResult>await(done -> account.getAdMessagePolicy(done::accept)).result.enable);
            Map<?, ?> kept = (Map<?, ?>) setup.server.state.get(RoutesServices.CONTACTS);
            // The server keeps the number in its CONTACTS map under "npsn:2505"; kept is that live
            // map, which is why the removal shows up at the later check without reading it again.
            assertEquals("the server keeps the device's number", "01012345678", kept.get("9004:2505"));

            assertEquals(0, setup.<NXToyResult>await(done -> account.setAdMessagePolicy(setup.game, false, done::accept)).errorCode);
            assertFalse(setup.<NXPGetAdMessagePolicyResult>await(done -> account.getAdMessagePolicy(done::accept)).result.enable);
            assertNull(kept.get("9004:2505"));

            phone.setLine1Number(null);
            // With no line number, enabling fails with FAILED_GET_PHONE_NUMBER before anything is
            // sent.
            NXToyResult noNumber = setup.await(done -> account.setAdMessagePolicy(setup.game, true, done::accept));
            assertEquals(NXToyErrorCode.FAILED_GET_PHONE_NUMBER.getCode(), noNumber.errorCode);
        }
    }

    @Test
    public void smsPhoneNumberAndEmailPoliciesAnswerAsTheUserAgreed() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPPolicyManager policies = NXPPolicyManager.getInstance();
            signIn("9006");
            com.callalin.core.preference.NXToyCommonPreferenceController preferences = com.callalin.core.preference.NXToyCommonPreferenceController.getInstance();
            // The stored country is saved and restored in finally, so later tests see the original
            // country even if an assertion fails.
            String country = preferences.getCountry();
            preferences.setCountry("KR");
            try {
                NXToyResult denied = setup.await(done -> policies.getSmsEnabled(setup.game, done::accept));
                // In KR, without phone permission, getSmsEnabled fails with PERMISSION_DENIED.
                assertEquals("in Korea the phone permission is needed", NXToyErrorCode.PERMISSION_DENIED.getCode(), denied.errorCode);

                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.READ_PHONE_STATE);
                assertFalse(((NXToyGetSmsEnabledResult) setup.<NXToyResult>await(done -> policies.getSmsEnabled(setup.game, done::accept))).result.isEnable);
                Map<String, Object> agree = new HashMap<>();
                agree.put("method", "put");
                // Agreeing to policy 2505 is what turns SMS from disabled to enabled in the next
                // check.
                setup.<NXToyResult>await(done -> policies.validatePolicy(2505, agree, done::accept));
                assertTrue(((NXToyGetSmsEnabledResult) setup.<NXToyResult>await(done -> policies.getSmsEnabled(setup.game, done::accept))).result.isEnable);
            } finally {
                preferences.setCountry(country);
            }
            // After that agreement, the phone number policy reports a subscription of 1 and
            // POLICY_AGREE; null is passed as the second argument.
            NXToyPhoneNumberPolicyResult phone = (NXToyPhoneNumberPolicyResult) setup.<NXToyResult>await(done -> policies.getPhoneNumberPolicy(setup.game, null, done::accept));
            assertEquals(1, phone.result.isSubscription);
            assertEquals(NXPPolicyManager.POLICY_AGREE, phone.result.policy.getStatus());

            assertEquals(0, ((NXToyEmailPolicyResult) setup.<NXToyResult>await(done -> policies.getEmailPolicy(setup.game, done::accept))).result.isSubscription);
            // Putting an address turns the email policy's subscription from 0 to 1, and its policy
            // type reads 2.
            setup.<NXToyResult>await(done -> policies.putEmailPolicy("player@example.com", done::accept));
            NXToyEmailPolicyResult email = (NXToyEmailPolicyResult) setup.<NXToyResult>await(done -> policies.getEmailPolicy(setup.game, done::accept));
            assertEquals(1, email.result.isSubscription);
            assertEquals(2, email.result.policy.getType());
        }
    }

    @Test
    public void allPoliciesAreSetAndTheSettingsScreenNeedsASignIn() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NXPPolicyManager policies = NXPPolicyManager.getInstance();
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXToyResult signedOut = setup.await(done -> policies.showPolicySettings(setup.game, done::accept));
            // The settings screen requires a signed-in user and answers TOYSERVER_AUTH_NOT_VALID
            // without one.
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            signIn("9007");
            // Setting all policies with two empty lists still succeeds with code 0.
            assertEquals(0, setup.<NXToyResult>await(done -> policies.setAllEnabledPolicy(setup.game, new ArrayList<>(), new ArrayList<>(), done::accept)).errorCode);
            // A null callback is accepted; success is seen only as the NXPAdInformationDialog
            // fragment appearing.
            policies.showPolicySettings(setup.game, null);
            setup.waitFor(() -> setup.game.getFragmentManager().findFragmentByTag("NXPAdInformationDialog") != null);
        }
    }

    /**
     * Builds a term with only an id and an agree flag, which is all getPolicyStatus compares.
     */
    private static NXToyTerm term(int id, int agree) {
        NXToyTerm term = new NXToyTerm();
        term.termID = id;
        term.isAgree = agree;
        return term;
    }

    @Test
    public void theLinkedTermsDecideThePolicyStatus() {
        NXPPolicyManager manager = NXPPolicyManager.getInstance();
        NXPPolicy policy = new NXPPolicy();
        policy.setTermsList(new ArrayList<>());
        // A policy with no linked terms counts as agreed, whatever the login terms are.
        assertEquals("no linked terms: agreed", NXPPolicyManager.POLICY_AGREE, manager.getPolicyStatus(Collections.emptyList(), policy));

        policy.setTermsList(Arrays.asList(term(1, 0), term(2, 0)));
        List<NXToyTerm> login = Arrays.asList(term(1, 1), term(3, 1));
        // The policy links terms 1 and 2, but the login list has 1 and 3; term 2 is missing, so
        // the status is POLICY_NONE, and only term 1 counts toward the agreed total of 1.
        assertEquals("a linked term the user never saw: not a recipient", NXPPolicyManager.POLICY_NONE, manager.getPolicyStatus(login, policy));
        assertEquals(1, manager.getAgreeTermsCountLinkedToPolicy(login, policy));

        login = Arrays.asList(term(1, 1), term(2, 0));
        assertEquals("one disagreed: the agreement dialog", NXPPolicyManager.POLICY_DISAGREE, manager.getPolicyStatus(login, policy));
        // The returned list takes each policy term's agree flag from the login terms, so term 1
        // comes back with isAgree 1 although the policy's own copy holds 0.
        assertEquals(1, manager.getPolicyTermsListFromLoginTermsList(login, policy).get(0).isAgree);

        login = Arrays.asList(term(2, 1), term(1, 1));
        // Both linked terms are agreed, so the status is POLICY_AGREE; the terms are matched by
        // id, so the reversed order does not matter.
        assertEquals(NXPPolicyManager.POLICY_AGREE, manager.getPolicyStatus(login, policy));
    }
}
