/*
 * The services' paths on the stand-in server: the maintenance check, game meta
 * info, policies, URL call settings, banners, the settings plate and game info, event keys, batch
 * notice, and the mailbox on the Boara server. Each answers from what the request sends; what a
 * job writes (meta info, policy agreement, mail) is kept in s.state under "E." names.
 */
package standin.server;

import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class RoutesServices {
    private RoutesServices() {
    }

    /** Game server codes under maintenance (tests add to it). */
    public static final String MAINTENANCE_CODES = "E.maintenanceCodes";
    /** Mail per npsn: a list of mail JSON objects (tests add to it, or the "E.sendMail" helper). */
    public static final String MAILS = "E.mails";
    /** The number of new community records the badge reports (tests set it). */
    public static final String COMMUNITY_NEWS = "E.communityNews";
    /** Policy status per "npsn:type" (tests set it). */
    public static final String POLICY_STATUS = "E.policyStatus";
    /** The phone number and e-mail address the user's policies keep, per "npsn:2505" and "npsn:-2": /standin/contacts reads them. */
    public static final String CONTACTS = "E.contacts";
    /** Ban code per banned npsn (1204 banned, 1206 identity verification, 1207 blocked): the operator's /standin/ban sets it. */
    public static final String BANNED = "E.banned";

    static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", 0);
        o.addProperty("errorText", "");
        o.addProperty("errorDetail", "");
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    static JsonObject error(int code, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", code);
        o.addProperty("errorText", text);
        o.addProperty("errorDetail", text);
        return o;
    }

    /** The Boara server names its fields code and message. */
    static JsonObject boara(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    @SuppressWarnings("unchecked")
    static <T> T state(StandInServer s, String name, java.util.function.Supplier<T> create) {
        return (T) s.state.computeIfAbsent(name, k -> create.get());
    }

    static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static void register(StandInServer s) {
        registerServices(s);
        registerGames(s);
        registerPolicies(s);
        registerPromotion(s);
        registerMailbox(s);
        registerEveAndBan(s);
    }

    private static void registerEveAndBan(StandInServer s) {
        // Eve red dots: a placement the user may see (not named off...) has one.
        s.on("/eve/api/npsn/{npsn}/reddot", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonArray placements = new JsonArray();
            JsonArray ids = call.body.has("placementId") ? call.body.getAsJsonArray("placementId") : new JsonArray();
            for (JsonElement id : ids) {
                JsonObject placement = new JsonObject();
                placement.addProperty("placementId", id.getAsString());
                placement.addProperty("reddot", !id.getAsString().startsWith("off"));
                placements.add(placement);
            }
            JsonObject result = new JsonObject();
            result.addProperty("npsn", call.path.split("/")[4]);
            result.addProperty("characterId", str(call.body, "characterId"));
            result.add("placements", placements);
            return ok(result);
        });
        // The game operator's console: bans a user with a code (plain JSON {npsn, code}).
        s.on("/standin/ban", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            Map<String, Integer> banned = state(s, BANNED, ConcurrentHashMap::new);
            banned.put(str(call.body, "npsn"), call.body.get("code").getAsInt());
            return ok(null);
        });
        s.on("/standin/nxlog", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> nxlogs(s, call));
    }

    /** The operator's view of the log collector: the bodies of the NXLog logs of the type given (plain JSON {type}). */
    private static JsonObject nxlogs(StandInServer s, StandInServer.Call call) {
        JsonArray logs = new JsonArray();
        String type = str(call.body, "type");
        for (Object log : (List<?>) s.state.getOrDefault(RoutesAnalytics.LOGS, new ArrayList<>())) {
            JsonObject line = (JsonObject) log;
            if (type.equals(str(line, "type"))) {
                logs.add(line.get(type));
            }
        }
        JsonObject result = new JsonObject();
        result.add(type, logs);
        return result;
    }

    /**
     * enterToy's answer (RoutesStart hands it here): for a user the operator banned, the ban
     * code, with the release token an identity verification needs; the service shows the ban dialog.
     */
    static JsonObject banned(StandInServer s, StandInServer.Call call, JsonObject answer) {
        Integer code = state(s, BANNED, ConcurrentHashMap<String, Integer>::new).get(Long.toString(call.npsn));
        if (code == null || call.npsn == 0) {
            return answer;
        }
        JsonObject result = answer.getAsJsonObject("result");
        result.getAsJsonObject("service").addProperty("useToyBanDialog", 1);
        JsonObject nsrrs = new JsonObject();
        nsrrs.addProperty("type", code == 1207 ? "BLOCK_PM_PERIOD" : "BLOCK_PM_BAN");
        nsrrs.addProperty("releaseToken", "release-" + call.npsn);
        result.add("nsrrs", nsrrs);
        JsonObject ban = error(code, "user " + call.npsn + " is banned");
        ban.add("result", result);
        return ban;
    }

    private static void registerServices(StandInServer s) {
        // The maintenance check answers for the game server code the request carries.
        s.on("/toy/sdk/checkMaintenance", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            String code = call.headers.getOrDefault("x-game-server-code", "");
            Set<String> codes = state(s, MAINTENANCE_CODES, ConcurrentHashMap::newKeySet);
            if (!codes.contains(code)) {
                return ok(new JsonObject());
            }
            JsonObject info = new JsonObject();
            info.addProperty("category", 1);
            info.addProperty("detailType", 1);
            long now = System.currentTimeMillis();
            info.addProperty("startTime", now);
            info.addProperty("finishTime", now + 3600_000L);
            JsonArray servers = new JsonArray();
            servers.add(code);
            info.add("gameServers", servers);
            JsonObject result = new JsonObject();
            result.add("maintenanceInfo", info);
            JsonObject answer = error(NXToyErrorCode.TOYSERVER_CONSOLE_MAINTENANCE.getCode(), "server " + code + " is under maintenance");
            answer.add("result", result);
            return answer;
        });

        // Event keys: one key per provider for the titles the SDK tracks; every provider used.
        s.on("/toy/sdk/getEventKeys", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            JsonArray keys = new JsonArray();
            for (String title : new String[]{"AppLaunch", "TermsAgree", "PURCHASE", "1stPurchase", "Tutorial"}) {
                JsonObject key = new JsonObject();
                key.addProperty("title", title);
                key.addProperty("fAKey", "fa_" + title.toLowerCase());
                key.addProperty("nxLogKey", "nxlog_" + title.toLowerCase());
                key.addProperty("adjustKey", "adj" + Integer.toHexString(title.hashCode() & 0xffff));
                keys.add(key);
            }
            JsonObject tool = new JsonObject();
            tool.addProperty("useAdjust", true);
            tool.addProperty("adjustAppToken", "exampletoken");
            tool.addProperty("useFA", true);
            tool.addProperty("useNxLog", true);
            JsonObject result = new JsonObject();
            result.addProperty("projectId", "example");
            result.add("eventKeys", keys);
            result.add("marketingTool", tool);
            return ok(result);
        });

        // Eve: which placements asked for can be shown (a placement named off... cannot).
        s.on("/toy/sdk/getVisiblePlacements", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            JsonArray placements = new JsonArray();
            JsonArray ids = call.body.has("placementId") ? call.body.getAsJsonArray("placementId") : new JsonArray();
            for (JsonElement id : ids) {
                JsonObject placement = new JsonObject();
                placement.addProperty("placementId", id.getAsString());
                placement.addProperty("active", !id.getAsString().startsWith("off"));
                placements.add(placement);
            }
            JsonObject result = new JsonObject();
            result.add("placements", placements);
            return ok(result);
        });

        // Batch notice: there is one when the community id is given.
        s.on("/toy/sdk/isExistBatchNotice", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            JsonObject result = new JsonObject();
            result.addProperty("isExist", call.body.has("commId"));
            return ok(result);
        });
    }

    private static String metaKey(String npsn, JsonObject body) {
        return npsn + "|" + str(body, "worldId") + "|" + str(body, "characterId");
    }

    private static void registerGames(StandInServer s) {
        Map<String, JsonObject> metas = state(s, "E.meta", ConcurrentHashMap::new);

        s.on("/toy/sdk/games/createMetaInfo", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            JsonObject record = call.body.deepCopy();
            record.addProperty("guid", str(call.body, "npsn"));
            if (!record.has("meta")) {
                record.add("meta", new JsonObject());
            }
            metas.put(metaKey(str(call.body, "npsn"), call.body), record);
            return ok(record);
        });
        s.on("/toy/sdk/games/getMetaInfo", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            JsonObject record = metas.get(metaKey(str(call.body, "npsn"), call.body));
            return record == null ? error(NXToyErrorCode.GAMES_NOT_FOUND_META_INFO.getCode(), "meta info not found") : ok(record);
        });
        s.on("/toy/sdk/games/deleteMetaInfo", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            JsonObject record = metas.remove(metaKey(str(call.body, "npsn"), call.body));
            return record == null ? error(NXToyErrorCode.GAMES_NOT_FOUND_META_INFO.getCode(), "meta info not found") : ok(null);
        });
        s.on("/toy/sdk/games/getMetaInfoListByNpsns", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            JsonObject contents = new JsonObject();
            JsonArray npsns = call.body.has("npsns") ? call.body.getAsJsonArray("npsns") : new JsonArray();
            for (JsonElement e : npsns) {
                String npsn = e.getAsString();
                JsonArray list = new JsonArray();
                metas.forEach((k, v) -> {
                    if (k.startsWith(npsn + "|")) {
                        list.add(v);
                    }
                });
                contents.add(npsn, list);
            }
            JsonObject result = new JsonObject();
            result.add("contents", contents);
            return ok(result);
        });
    }

    private static void registerPolicies(StandInServer s) {
        // Agreement state per npsn and policy code: true once a "put" was validated.
        Map<String, Boolean> agreed = state(s, "E.policyAgreed", ConcurrentHashMap::new);

        s.on("/sdk/getPolicy.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            String type = str(call.body, "type");
            JsonArray policies = new JsonArray();
            int[] codes = "purchase".equals(type) ? new int[]{2502} : new int[]{2505};
            for (int code : codes) {
                JsonObject p = new JsonObject();
                p.addProperty("code", code);
                p.addProperty("isTermsAgree", agreed.getOrDefault(call.npsn + ":" + code, false) ? 1 : 0);
                p.add("terms", new JsonArray());
                policies.add(p);
            }
            JsonObject result = new JsonObject();
            result.add("policy", policies);
            return ok(result);
        });
        s.on("/sdk/validatePolicy.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            int policy = call.body.has("policy") ? call.body.get("policy").getAsInt() : 0;
            JsonObject data = call.body.has("data") && call.body.get("data").isJsonObject() ? call.body.getAsJsonObject("data") : new JsonObject();
            String method = str(data, "method");
            String key = call.npsn + ":" + policy;
            if ("put".equals(method)) {
                agreed.put(key, true);
            } else if ("delete".equals(method)) {
                agreed.remove(key);
            }
            JsonObject result = new JsonObject();
            result.addProperty("code", agreed.getOrDefault(key, false) ? 2504 : 2503);
            return ok(result);
        });
        // The phone number policy (ad messages; agreed as its 2505 validation) and the e-mail
        // policy (-2, as the list reads it): put agrees to it and keeps the number or address
        // sent, delete withdraws and drops it, get reads it.
        Map<String, String> contacts = state(s, CONTACTS, ConcurrentHashMap::new);
        for (String name : new String[]{"PhoneNumber", "Email"}) {
            for (String verb : new String[]{"put", "delete", "get"}) {
                s.on("/sdk/" + verb + name + "Policy.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
                    String key = call.npsn + (name.equals("Email") ? ":-2" : ":2505");
                    if (verb.equals("put")) {
                        agreed.put(key, true);
                        contacts.put(key, str(call.body, name.equals("Email") ? "email" : "phoneNumber"));
                    } else if (verb.equals("delete")) {
                        agreed.remove(key);
                        contacts.remove(key);
                    }
                    JsonObject result = new JsonObject();
                    result.addProperty("isSubscription", agreed.getOrDefault(key, false) ? 1 : 0);
                    return ok(result);
                });
            }
        }
        // The operator's view of what the user's policies keep (plain JSON {npsn}).
        s.on("/standin/contacts", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject kept = new JsonObject();
            kept.addProperty("phoneNumber", contacts.get(str(call.body, "npsn") + ":2505"));
            kept.addProperty("email", contacts.get(str(call.body, "npsn") + ":-2"));
            return ok(kept);
        });
        // The policy list: phone number (1), e-mail (2), funds settlement (3), ad push (4) and
        // night push (5), each with the user's status (1 agreed, 2 not); a validated "put" agrees.
        // Tests set a status in E.policyStatus ("npsn:type"); -1 leaves the policy out.
        s.on("/sdk/getPolicyList.nx", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            Map<String, Integer> status = state(s, POLICY_STATUS, ConcurrentHashMap::new);
            String[] titles = {"", "phoneNumber", "email", "fundsSettlement", "adPush", "nightPush"};
            JsonArray list = new JsonArray();
            for (int type = 1; type <= 5; type++) {
                int byValidation = agreed.getOrDefault(call.npsn + ":" + (type == 1 ? 2505 : type == 3 ? 2502 : -type), false) ? 1 : 2;
                int value = status.getOrDefault(call.npsn + ":" + type, byValidation);
                if (value < 0) {
                    continue;
                }
                JsonObject p = new JsonObject();
                p.addProperty("type", type);
                p.addProperty("title", titles[type]);
                p.addProperty("status", value);
                p.add("termsList", new JsonArray());
                list.add(p);
            }
            JsonObject result = new JsonObject();
            result.add("policyList", list);
            return ok(result);
        });

        // URL call settings: one setting per placement asked for. The placement's name tells its
        // link type (browser..., custom..., other... an unknown type; else a web view); a
        // placement named nourl... has no URL, and none... has no setting at all; the URL is the
        // stand-in's page of the placement (RoutesScreens' /web?page=).
        s.on("/toy/sdk/getUrlCallSettings", NXToyCryptoType.NPSN, NXToyCryptoType.NPSN, call -> {
            JsonArray settings = new JsonArray();
            JsonArray ids = call.body.has("placementIds") ? call.body.getAsJsonArray("placementIds") : new JsonArray();
            for (JsonElement e : ids) {
                String id = e.getAsString();
                if (id.startsWith("none")) {
                    continue;
                }
                JsonObject setting = new JsonObject();
                setting.addProperty("placementId", id);
                setting.addProperty("type", id.startsWith("browser") ? 1 : id.startsWith("custom") ? 2 : id.startsWith("other") ? 9 : 0);
                setting.addProperty("exposure", 1);
                setting.addProperty("title", "placement " + id);
                setting.addProperty("url", id.startsWith("nourl") ? "" : s.url() + "/web?page=" + id);
                settings.add(setting);
            }
            JsonObject result = new JsonObject();
            result.add("urlCallSettings", settings);
            return ok(result);
        });
    }

    private static void registerPromotion(StandInServer s) {
        Map<String, Integer> clicks = state(s, "E.bannerClicks", ConcurrentHashMap::new);

        // Two banners in each group, numbered from the group code; or those the operator set for the group (RoutesScreens' /D/banners).
        s.on("/sdk/getBannerList.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            int group = call.body.has("groupCode") ? call.body.get("groupCode").getAsInt() : 0;
            JsonArray set = (JsonArray) s.state.get("D.banners." + group);
            JsonArray banners = new JsonArray();
            for (int i = 1; i <= (set == null ? 2 : set.size()); i++) {
                JsonObject b = set == null ? new JsonObject() : set.get(i - 1).getAsJsonObject().deepCopy();
                b.addProperty("sn", group * 100 + i);
                b.addProperty("title", "banner " + i + " of group " + group);
                if (!b.has("landType")) {
                    b.addProperty("landType", 0);
                }
                b.addProperty("imgURL", s.url() + "/banner/" + (group * 100 + i) + ".png");
                banners.add(b);
            }
            JsonObject result = new JsonObject();
            result.add("bannerList", banners);
            return ok(result);
        });
        s.on("/sdk/incrBannerClickCount.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            clicks.merge(str(call.body, "bannerSN"), 1, Integer::sum);
            return ok(null);
        });

        // The settings plate of a group (its items those the operator set, RoutesScreens' /D/plate, else these), and the game's information.
        s.on("/sdk/getPlate.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            int group = call.body.has("group") ? call.body.get("group").getAsInt() : 0;
            JsonArray items = new JsonArray();
            // each {code, title, meta}: the meta item is the SDK's meta_js (its meta handed to the game); url and
            // url_extern a page of this server (url, query), forum its forum id, community the community's id
            String[][] rows = {{"notice", "notice", "{}"}, {"meta_js", "meta", "{\"reward\":\"100\",\"event\":\"spring\"}"},
                    {"push_sms", "push_sms", "{}"}, {"terms", "terms", "{}"}, {"gameinfo", "gameinfo", "{}"}, {"account", "account", "{}"},
                    {"account_withdrawal", "account_withdrawal", "{}"}, {"url", "url", "{\"url\":\"" + s.url() + "/web\",\"query\":\"page=plate\"}"},
                    {"url_extern", "url_extern", "{\"url\":\"" + s.url() + "/web\",\"query\":\"page=outside\"}"}, {"forum", "forum", "{\"forumId\":\"7\"}"},
                    {"today", "today", "{}"}, {"batch_notice", "batch_notice", "{}"}, {"community", "community", "{\"communityId\":\"1\"}"}};
            for (String[] row : rows) {
                JsonObject item = new JsonObject();
                item.addProperty("code", row[0]);
                item.addProperty("title", row[1]);
                item.add("meta", com.google.gson.JsonParser.parseString(row[2]));
                items.add(item);
            }
            JsonObject result = new JsonObject();
            result.addProperty("title", "plate " + group);
            result.add("items", (JsonArray) s.state.getOrDefault("D.plate." + group, items));
            return ok(result);
        });
        s.on("/sdk/getGameInfo.nx", NXToyCryptoType.COMMON, NXToyCryptoType.COMMON, call -> {
            JsonObject result = new JsonObject();
            result.addProperty("title", "Example Game");
            result.addProperty("company", "Example Company");
            result.addProperty("grbRating", "all");
            return ok(result);
        });
    }

    /** The user of a Boara call: the npsn of the body, else of the x-toy-npsn header. */
    private static String npsnOf(StandInServer.Call call) {
        String npsn = str(call.body, "npsn");
        return npsn.isEmpty() ? call.headers.getOrDefault("x-toy-npsn", "") : npsn;
    }

    private static void registerMailbox(StandInServer s) {
        Map<String, List<JsonObject>> mails = state(s, MAILS, ConcurrentHashMap::new);

        // One page of a mailbox, sorted as asked; lastKeys holds the offset of the next page.
        s.on("/box-api/v1/mails", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            String key = boxOf(npsnOf(call), str(call.body, "mailboxType"), str(call.body, "characterId"));
            List<JsonObject> box = new ArrayList<>(mails.getOrDefault(key, new ArrayList<>()));
            Comparator<JsonObject> order = "EXPIRATION".equals(str(call.body, "sortType"))
                    ? Comparator.comparingLong(m -> m.get("expiredAt").getAsLong())
                    : Comparator.comparingLong((JsonObject m) -> m.get("createdAt").getAsLong()).reversed();
            box.sort(order);
            int pageSize = call.body.has("pageSize") ? call.body.get("pageSize").getAsInt() : 0;
            if (pageSize <= 0) {
                JsonObject answer = boara(4, "pageSize must be positive");
                return answer;
            }
            int offset = 0;
            if (call.body.has("lastKeys") && call.body.get("lastKeys").isJsonObject()) {
                offset = call.body.getAsJsonObject("lastKeys").get("offset").getAsInt();
            }
            JsonArray page = new JsonArray();
            for (int i = offset; i < Math.min(box.size(), offset + pageSize); i++) {
                page.add(box.get(i));
            }
            JsonObject answer = boara(0, "");
            answer.add("mails", page);
            JsonObject lastKeys = new JsonObject();
            if (offset + pageSize < box.size()) {
                lastKeys.addProperty("offset", offset + pageSize);
            }
            answer.add("lastKeys", lastKeys);
            return answer;
        });
        s.on("/box-api/v1/setting", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject answer = boara(0, "");
            answer.addProperty("iconUrl", s.url() + "/mailbox/icon.png");
            JsonObject names = new JsonObject();
            names.addProperty("ACCOUNT", "Account mail");
            names.addProperty("CHARACTER", "Character mail");
            names.addProperty("NOTE", "Notes");
            answer.add("mailboxName", names);
            answer.addProperty("useAccountMail", true);
            answer.addProperty("useCharacterMail", true);
            answer.addProperty("useNoteMail", true);
            answer.addProperty("useAccountNoteMail", false);
            return answer;
        });
        // New-mail polling (GET, npsn and characterId in the query): a mailbox has news while it
        // holds mail; the character mailbox is the one of the character asked for.
        s.onRaw("/box-api/v1/events", exchange -> {
            Map<String, String> query = new java.util.HashMap<>();
            for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8) : "");
            }
            JsonObject answer = boara(0, "");
            for (String type : new String[]{"ACCOUNT", "CHARACTER", "NOTE"}) {
                answer.addProperty(type.toLowerCase(), !mails.getOrDefault(boxOf(query.getOrDefault("npsn", ""), type, query.getOrDefault("characterId", "")), new ArrayList<>()).isEmpty());
            }
            byte[] reply = answer.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (java.io.OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        // The operator sends mail (plain JSON {npsn, mailboxType, characterId, titles}): one mail
        // a title, created now, in order, expiring in 30 days.
        s.on("/standin/mail", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            long now = System.currentTimeMillis();
            int n = 0;
            String npsn = str(call.body, "npsn");
            for (JsonElement title : call.body.getAsJsonArray("titles")) {
                addMail(s, npsn, str(call.body, "mailboxType"), str(call.body, "characterId"), npsn + "-" + (mails.values().stream().mapToInt(List::size).sum() + 1), title.getAsString(), now + n, now + n++ + 30L * 86_400_000L);
            }
            return ok(null);
        });
        s.on("/box-api/v1/ping", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> boara(0, ""));
        // Community badge: the number of new community records (E.communityNews, 0 until set).
        s.on("/box-api/v1/badge", NXToyCryptoType.NONE, NXToyCryptoType.NONE, call -> {
            JsonObject answer = boara(0, "");
            JsonObject data = new JsonObject();
            Object news = s.state.get(COMMUNITY_NEWS);
            data.addProperty("newRecordNum", news == null ? 0 : ((Number) news).intValue());
            answer.add("data", data);
            return answer;
        });
    }

    /** A mailbox: the user's mailbox of the type; a character mailbox is the character's. */
    private static String boxOf(String npsn, String mailboxType, String characterId) {
        return npsn + ":" + mailboxType + ("CHARACTER".equals(mailboxType) ? ":" + characterId : "");
    }

    /** Puts one mail in a user's mailbox of the type (of the character, for CHARACTER): the operator's /standin/mail, and tests. */
    public static void addMail(StandInServer s, String npsn, String mailboxType, String characterId, String mailId, String title, long createdAt, long expiredAt) {
        Map<String, List<JsonObject>> mails = state(s, MAILS, ConcurrentHashMap::new);
        JsonObject mail = new JsonObject();
        mail.addProperty("mailId", mailId);
        mail.addProperty("title", title);
        mail.addProperty("content", title);
        mail.addProperty("createdAt", createdAt);
        mail.addProperty("expiredAt", expiredAt);
        mails.computeIfAbsent(boxOf(npsn, mailboxType, characterId), k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(mail);
    }
}
