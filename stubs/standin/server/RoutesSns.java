/*
 * Stand-in paths of the social jobs (see StandInServer): Twitch Prime. The operator lists a game's
 * offers (/sns/twitch/offers, body "gameId:offer,offer") and makes a user a Prime member
 * (/sns/twitch/member, body the npsn); the membership check keeps the Amazon token a member checked
 * with, and a reward for a listed offer is given once to the member who claims it with that token.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

final class RoutesSns {
    static final int NOT_A_MEMBER = 31204, UNKNOWN_OFFER = 31205;

    private RoutesSns() {
    }

    static void register(StandInServer s) {
        NXToyCryptoType C = NXToyCryptoType.COMMON, N = NXToyCryptoType.NPSN;
        s.onRaw("/sns/twitch/offers", exchange -> {
            String[] game = operator(exchange).split(":", 2);
            List<String> offers = Arrays.asList(game[1].trim().split("\\s*,\\s*"));
            s.state.put("sns.offers." + game[0].trim(), offers);
            reply(exchange, "offers of " + game[0].trim() + ": " + offers);
        });
        s.onRaw("/sns/twitch/member", exchange -> {
            String npsn = operator(exchange).trim();
            s.state.put("sns.prime." + npsn, Boolean.TRUE);
            reply(exchange, npsn + " is a Twitch Prime member");
        });
        s.on("/sdk/twitch/prime/getOffers.nx", C, C, call -> {
            JsonArray offers = new JsonArray();
            for (Object id : (List<?>) s.state.getOrDefault("sns.offers." + RoutesAccount.str(call.body, "gameId"), List.of())) {
                JsonObject offer = new JsonObject();
                offer.addProperty("offerId", (String) id);
                offers.add(offer);
            }
            JsonObject result = new JsonObject();
            result.add("offers", offers);
            return RoutesAccount.success(result);
        });
        s.on("/sdk/twitch/prime/verifyMembership.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> {
            String token = java.util.Objects.toString(RoutesAccount.str(call.body, "token"), "");
            boolean member = s.state.containsKey("sns.prime." + guid) && !token.isEmpty();
            if (member) {
                s.state.put("sns.verified." + guid, token);
            }
            JsonObject result = new JsonObject();
            result.addProperty("isPrimeMember", member);
            return RoutesAccount.success(result);
        }));
        s.on("/sdk/twitch/prime/notify.nx", N, N, call -> RoutesAccount.signedIn(s, call, N, guid -> {
            String offerId = RoutesAccount.str(call.body, "offerId");
            boolean listed = s.state.entrySet().stream().anyMatch(e -> e.getKey().startsWith("sns.offers.") && ((List<?>) e.getValue()).contains(offerId));
            if (!listed) {
                return RoutesAccount.error(UNKNOWN_OFFER, "offer " + offerId + " is not registered");
            }
            if (!java.util.Objects.toString(RoutesAccount.str(call.body, "token"), "").equals(s.state.getOrDefault("sns.verified." + guid, ""))
                    || !s.state.containsKey("sns.verified." + guid)) {
                return RoutesAccount.error(NOT_A_MEMBER, "no Twitch Prime membership checked with this Amazon account");
            }
            if (s.state.putIfAbsent("sns.reward." + guid + "." + offerId, Boolean.TRUE) != null) {
                return RoutesAccount.error(NOT_A_MEMBER, "the reward of " + offerId + " was given already");
            }
            return RoutesAccount.success(new JsonObject());
        }));
    }

    private static String operator(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
