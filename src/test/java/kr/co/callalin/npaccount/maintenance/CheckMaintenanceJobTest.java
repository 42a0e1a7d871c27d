/*
 * One test takes NPAccount.checkMaintenance through its outcomes in order: signed out, an empty
 * game server code, a server that is open, and a server under maintenance. The server decides
 * which servers are under maintenance from a set of codes in its shared state under
 * RoutesServices.MAINTENANCE_CODES, so adding a code there closes that server for the following
 * calls.
 */
package kr.co.callalin.npaccount.maintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.auth.result.NXPCheckMaintenanceResult;
import standin.server.RoutesServices;

@RunWith(RobolectricTestRunner.class)
public class CheckMaintenanceJobTest {

    @Test
    public void onlyTheServerUnderMaintenanceReportsItsWindow() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            NXToySessionManager.getInstance().onUpdateUser(null);
            // While signed out, the call fails with TOYSERVER_AUTH_NOT_VALID even for a server
            // code that is otherwise valid.
            NXPCheckMaintenanceResult signedOut = setup.await(done -> account.checkMaintenance("s1", done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("7001").setNpToken("token-7001").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // Once signed in, an empty server code is rejected with
            // CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.
            NXPCheckMaintenanceResult noCode = setup.await(done -> account.checkMaintenance("", done::accept));
            assertEquals(NXToyErrorCode.CHECK_MAINTENANCE_INVALID_GAME_SERVER_CODE.getCode(), noCode.errorCode);

            // computeIfAbsent creates a concurrent set only if none exists and returns the stored
            // one otherwise, so "s2" goes into the same set the server reads; the cast is
            // unchecked because the state holds plain Objects.
            @SuppressWarnings("unchecked")
            Set<String> codes = (Set<String>) setup.server.state.computeIfAbsent(RoutesServices.MAINTENANCE_CODES, k -> ConcurrentHashMap.newKeySet());
            codes.add("s2");

            NXPCheckMaintenanceResult open = setup.await(done -> account.checkMaintenance("s1", done::accept));
            assertEquals(0, open.errorCode);
            // An open server answers with error code 0 and no maintenance data.
            assertNull(open.result.maintenanceData);

            NXPCheckMaintenanceResult closed = setup.await(done -> account.checkMaintenance("s2", done::accept));
            // A closed server answers with TOYSERVER_CONSOLE_MAINTENANCE, yet its result still
            // carries the maintenance data with the Maintenance category.
            assertEquals(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), closed.errorCode);
            assertEquals(NXPToyServiceMaintenanceData.Category.Maintenance, closed.result.maintenanceData.category);
        }
    }
}
