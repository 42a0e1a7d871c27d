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

/** Play Games through NXPGameCenterManager after the game's sign-in with LoginTypeGameCenter, on the Play Games stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
    private ExampleSetup setup;
    private final NXPGameCenterManager gc = NXPGameCenterManager.getInstance();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    @Test
    public void signedInPlayerKeepsStepsAndBestScore() {
        NXToyResult login = setup.await(done -> setup.account().loginWithType(setup.game, NPAccount.LoginTypeGameCenter, done::accept));
        assertEquals(0, login.errorCode);
        setup.await(done -> gc.incrementAchievementImmediate(setup.game, "win.steps", 30, done::accept));
        gc.setStepsAchievement(setup.game, "win.steps", 45);
        NXToyResult achievements = setup.await(done -> gc.loadAchievementData(setup.game, true, done::accept));
        assertTrue(NXJsonUtil.toJsonString(achievements).contains("\"currentSteps\":45"));
        gc.submitScore(setup.game, "board", 900);
        setup.await(done -> gc.submitScoreImmediate(setup.game, "board", 400, done::accept));
        NXToyResult score = setup.await(done -> gc.loadCurrentPlayerLeaderboardScore(setup.game, "board", 2, 0, done::accept));
        assertTrue(NXJsonUtil.toJsonString(score).contains("\"rawScore\":900"));
    }

    @Test
    public void withoutTheSignInTheCallsAreRefused() {
        NXToyResult refused = setup.await(done -> gc.submitScoreImmediate(setup.game, "board", 900, done::accept));
        assertEquals(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), refused.errorCode);
    }
}
