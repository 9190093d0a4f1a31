/* Part of the stand-in server (see StubServer.java): the rewards endpoints. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Rewards API under BASE_URL + /rewards/ (live) and /rewards-test/, with BASE_URL = base() + /api/v1:
 * campaigns, winners, prize claims, scores and player profiles. Keys "a/b" join ids with "/".
 */
public class RewardsRoutes {
    static final String DATE = "yyyy-MM-dd HH:mm:ss";
    /** Campaigns per game id (campaignid, frequency, validfrom, validto); served while running, with remainingPeriod. */
    public static final Map<String, List<JsonObject>> campaigns = new ConcurrentHashMap<>();
    /** "gameId/deviceId" → the campaign id that device won. */
    public static final Map<String, String> winners = new ConcurrentHashMap<>();
    /** Leaderboard and level-base rewards per campaign id; a level-base reward has gift_id and the level that wins it. */
    public static final Map<String, JsonArray> leaderboardRewards = new ConcurrentHashMap<>(), levelBaseRewards = new ConcurrentHashMap<>();
    /** "campaignId/deviceId" → the claim's form, stored once. */
    public static final Map<String, Map<String, String>> claims = new ConcurrentHashMap<>();
    /** "gameId/deviceId/tag" → the form of the best score posted. */
    public static final Map<String, Map<String, String>> scores = new ConcurrentHashMap<>();
    /** "gameId/deviceId" → profile (name, mobilenumber, emailid). */
    public static final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();

    /** Holds a campaign of the game; dates are "yyyy-MM-dd HH:mm:ss". */
    public static JsonObject addCampaign(String gameId, String campaignId, String frequency, String validFrom, String validTo) {
        JsonObject c = new JsonObject();
        c.addProperty("campaignid", campaignId);
        c.addProperty("frequency", frequency);
        c.addProperty("validfrom", validFrom);
        c.addProperty("validto", validTo);
        campaigns.computeIfAbsent(gameId, k -> new CopyOnWriteArrayList<>()).add(c);
        return c;
    }

    static void register(StubServer server) {
        campaigns.clear();
        winners.clear();
        leaderboardRewards.clear();
        levelBaseRewards.clear();
        claims.clear();
        scores.clear();
        profiles.clear();
        for (String base : new String[]{"/api/v1/rewards/", "/api/v1/rewards-test/"}) {
            server.route("GET", base + "activecampaign/", ex -> {
                JsonArray data = new JsonArray();
                long now = System.currentTimeMillis();
                for (JsonObject c : campaigns.getOrDefault(ex.path.substring((base + "activecampaign/").length()), List.of())) {
                    long from = time(c, "validfrom"), to = time(c, "validto");
                    if (from <= now && now <= to) {
                        JsonObject served = c.deepCopy();
                        served.addProperty("remainingPeriod", String.valueOf((to - now) / 1000));
                        data.add(served);
                    }
                }
                JsonObject reply = reply(data.size() > 0, data.size() > 0 ? "Active campaigns" : "No active campaign");
                reply.add("Data", data);
                ex.json(200, reply);
            });
            server.route("GET", base + "iscampaignwinner/", ex -> {
                String campaignId = winners.get(ex.path.substring((base + "iscampaignwinner/").length()));
                JsonObject reply = reply(campaignId != null, campaignId != null ? "Winner" : "Not a winner");
                if (campaignId != null) {
                    JsonObject won = new JsonObject();
                    won.addProperty("campaignid", campaignId);
                    JsonArray data = new JsonArray();
                    data.add(won);
                    reply.add("Data", data);
                }
                ex.json(200, reply);
            });
            server.route("POST", base + "claimprize", ex -> {
                Map<String, String> f = ex.formParams();
                String campaignId = f.get("CampaignId");
                if (!campaignId.equals(winners.get(f.get("GameId") + "/" + f.get("DeviceId")))) {
                    ex.json(200, reply(false, "Not a winner of this campaign"));
                    return;
                }
                Map<String, String> claim = claims.putIfAbsent(campaignId + "/" + f.get("DeviceId"), f);
                boolean ok = claim == null || claim.equals(f);
                ex.json(200, reply(ok, ok ? "Prize claimed" : "Prize already claimed"));
            });
            server.route("POST", base + "levelbase-winner", ex -> {
                Map<String, String> f = ex.formParams();
                boolean won = false;
                for (JsonElement e : levelBaseRewards.getOrDefault(f.get("campaign_id"), new JsonArray())) {
                    JsonObject gift = e.getAsJsonObject();
                    if (gift.get("gift_id").getAsString().equals(f.get("gift_id"))
                            && Integer.parseInt(f.get("level")) >= gift.get("level").getAsInt()) {
                        won = true;
                        winners.put(f.get("game_id") + "/" + f.get("device_id"), f.get("campaign_id"));
                    }
                }
                ex.json(200, reply(won, won ? "Winner" : "Not a winner"));
            });
            server.route("GET", base + "leaderboard-reward", ex -> rewards(ex, leaderboardRewards));
            server.route("GET", base + "levelbase-reward", ex -> rewards(ex, levelBaseRewards));
            server.route("POST", base + "postscore", ex -> {
                Map<String, String> f = ex.formParams();
                long score;
                try {
                    score = Long.parseLong(f.get("score"));
                } catch (NumberFormatException e) {
                    ex.json(200, reply(false, "Invalid score"));
                    return;
                }
                scores.merge(f.get("game_id") + "/" + f.get("device_id") + "/" + f.get("tag"), f,
                        (old, now) -> Long.parseLong(old.get("score")) >= score ? old : now);
                ex.json(200, reply(true, "Score posted"));
            });
            server.route("GET", base + "playerprofile", ex -> {
                Map<String, String> q = ex.queryParams();
                JsonObject profile = profiles.get(q.get("game_id") + "/" + q.get("device_id"));
                JsonObject reply = reply(profile != null, profile != null ? "Profile" : "No profile");
                if (profile != null) {
                    reply.add("data", profile);
                }
                ex.json(200, reply);
            });
            server.route("POST", base + "playerprofile", ex -> {
                Map<String, String> f = ex.formParams();
                JsonObject profile = new JsonObject();
                profile.addProperty("name", f.get("name"));
                profile.addProperty("mobilenumber", f.get("mobile_number"));
                profile.addProperty("emailid", f.get("email_id"));
                profiles.put(f.get("game_id") + "/" + f.get("device_id"), profile);
                ex.json(200, reply(true, "Profile saved"));
            });
        }
    }

    static void rewards(StubServer.Exchange ex, Map<String, JsonArray> held) throws IOException {
        JsonArray data = held.get(ex.queryParams().get("c"));
        JsonObject reply = reply(data != null, data != null ? "Rewards" : "No rewards");
        if (data != null) {
            reply.add("Data", data);
        }
        ex.json(200, reply);
    }

    static JsonObject reply(boolean success, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("Success", String.valueOf(success));
        reply.addProperty("Message", message);
        return reply;
    }

    static long time(JsonObject campaign, String key) {
        try {
            return new SimpleDateFormat(DATE).parse(campaign.get(key).getAsString()).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
