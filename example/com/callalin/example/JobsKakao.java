/*
 * Runs scripted Kakao jobs one call after another on the worker that ExampleUserProviders.user
 * supplies. Each call starts on the main thread, and the worker blocks on a CompletableFuture
 * until the call's listener answers. start turns a listener-style call into that future; step
 * waits for it and prints it; confirm presses the positive button of each new popup. Calls that
 * raise a popup are started with start and confirmed before their future is read, because their
 * answer only comes after the press. Each job ends with game.done on the main thread.
 */
package com.callalin.example;

import android.view.View;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.npaccount.R;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import kr.co.callalin.npaccount.NPAccount;
import kr.co.callalin.npaccount.sns.NXPKakaoSocialManager;
import kr.co.callalin.npaccount.sns.result.NXPKakaoFriendsResult;

/**
 * The Kakao jobs as a game calls them (NPAccount where it hands on, else NXPKakaoSocialManager), on the Kakao
 * stand-in; the player answers the popups. Each step's answer is printed.
 */
final class JobsKakao {
    private JobsKakao() {
    }

    /** A call whose listener answers once. */
    interface Call {
        void start(Consumer<Object> done);
    }

    /** Starts the call on the main thread; its answer comes in the future. */
    static CompletableFuture<Object> start(ExampleUserProviders.User u, Call call) throws Exception {
        // The first answer completes the future; CompletableFuture.complete ignores any later
        // answers, so a listener that fires twice cannot change what the job sees.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        // Only the start of the call runs on the main thread, and the lambda returns null only
        // because onMain expects a value. The answer arrives later through answer::complete, so
        // the caller can deal with popups while the future is still pending.
        u.onMain(() -> { call.start(answer::complete); return null; });
        return answer;
    }

    /** Runs the call, prints its answer and returns it. */
    static Object step(ExampleGame game, ExampleUserProviders.User u, String name, Call call) throws Exception {
        // If the listener never answers, get throws TimeoutException after 30 seconds rather than
        // blocking the job forever.
        Object answer = start(u, call).get(30, TimeUnit.SECONDS);
        game.print(name, answer);
        return answer;
    }

    /** The player confirms the popup shown after the one confirmed before (previous, or null). */
    private static View confirm(ExampleGame game, ExampleUserProviders.User u, View previous) throws Exception {
        // The wait for a new popup is bounded at 20 seconds from now.
        long end = System.currentTimeMillis() + 20_000;
        View button = u.await(R.id.alert_btn_positive);
        // While the previous popup is still on screen, u.await can return the same button view
        // that was already pressed. Polling every 50 ms until a different view appears keeps one
        // popup from being confirmed twice. Once the deadline passes, whatever button is current
        // is used.
        while (button == previous && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            button = u.await(R.id.alert_btn_positive);
        }
        // This copy exists because button is reassigned in the loop, so the lambda needs an
        // effectively final variable.
        View shown = button;
        game.print("popup", u.onMain(() -> ExampleUserAccount.texts(shown.getRootView())));
        u.press(R.id.alert_btn_positive);
        // The pressed button is returned so the next confirm can wait for a view other than this
        // one.
        return button;
    }

    /**
     * Kakao social (input: the nicknames of the player's KakaoTalk friends who do not play yet): signs in with Kakao,
     * then connection, status, user info, a page of invitable friends (two), an invite to the first, the chatting
     * tab, the message settings, disconnect (the player confirms), status again, and connect again (the player
     * confirms the connect and the nickname popups).
     */
    static void social(ExampleGame game, NPAccount account, String input) {
        NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();
        // Empty input needs its own case because "".split(",") yields one empty string, not an
        // empty array.
        com.kakaogame.KGKakaoInvitation.standInFriends(input.isEmpty() ? new String[0] : input.split(","));
        ExampleUserProviders.user(game, u -> {
            step(game, u, "login", done -> account.loginWithType(game, NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
            step(game, u, "connectKakao", done -> account.connectKakao(game, done::accept));
            step(game, u, "connectionStatus", done -> kakao.getConnectionStatus(game, done::accept));
            step(game, u, "userInfo", done -> kakao.getUserInfo(game, done::accept));
            // The answer is cast to NXPKakaoFriendsResult because getInvitableFriends answers with
            // that type; offset 0 and count 2 ask for the first page of two.
            NXPKakaoFriendsResult friends = (NXPKakaoFriendsResult) step(game, u, "invitableFriends", done -> kakao.getInvitableFriends(game, 0, 2, done::accept));
            // With a null or empty friend list the invite is skipped, and the job goes straight on
            // to the chatting tab.
            if (friends.result.friends != null && !friends.result.friends.isEmpty()) {
                String friend = friends.result.friends.get(0).memberKey;
                step(game, u, "inviteMessage to " + friend, done -> kakao.sendInviteMessage(game, friend, "invite-template",
                        Collections.singletonMap("sender", "KakaoUser"), done::accept));
            }
            step(game, u, "chattingTab", done -> kakao.openKakaoTalkChattingTab(game, done::accept));
            step(game, u, "messageSettings", done -> kakao.showKakaoMessageSettings(game, done::accept));
            // disconnect is started rather than stepped because its answer waits on the player's
            // confirmation; step would block on get until the 30-second timeout, with the popup
            // never pressed.
            CompletableFuture<Object> disconnect = start(u, done -> kakao.disconnect(game, done::accept));
            // The returned button is kept so the connect popups below are told apart from this
            // one.
            View popup = confirm(game, u, null);
            game.print("disconnect", disconnect.get(30, TimeUnit.SECONDS));
            step(game, u, "connectionStatus", done -> kakao.getConnectionStatus(game, done::accept));
            CompletableFuture<Object> connect = start(u, done -> account.connectKakao(game, done::accept));
            // The inner call waits for a button other than the disconnect popup's and returns the
            // connect popup's button. The outer call then waits for a button other than that one.
            confirm(game, u, confirm(game, u, popup)); // the connect popup, then the nickname agreement of the new Kakao login
            game.print("connectKakao", connect.get(30, TimeUnit.SECONDS));
            u.onMain(() -> { game.done(); return null; });
        });
    }

    /**
     * The guild chat (input: guildId,guildName,nickname,worldId,new nickname,message,npsn to remove): signs in with
     * Kakao, creates the chat (the player agrees to use the nickname), changes the nickname, sends a feed and a
     * template message, removes the player given, leaves, joins again, deletes the chat, then sends to it.
     */
    static void guildChat(ExampleGame game, NPAccount account, String input) {
        // Appending six commas guarantees at least seven fields, and the -1 limit keeps trailing
        // empty strings. For example, "g1,Name" becomes "g1,Name,,,,,," and splits into eight
        // entries, so in[2] through in[6] are "" rather than out of range.
        String[] in = (input + ",,,,,,").split(",", -1);
        // A blank worldId becomes null, and that same world value is passed to every guild chat
        // call below.
        String guild = in[0].trim(), world = in[3].trim().isEmpty() ? null : in[3].trim();
        NXPKakaoSocialManager kakao = NXPKakaoSocialManager.getInstance();
        ExampleUserProviders.user(game, u -> {
            step(game, u, "login", done -> account.loginWithType(game, NXToyLoginType.LoginTypeKakao.getValue(), done::accept));
            // Creating the chat raises the nickname agreement popup, so the call is started, the
            // popup confirmed, and only then the answer read.
            CompletableFuture<Object> create = start(u, done -> account.createKakaoGuildChat(game, guild, in[1].trim(), in[2].trim(), world, done::accept));
            confirm(game, u, null);
            game.print("kakaoGuildChat", create.get(30, TimeUnit.SECONDS));
            step(game, u, "updateProfile", done -> kakao.updateGuildChatProfile(game, guild, in[4].trim(), world, null, done::accept));
            step(game, u, "feedMessage", done -> kakao.sendGuildChatFeedMessage(game, guild, in[5].trim(), null, world, done::accept));
            step(game, u, "templateMessage", done -> kakao.sendGuildChatTemplateMessage(game, guild, "guild-template",
                    Collections.singletonMap("guildName", in[1].trim()), world, done::accept));
            step(game, u, "removeUser " + in[6].trim(), done -> kakao.removeGuildChatUser(game, in[6].trim(), guild, world, done::accept));
            step(game, u, "leave", done -> kakao.leaveGuildChat(game, guild, world, done::accept));
            // The same feed is sent after leaving and again after deleting, so the printed answers
            // show it against the one sent earlier as a member.
            step(game, u, "feedMessage", done -> kakao.sendGuildChatFeedMessage(game, guild, in[5].trim(), null, world, done::accept));
            step(game, u, "join", done -> kakao.joinGuildChat(game, guild, in[4].trim(), world, null, done::accept));
            step(game, u, "delete", done -> kakao.deleteGuildChat(game, guild, world, done::accept));
            step(game, u, "feedMessage", done -> kakao.sendGuildChatFeedMessage(game, guild, in[5].trim(), null, world, done::accept));
            u.onMain(() -> { game.done(); return null; });
        });
    }
}
