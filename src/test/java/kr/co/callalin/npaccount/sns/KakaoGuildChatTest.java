package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Kakao guild chat through NPAccount, on the Kakao stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KakaoGuildChatTest {
    private ExampleSetup setup;

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    @Test
    public void kakaoGuildChatIsCreatedOnceTheNicknameIsAgreed() {
        setup.await(done -> setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
        Object[] answer = new Object[1];
        setup.account().createKakaoGuildChat(setup.game, "guild-7", "Knights", "Hero", "world-1", r -> answer[0] = r);
        setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null);
        setup.shown(R.id.alert_btn_positive).performClick();
        setup.waitFor(() -> answer[0] != null);
        kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult chat = (kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult) answer[0];
        assertEquals(0, chat.errorCode);
        assertTrue(com.callalin.core.util.NXJsonUtil.toJsonString(chat).contains("chat-guild-7-1"));
    }

    @Test
    public void onlyMembersOfAGuildChatThatStillExistsSendToIt() {
        kakaoGuildChatIsCreatedOnceTheNicknameIsAgreed();
        NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();
        assertEquals(0, send(kakao));
        assertEquals(36014, ((NXToyResult) setup.await(done -> kakao.removeGuildChatUser(setup.game, "100000999", "guild-7", "world-1", done::accept))).errorCode);
        assertEquals(0, ((NXToyResult) setup.await(done -> kakao.leaveGuildChat(setup.game, "guild-7", "world-1", done::accept))).errorCode);
        assertEquals(36014, send(kakao)); // left: not a member
        assertEquals(0, ((NXToyResult) setup.await(done -> kakao.joinGuildChat(setup.game, "guild-7", "Hero", "world-1", null, done::accept))).errorCode);
        assertEquals(0, ((NXToyResult) setup.await(done -> kakao.deleteGuildChat(setup.game, "guild-7", "world-1", done::accept))).errorCode);
        assertEquals(36013, send(kakao)); // deleted: no chat
    }

    private int send(NXPKakaoSocialManager kakao) {
        NXToyResult sent = setup.await(done -> kakao.sendGuildChatFeedMessage(setup.game, "guild-7", "Raid at nine", null, "world-1", done::accept));
        return sent.errorCode;
    }

}
