/*
 * Exercises Kakao features through NPAccount and the NXPKakaoSocialManager singleton, with a fresh
 * ExampleSetup per test. Most tests sign in with the Kakao login type and start a call whose
 * callback writes into a one-slot array. They then click through the popups the flow shows and
 * wait until the slot is filled. confirm() clicks a shown positive button, but waits for one
 * different from the previous popup's, so that each click lands on the next popup. The last test
 * asks the example server's "/A/kakaoPlayers" route directly for the id it should expect.
 */
package kr.co.callalin.npaccount.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.example.ExampleSetup;
import com.callalin.npaccount.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoConnectionStatusResult;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;

/** Kakao social (connect, disconnect, status, invitable friends and invites, the guild chat) through NPAccount and NXPKakaoSocialManager, on the Kakao stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KakaoSocialTest {
    private ExampleSetup setup;
    /**
     * Fetched once per test instance; the same singleton is what NPAccount's Kakao calls go
     * through.
     */
    private final NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();

    @Before
    public void start() throws Exception {
        setup = ExampleSetup.start();
    }

    @After
    public void stop() {
        setup.close();
    }

    private void signIn(int loginType) {
        setup.await(done -> setup.account().loginWithType(setup.game, loginType, done::accept));
    }

    /** Confirms the popup shown after the one given (null: any), returns its button. */
    private View confirm(View previous) {
        // Right after a click, the old button can still be found until the next popup replaces it.
        // Requiring a different view keeps a click from landing on the old popup twice. A null
        // argument accepts any shown button.
        setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null && setup.shown(R.id.alert_btn_positive) != previous);
        View button = setup.shown(R.id.alert_btn_positive);
        button.performClick();
        // Returns the clicked button so that a caller can chain confirm(confirm(previous)) through
        // successive popups.
        return button;
    }

    @Test
    public void disconnectedPlayerConnectsAgainAsANewKakaoPlayer() {
        signIn(NXToyLoginType.LoginTypeKakao.getValue());
        // The first connection's playerId and npsn are kept, to compare with the connection made
        // after disconnecting.
        NXPKakaoConnectionResult first = setup.await(done -> setup.account().connectKakao(setup.game, done::accept));
        NXToyResult[] disconnected = new NXToyResult[1];
        kakao.disconnect(setup.game, r -> disconnected[0] = r);
        // Disconnecting asks for confirmation first; the button of that popup is kept so the next
        // confirm can tell it apart.
        View popup = confirm(null);
        setup.waitFor(() -> disconnected[0] != null);
        NXPKakaoConnectionStatusResult status = setup.await(done -> kakao.getConnectionStatus(setup.game, done::accept));
        assertFalse(status.result.isConnected);

        NXPKakaoConnectionResult[] again = new NXPKakaoConnectionResult[1];
        setup.account().connectKakao(setup.game, r -> again[0] = r);
        // The inner confirm waits past the disconnect popup and accepts the connect popup; the
        // outer one then waits past that popup and accepts the nickname agreement.
        confirm(confirm(popup)); // the connect popup, then the nickname agreement
        setup.waitFor(() -> again[0] != null);
        assertEquals(0, again[0].errorCode);
        assertNotEquals(first.result.playerId, again[0].result.playerId);
        // Connecting again gives a new Kakao playerId while the npsn stays the same.
        assertEquals(first.result.npsn, again[0].result.npsn);
        status = setup.await(done -> kakao.getConnectionStatus(setup.game, done::accept));
        assertTrue(status.result.isConnected);
    }

    @Test
    public void cancelledDisconnectKeepsTheConnection() {
        signIn(NXToyLoginType.LoginTypeKakao.getValue());
        NXToyResult[] answer = new NXToyResult[1];
        kakao.disconnect(setup.game, r -> answer[0] = r);
        setup.waitFor(() -> setup.shown(R.id.alert_btn_negative) != null);
        setup.shown(R.id.alert_btn_negative).performClick();
        setup.waitFor(() -> answer[0] != null);
        // Choosing the negative button ends the call with KAKAO_LOGOUT_CANCELED, and the
        // connection is still there afterwards.
        assertEquals(NXToyErrorCode.KAKAO_LOGOUT_CANCELED.getCode(), answer[0].errorCode);
        NXPKakaoConnectionStatusResult status = setup.await(done -> kakao.getConnectionStatus(setup.game, done::accept));
        assertTrue(status.result.isConnected);
    }

    @Test
    public void aGuestCannotConnectKakao() {
        java.util.Locale.setDefault(java.util.Locale.KOREA); // Kakao is offered in Korea
        signIn(9999);
        NXPKakaoConnectionResult answer = setup.await(done -> setup.account().connectKakao(setup.game, done::accept));
        // Signed in with login type 9999, the connect call is refused with
        // SNS_DONT_CONNECT_WITH_GUEST.
        assertEquals(NXToyErrorCode.SNS_DONT_CONNECT_WITH_GUEST.getCode(), answer.errorCode);
    }

    @Test
    public void invitableFriendsComeAPageAtATimeAndTheFirstIsInvited() {
        // The three friends are set before sign-in, in this order, so the page contents can be
        // predicted.
        com.kakaogame.KGKakaoInvitation.standInFriends("Mina", "Joon", "Sora");
        signIn(NXToyLoginType.LoginTypeKakao.getValue());
        // Asks for the first page of two out of three friends: totalCount is 3, hasNext is true
        // because one friend is left over, and the second entry is "Joon".
        NXPKakaoFriendsResult page = setup.await(done -> kakao.getInvitableFriends(setup.game, 0, 2, done::accept));
        assertEquals(3, page.result.totalCount);
        assertTrue(page.result.hasNext);
        assertEquals("Joon", page.result.friends.get(1).nickname);
        // Invites the first friend on the page by memberKey, with a template id and a "sender"
        // argument map.
        NXToyResult invite = setup.await(done -> kakao.sendInviteMessage(setup.game, page.result.friends.get(0).memberKey, "invite-template",
                Collections.singletonMap("sender", "KakaoUser"), done::accept));
        assertEquals(0, invite.errorCode);
    }

    @Test
    public void anInviteToAFriendNotListedIsRefusedAfterItsAlert() {
        signIn(NXToyLoginType.LoginTypeKakao.getValue());
        NXToyResult[] answer = new NXToyResult[1];
        // An unknown memberKey first shows an alert. Only after that alert is confirmed does the
        // callback get KAKAO_NOT_FOUND_INVITABLE_FRIEND.
        kakao.sendInviteMessage(setup.game, "friend-unknown", "invite-template", Collections.emptyMap(), r -> answer[0] = r);
        confirm(null);
        setup.waitFor(() -> answer[0] != null);
        assertEquals(NXToyErrorCode.KAKAO_NOT_FOUND_INVITABLE_FRIEND.getCode(), answer[0].errorCode);
    }

    @Test
    public void kakaoGuildChatIsCreatedOnceTheNicknameIsAgreed() {
        setup.await(done -> setup.account().loginWithType(setup.game, NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
        Object[] answer = new Object[1];
        // Creating the chat for "guild-7" in "world-1" shows the nickname agreement popup, and the
        // callback fires only after that popup is accepted.
        setup.account().createKakaoGuildChat(setup.game, "guild-7", "Knights", "Hero", "world-1", r -> answer[0] = r);
        setup.waitFor(() -> setup.shown(R.id.alert_btn_positive) != null);
        setup.shown(R.id.alert_btn_positive).performClick();
        setup.waitFor(() -> answer[0] != null);
        kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult chat = (kr.co.callalin.npaccount.sns.result.NXPCreateKakaoGuildChatResult) answer[0];
        assertEquals(0, chat.errorCode);
        // The result is checked through its JSON form, so the test only needs the text
        // "chat-guild-7-1" somewhere in the result and not the name of the field that holds it.
        assertTrue(com.callalin.core.util.NXJsonUtil.toJsonString(chat).contains("chat-guild-7-1"));
    }

    @Test
    public void onlyMembersOfAGuildChatThatStillExistsSendToIt() {
        // Reuses the creation test as setup, leaving a Kakao sign-in and an existing guild-7 chat.
        kakaoGuildChatIsCreatedOnceTheNicknameIsAgreed();
        assertEquals(0, send());
        // Removing user "100000999" fails with 36014, the same code sending gives once the player
        // has left, while sending as a member gives 0.
        assertEquals(36014, ((NXToyResult) setup.await(done -> kakao.removeGuildChatUser(setup.game, "100000999", "guild-7", "world-1", done::accept))).errorCode);
        assertEquals(0, ((NXToyResult) setup.await(done -> kakao.leaveGuildChat(setup.game, "guild-7", "world-1", done::accept))).errorCode);
        assertEquals(36014, send()); // left: not a member
        assertEquals(0, ((NXToyResult) setup.await(done -> kakao.joinGuildChat(setup.game, "guild-7", "Hero", "world-1", null, done::accept))).errorCode);
        assertEquals(0, ((NXToyResult) setup.await(done -> kakao.deleteGuildChat(setup.game, "guild-7", "world-1", done::accept))).errorCode);
        // After deletion, sending gives 36013, which is a different code from the 36014 given
        // after leaving.
        assertEquals(36013, send()); // deleted: no chat
    }

    /**
     * Posts a fixed feed message to guild-7 in world-1 and returns only the error code, so the
     * calls above can compare codes directly.
     */
    private int send() {
        NXToyResult sent = setup.await(done -> kakao.sendGuildChatFeedMessage(setup.game, "guild-7", "Raid at nine", null, "world-1", done::accept));
        return sent.errorCode;
    }

    @Test
    public void friendsWhoPlayAreListedByTheirNpsnsAndAPlayerWithNoAccountIsLeftOut() throws Exception {
        com.kakaogame.KGPlayer.standInFriendPlayers("Joon", "Sora");   // Sora plays on Kakao but never signed in to the game
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(setup.server.url() + "/A/kakaoPlayers").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("{\"playerIds\":[\"player-joon\"]}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The route maps each player id asked for to a number; the number for "player-joon"
        // becomes the guid the friend list must carry.
        long joon = com.google.gson.JsonParser.parseString(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("result").get("player-joon").getAsLong();
        signIn(NXToyLoginType.LoginTypeKakao.getValue());
        NXPKakaoFriendsResult friends = setup.await(done -> setup.account().getKakaoFriends(setup.game, done::accept));
        assertEquals(0, friends.errorCode);
        // Only Joon is listed; Sora, who has no answer from the route, is left out.
        assertEquals(1, friends.result.friends.size());
        assertEquals("Joon", friends.result.friends.get(0).nickname);
        // The guid is compared as the decimal string of the number read from the route.
        assertEquals(String.valueOf(joon), friends.result.friends.get(0).guid);
    }
}
