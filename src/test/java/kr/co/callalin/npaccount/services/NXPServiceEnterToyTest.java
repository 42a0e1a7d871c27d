/*
 * Replaces the server's "/sdk/enterToy.nx" route with a handler that returns answer() JSON, and
 * calls NXPService.enterToy directly. The first test answers with maintenance and counts hits on
 * the route. It checks that a second call gets the same answer without reaching the route, and
 * that the service is left not loaded. The second test returns one shared service JsonObject on
 * every call and changes its flags between calls, to show how getAuthenticationEnvironment and
 * canDeleteGlobalAccount follow them. Both tests clear the cached enterToy JSON first, so an
 * answer left over from earlier cannot be replayed.
 */
package kr.co.callalin.npaccount.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.example.ExampleSetup;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

import kr.co.callalin.npaccount.auth.NXPAuthenticationEnvironment;
import kr.co.callalin.npaccount.auth.result.NXPToyInitialInfoResult;
import kr.co.callalin.npaccount.maintenance.NXPToyServiceMaintenanceData;

/**
 * enterToy answered by a test route: the maintenance answer is kept for a minute, and the
 * service's flags decide the authentication environment.
 */
@RunWith(RobolectricTestRunner.class)
public class NXPServiceEnterToyTest {

    /**
     * Builds the answer envelope. For example, answer(0, service, "US") gives errorCode 0, an
     * empty errorText, and a result holding the service, country "US" and an empty termsAgree. Any
     * non-zero code gets errorText "maintenance", and a null service is left out of the result.
     */
    private static JsonObject answer(int code, JsonObject service, String country) {
        JsonObject result = new JsonObject();
        if (service != null) {
            result.add("service", service);
        }
        result.addProperty("country", country);
        result.add("termsAgree", new JsonArray());
        // Only the maintenance code gets a maintenanceInfo block. Its category 1 comes back from
        // enterToy as Category.Maintenance, and the start and finish times 1 and 2 are not
        // checked.
        if (code == NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode()) {
            JsonObject info = new JsonObject();
            info.addProperty("category", 1);
            info.addProperty("detailType", 1);
            info.addProperty("startTime", 1L);
            info.addProperty("finishTime", 2L);
            result.add("maintenanceInfo", info);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("errorCode", code);
        answer.addProperty("errorText", code == 0 ? "" : "maintenance");
        answer.addProperty("errorDetail", "");
        answer.add("result", result);
        return answer;
    }

    @Test
    public void aMaintenanceAnswerIsReplayedWithoutAskingTheServerAgain() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            // Counts how many calls actually reach the route, as opposed to being answered from
            // the stored result.
            AtomicInteger calls = new AtomicInteger();
            setup.server.on("/sdk/enterToy.nx", NXToyCryptoType.COMMON, NXToyCryptoType.NONE, call -> {
                calls.incrementAndGet();
                return answer(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), null, "KR");
            });
            NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();

            NXPToyInitialInfoResult first = setup.await(done -> NXPService.getInstance().enterToy(setup.game, done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), first.errorCode);
            assertEquals(NXPToyServiceMaintenanceData.Category.Maintenance, first.result.maintenanceData.category);
            assertEquals(1, calls.get());

            NXPToyInitialInfoResult replayed = setup.await(done -> NXPService.getInstance().enterToy(setup.game, done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), replayed.errorCode);
            assertEquals("served from the cache", 1, calls.get());
            // The service is still not loaded after a maintenance answer, whether that answer came
            // fresh or was replayed.
            assertFalse(NXPService.getInstance().isLoaded());
        }
    }

    @Test
    public void theServiceFlagsDecideTheAuthenticationEnvironment() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            JsonObject service = new JsonObject();
            // The lambda returns the same service object every time, so each addProperty below
            // changes what later calls see. The flags add up from step to step, and none is
            // removed.
            setup.server.on("/sdk/enterToy.nx", NXToyCryptoType.COMMON, NXToyCryptoType.NONE, call -> answer(0, service, "US"));
            NXToyCommonPreferenceController.getInstance().removeCacheEnterToyResultJsonString();

            service.addProperty("useGbNpsn", 0);
            service.addProperty("useTPA", 1);
            setup.await(done -> NXPService.getInstance().enterToy(setup.game, done::accept));
            assertTrue(NXPService.getInstance().isLoaded());
            // useGbNpsn 0 with useTPA 1 selects TPA.
            assertEquals(NXPAuthenticationEnvironment.TPA, NXPService.getInstance().getAuthenticationEnvironment());

            // KRPC needs the Korean country unless the region is locked; ARENA comes next
            service.addProperty("useGbNpsn", 1);
            service.addProperty("useGbKrpc", 1);
            service.addProperty("useGbArena", 1);
            setup.await(done -> NXPService.getInstance().enterToy(setup.game, done::accept));
            // The country stays "US" and there is no region lock, so KRPC is passed over and ARENA
            // is chosen; in this state a global account can be deleted.
            assertEquals(NXPAuthenticationEnvironment.ARENA, NXPService.getInstance().getAuthenticationEnvironment());
            assertTrue(NXPService.getInstance().canDeleteGlobalAccount());

            service.addProperty("useRegionLock", 1);
            setup.await(done -> NXPService.getInstance().enterToy(setup.game, done::accept));
            // useRegionLock 1 lets KRPC win even for "US", and global account deletion is then
            // refused.
            assertEquals(NXPAuthenticationEnvironment.KRPC, NXPService.getInstance().getAuthenticationEnvironment());
            assertFalse(NXPService.getInstance().canDeleteGlobalAccount());
        }
    }
}
