/*
 * Stand-in for the server paths the SDK's screens call themselves: the community (Community
 * server) that the community screen shows, the terms list that the settings plate's terms item
 * shows, and the data restore (migration) that the restore screen posts a migration code to. A code is one that the backup screen had created (createMGToken,
 * RoutesAccount keeps it under "A.mg.<code>"); a restore uses it up. And the birth month that
 * the funds settlement screen puts. And the pages the game's own web view (NXPWeb) shows. And the
 * operator's paths: the full banners of a group and the items of a plate, which RoutesServices' banner
 * list and plate serve, and the service's ending banner, which enterToy answers.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicInteger;

final class RoutesScreens {
    private RoutesScreens() {
    }

    /** The service's ending banner the operator set (/D/endBanner). */
    static final String END_BANNER = "D.endBanner";

    static void register(StandInServer s) {
        NXToyCryptoType c = NXToyCryptoType.COMMON;
        // NXToyGetTermsListRequest: {method, termsApiVer}; the terms the game asks its users to agree to
        on(s, "/sdk/getTermsList.nx", c, c, call -> termsList(call));
        // NXToyMigrationRequest: {mgToken}; the account the code was made for, with a new token
        on(s, "/sdk/migration.nx", c, c, call -> migration(s, call));
        // NXToyGetCommunityRequest (GET, plain): the community of the client for the user's country,
        // a home of type 2 (a banner of each link type, then a banner list)
        on(s, "/api/v1/community", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> community(s, call));
        // NXToyGetCommunityInfoRequest (GET, plain): the community of a thread or board (one community here: as above)
        on(s, "/api/v1/thread/{id}/communityInfo", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> community(s, call));
        on(s, "/api/v1/board/{id}/communityInfo", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> community(s, call));
        // the operator: the community's home type ({homeType}, TYPE2 by default), its regional communities ({communities:
        // [{communityId, userTitle}]}, known from then on; those listed are the regions offered, the first the user's
        // own), or the code it answers ({errorCode, errorDetail}, e.g. 33920 coming soon, 33999 maintenance with its dates)
        s.on("/D/community", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            java.util.Map<Long, String> known = communities(s);
            JsonArray regions = new JsonArray();
            for (com.google.gson.JsonElement region : call.body.has("communities") ? call.body.getAsJsonArray("communities") : new JsonArray()) {
                known.put(region.getAsJsonObject().get("communityId").getAsLong(), region.getAsJsonObject().get("userTitle").getAsString());
                regions.add(region.getAsJsonObject().get("communityId").getAsLong());
            }
            call.body.add("regions", regions);
            s.state.put("D.community", call.body);
            return answer(0, "", call.body);
        });
        // NXToyPutFundsSettlementPolicyRequest: {mcc, mnc, birth: year then month, e.g. 20053}; a
        // minor (under 18 this year) needs the guardian's consent first (isSubscription 0), an adult
        // goes on to the purchase (1)
        on(s, "/sdk/putFundsSettlementPolicy.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> fundsSettlement(call));
        // the operator: {records} new records posted in the community, which its badge then counts (RoutesServices' /box-api/v1/badge)
        s.on("/D/communityRecords", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject result = new JsonObject();
            result.addProperty("newRecords", (Number) s.state.merge(RoutesServices.COMMUNITY_NEWS, call.body.get("records").getAsInt(), (a, b) -> ((Number) a).intValue() + ((Number) b).intValue()));
            return answer(0, "", result);
        });
        // the operator: {groupCode, banners: [{landType, landURL, buttonText}]} the full banners of a group,
        // {group, items: [{code, title, meta}]} the items of a plate (RoutesServices' getBannerList and getPlate serve them)
        s.on("/D/banners", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> set(s, "D.banners." + call.body.get("groupCode").getAsInt(), call.body.getAsJsonArray("banners")));
        s.on("/D/plate", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> set(s, "D.plate." + call.body.get("group").getAsInt(), call.body.getAsJsonArray("items")));
        // the operator: the service's ending banner {sn, imgURL, buttonText, landType, landURL, landInfo, community,
        // imgLandType, imgLandURL, imgLandInfo, imgCommunity}, which enterToy then answers (RoutesStart reads it)
        s.on("/D/endBanner", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            s.state.put(END_BANNER, call.body);
            return answer(0, "", call.body);
        });
        // the game's identifiers (world, character, channel, command server) the last call to these paths carried in its headers
        s.on("/D/gameIds", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> answer(0, "", (JsonObject) s.state.getOrDefault("D.gameIds", new JsonObject())));
        // a page of the game's web view, /web?page=NAME: its name and how often it was asked for
        s.onRaw("/web", exchange -> {
            String page = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^page=", "");
            AtomicInteger visits = (AtomicInteger) s.state.computeIfAbsent("D.web." + page, k -> new AtomicInteger());
            byte[] html = ("<html><title>" + page + "</title><body>" + page + ", visit " + visits.incrementAndGet() + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, html.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(html);
            }
        });
    }

    /** A path of these, whose calls' game identifiers the server keeps. */
    private static void on(StandInServer s, String path, NXToyCryptoType request, NXToyCryptoType reply, StandInServer.Handler handler) {
        s.on(path, request, reply, call -> {
            JsonObject ids = new JsonObject();
            for (String header : new String[]{"world_id", "gcid", "channel_id", "gsid"}) {
                ids.addProperty(header, call.headers.getOrDefault(header, ""));
            }
            s.state.put("D.gameIds", ids);
            return handler.answer(call);
        });
    }

    /** Keeps what the operator set under the key; answers how many entries it holds. */
    private static JsonObject set(StandInServer s, String key, JsonArray entries) {
        s.state.put(key, entries);
        JsonObject result = new JsonObject();
        result.addProperty(key, entries.size());
        return answer(0, "", result);
    }

    private static JsonObject fundsSettlement(StandInServer.Call call) {
        String birth = call.body.has("birth") ? call.body.get("birth").getAsString() : "";
        if (call.npsn == 0 || birth.length() < 5) {
            return answer(call.npsn == 0 ? 5001 : 10005, call.npsn == 0 ? "not signed in" : "invalid birth", null);
        }
        int age = java.time.Year.now().getValue() - Integer.parseInt(birth.substring(0, 4));
        JsonObject result = new JsonObject();
        result.addProperty("isSubscription", age < 18 ? 0 : 1);
        return answer(0, "", result);
    }

    private static JsonObject banner(long id, String linkType, String linkValue) {
        JsonObject banner = new JsonObject();
        banner.addProperty("bannerId", id);
        banner.addProperty("title", linkType + " " + linkValue);
        banner.addProperty("horizontalImageUrl", "http://127.0.0.1/banner" + id + ".png");
        banner.addProperty("verticalImageUrl", "http://127.0.0.1/banner" + id + ".png");
        banner.addProperty("osType", "ALL");
        banner.addProperty("linkType", linkType);
        banner.addProperty("linkValue", linkValue);
        return banner;
    }

    /** The regional communities the operator has set (id to title), the stand-in's own first. */
    @SuppressWarnings("unchecked")
    private static java.util.Map<Long, String> communities(StandInServer s) {
        return (java.util.Map<Long, String>) s.state.computeIfAbsent("D.communities", k -> new java.util.concurrent.ConcurrentSkipListMap<>(java.util.Map.of(1L, "Example")));
    }

    /** A community's identity fields, as the answer and each region of its region change list carry them. */
    private static JsonObject identity(JsonObject o, long id, String title, String country) {
        JsonArray countries = new JsonArray();
        countries.add(country);
        o.add("countryCodes", countries);
        o.addProperty("userTitle", title);
        o.addProperty("alias", title.toLowerCase());
        o.addProperty("languageCode", "en");
        o.addProperty("communityId", id);
        return o;
    }

    /**
     * The community of the user's country (the first region the operator set), or the one the
     * user moved to (moveId, a known community); it lists the regions offered where there is more
     * than one; its home is of the operator's type. A code the operator set is answered with it.
     */
    private static JsonObject community(StandInServer s, StandInServer.Call call) {
        if (call.headers.getOrDefault("x-toy-npsn", "").isEmpty()) {
            return answer(5001, "not signed in", null);
        }
        JsonObject set = (JsonObject) s.state.getOrDefault("D.community", new JsonObject());
        java.util.Map<Long, String> known = communities(s);
        JsonArray regions = set.has("regions") && set.getAsJsonArray("regions").size() > 0 ? set.getAsJsonArray("regions") : new JsonArray();
        if (regions.size() == 0) {
            regions.add(1L);
        }
        java.util.regex.Matcher move = java.util.regex.Pattern.compile("(?:^|&)moveId=(\\d+)").matcher(call.query);
        long id = move.find() && known.containsKey(Long.parseLong(move.group(1))) ? Long.parseLong(move.group(1)) : regions.get(0).getAsLong();
        String country = call.headers.getOrDefault("x-toy-country", "");
        JsonArray place1 = new JsonArray();
        place1.add(banner(1, "WEB_LINK", "http://127.0.0.1/event"));
        place1.add(banner(2, "THREAD", "42"));
        place1.add(banner(3, "BOARD", "7"));
        place1.add(banner(4, "META", "reward=100"));
        JsonArray place2 = new JsonArray();
        place2.add(banner(5, "BOARD", "8"));
        JsonObject home = new JsonObject();
        home.addProperty("communityId", id);
        home.addProperty("communityHomeType", set.has("homeType") ? set.get("homeType").getAsString() : "TYPE2");
        JsonObject p1 = new JsonObject();
        p1.add("banners", place1);
        JsonObject p2 = new JsonObject();
        p2.add("banners", place2);
        home.add("place1", p1);
        home.add("place2", p2);
        JsonObject o = identity(answer(0, "", null), id, known.get(id), country);
        o.add("communityHome", home);
        JsonArray regionChangeList = new JsonArray();
        for (int i = 0; regions.size() > 1 && i < regions.size(); i++) {
            long region = regions.get(i).getAsLong();
            regionChangeList.add(identity(new JsonObject(), region, known.get(region), country));
        }
        o.add("regionChangeList", regionChangeList);
        if (set.has("errorCode")) {
            o.addProperty("errorCode", set.get("errorCode").getAsInt());
            o.addProperty("errorText", "the community answers " + set.get("errorCode").getAsInt());
            o.addProperty("errorDetail", set.has("errorDetail") ? set.get("errorDetail").getAsString() : "");
        }
        return o;
    }

    private static JsonObject termsList(StandInServer.Call call) {
        int version = call.body.has("termsApiVer") ? call.body.get("termsApiVer").getAsInt() : 1;
        JsonArray terms = new JsonArray();
        String[][] rows = {{"1", "Terms of service"}, {"2", "Privacy policy"}};
        for (String[] row : rows) {
            JsonObject term = new JsonObject();
            term.addProperty("termID", Integer.parseInt(row[0]));
            term.addProperty("title", row[1] + " (v" + version + ")");
            term.addProperty("contents", "");
            term.addProperty("isAgree", 1);
            term.add("type", new JsonArray());
            terms.add(term);
        }
        JsonObject result = new JsonObject();
        result.add("terms", terms);
        return answer(0, "", result);
    }

    private static JsonObject migration(StandInServer s, StandInServer.Call call) {
        String code = call.body.has("mgToken") ? call.body.get("mgToken").getAsString() : "";
        Object guid = s.state.remove("A.mg." + code);
        if (guid == null) {
            return answer(3001, "the transfer code is not valid", null);
        }
        AtomicInteger issued = (AtomicInteger) s.state.computeIfAbsent("tokens.issued", k -> new AtomicInteger());
        String token = "token-" + guid + "-" + issued.incrementAndGet();
        s.state.put("token." + guid, token);
        JsonObject result = new JsonObject();
        result.addProperty("npsn", Long.parseLong(guid.toString()));
        result.addProperty("guid", guid.toString());
        result.addProperty("npToken", token);
        return answer(0, "", result);
    }

    private static JsonObject answer(int errorCode, String errorText, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorText", errorText);
        o.addProperty("errorDetail", "");
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }
}
