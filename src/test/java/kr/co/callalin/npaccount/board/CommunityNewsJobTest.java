/*
 * Checks that the community's new-record count is refused while no user is signed in, and that it
 * is returned once a guest user is set on the session. The count comes from the server's
 * COMMUNITY_NEWS state.
 */
package kr.co.callalin.npaccount.board;

import static org.junit.Assert.assertEquals;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.example.ExampleSetup;
import com.callalin.platform.auth.NXPUpdatedUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.board.result.NXPCommunityAlarmInfoResult;
import standin.server.RoutesServices;

@RunWith(RobolectricTestRunner.class)
public class CommunityNewsJobTest {

    @Test
    public void communityNewsIsCountedForTheSignedInUserOnly() throws Exception {
        try (ExampleSetup setup = ExampleSetup.start()) {
            NPAccount account = setup.account();
            // Clearing the session's user makes the count request fail with
            // TOYSERVER_AUTH_NOT_VALID instead of returning a number.
            NXToySessionManager.getInstance().onUpdateUser(null);
            NXPCommunityAlarmInfoResult signedOut = setup.await(done -> account.getCommunityAlarmInfo(done::accept));
            assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), signedOut.errorCode);

            NXToySessionManager.getInstance().onUpdateUser(new NXPUpdatedUser.Builder()
                    .setUserId("9301").setNpToken("token-9301").setLoginType(NXToyLoginType.LoginTypeGuest.getValue()).build());
            // The server answers the count request with whatever number this state holds, so the
            // expected 3 is set here.
            setup.server.state.put(RoutesServices.COMMUNITY_NEWS, 3);
            NXPCommunityAlarmInfoResult news = setup.await(done -> account.getCommunityAlarmInfo(done::accept));
            assertEquals(0, news.errorCode);
            assertEquals(3, news.result.newRecordNum);
        }
    }
}
