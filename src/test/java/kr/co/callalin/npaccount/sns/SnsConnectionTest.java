package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.example.ExampleSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.callalin.npaccount.NPAccount;

/** NXPSNSManager: an SNS account linked to the signed-in npsn and unlinked, on the Amazon stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SnsConnectionTest {
    private ExampleSetup setup;
    private final NXPSNSManager sns = NXPSNSManager.getInstance();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    @Test
    public void amazonIsLinkedToTheGuestAndUnlinked() {
        setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGuest, done::accept));
        NXToyResult connected = setup.await(done -> sns.connectToNpsn(setup.game, NPAccount.SnsTypeAmazon, done::accept));
        assertEquals(0, connected.errorCode);
        NXToyResult status = setup.await(done -> sns.queryAllConnectionStatus(setup.game, done::accept));
        assertTrue(NXJsonUtil.toJsonString(status).contains("{\"name\":\"amazon\",\"type\":9005,\"isConnect\":1}"));
        setup.await(done -> sns.disconnectFromNpsn(setup.game, NPAccount.SnsTypeAmazon, done::accept));
        status = setup.await(done -> sns.queryAllConnectionStatus(setup.game, done::accept));
        assertTrue(NXJsonUtil.toJsonString(status).contains("{\"name\":\"amazon\",\"type\":9005,\"isConnect\":0}"));
    }

    @Test
    public void withoutASignInNothingIsLinked() {
        NXToyResult refused = setup.await(done -> sns.connectToNpsn(setup.game, NPAccount.SnsTypeAmazon, done::accept));
        assertEquals(NXToyErrorCode.TOYSERVER_AUTH_NOT_VALID.getCode(), refused.errorCode);
    }
}
