package kr.co.callalin.npaccount.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPGetAdMessagePolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyFundsSettlementPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyPolicyResult;
import kr.co.callalin.npaccount.auth.result.NXToyValidatePolicyResult;
import standin.server.RoutesE;

@RunWith(RobolectricTestRunner.class)
public class PolicyJobTest {

    private static void signIn(String npsn) {
        NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                .setUserId(npsn).setNpToken("token-" + npsn).setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
    }

    @SuppressWarnings("unchecked")
    private static void setStatus(ExampleSetup setup, String npsn, int type, int status) {
        ((Map<String, Integer>) setup.server.state.computeIfAbsent(RoutesE.POLICY_STATUS, k -> new ConcurrentHashMap<>())).put(npsn + ":" + type, status);
    }

    @Test
    public void aPolicyIsReadValidatedAndReadAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            signIn("9001");
            NXToyPolicyResult before = (NXToyPolicyResult) setup.<NXToyResult>await(done -> account.getPolicy("terms", done::accept));
            assertEquals(2505, before.result.policy.get(0).code);

            Map<String, Object> data = new HashMap<>();
            data.put("phone", "01012345678");
            data.put("method", "put");
            NXToyValidatePolicyResult validated = (NXToyValidatePolicyResult) setup.<NXToyResult>await(done -> account.validatePolicy(2505, data, done::accept));
            assertEquals(0, validated.errorCode);
            assertEquals(2504, validated.result.code);

            // the ad message setting is the phone number policy, now agreed
            NXPGetAdMessagePolicyResult adMessage = setup.await(done -> account.getAdMessagePolicy(done::accept));
            assertTrue(adMessage.result.enable);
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
            assertEquals("p1", signedOut.result.productId);

            signIn("9002");
            setStatus(setup, "9002", 3, -1);
            NXToyFundsSettlementPolicyResult none = (NXToyFundsSettlementPolicyResult) setup.<NXToyResult>await(done -> account.showFundsSettlement(setup.game, "gem", "1000", "p1", done::accept));
            assertEquals("no funds settlement policy: nothing is shown", 0, none.result.policy.getStatus());
            assertNull(setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementDialog"));

            setStatus(setup, "9002", 3, 2);
            AtomicReference<NXToyResult> pending = new AtomicReference<>();
            account.showFundsSettlement(setup.game, "gem", "1000", "p1", pending::set);
            setup.waitFor(() -> setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementDialog") != null);
            assertNull("waits for the user", pending.get());

            setStatus(setup, "9002", 3, 1);
            account.showFundsSettlement(setup.game, "gem", "1000", "p1", pending::set);
            setup.waitFor(() -> setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog") != null);
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(pending.get() != null && pending.get().errorCode != 0);
            assertNotNull(setup.game.getFragmentManager().findFragmentByTag("NPFundsSettlementItemConfirmDialog"));
        }
    }
}
