/* Part of the stand-in server (see StubServer.java): the subscription endpoint. */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Google subscription server at POST /subscription (the config's subscriptionURL). A form with an
 * empty subscription_id asks for the user's subscriptions; one with a subscription_id and
 * purchase_data registers that purchase.
 */
public class StoreRoutes {
    static final long MONTH = 30L * 24 * 3600 * 1000;
    /** Registered subscriptions in the shape the check answers, plus email_id and device_id. */
    public static final List<JsonObject> subscriptions = new CopyOnWriteArrayList<>();

    static void register(StubServer server) {
        subscriptions.clear();
        server.route("POST", "/subscription", ex -> {
            Map<String, String> form = ex.formParams();
            String email = form.getOrDefault("email_id", ""), device = form.getOrDefault("device_id", "");
            JsonObject reply = new JsonObject();
            if (form.getOrDefault("subscription_id", "").isEmpty()) {
                JsonArray data = new JsonArray();
                for (JsonObject s : subscriptions) {
                    boolean mine = s.get("email_id").getAsString().equals(email) || s.get("device_id").getAsString().equals(device);
                    if (mine && s.get("expiry_time_millis").getAsLong() > System.currentTimeMillis()) {
                        data.add(s);
                    }
                }
                reply.addProperty("status", data.size() > 0 ? "200" : "201");
                reply.addProperty("message", data.size() > 0 ? "User subscribed" : "No subscription found");
                reply.add("data", data.size() > 0 ? data : JsonNull.INSTANCE);
            } else {
                JsonObject p = JsonParser.parseString(form.get("purchase_data")).getAsJsonObject();
                String token = p.get("purchaseToken").getAsString();
                boolean duplicate = subscriptions.stream().anyMatch(s -> s.get("token").getAsString().equals(token));
                if (!duplicate) {
                    JsonObject s = new JsonObject();
                    s.addProperty("order_id", p.get("orderId").getAsString());
                    s.addProperty("package_name", p.get("packageName").getAsString());
                    s.addProperty("subscription_id", form.get("subscription_id"));
                    s.addProperty("start_time_millis", p.get("purchaseTime").getAsLong());
                    s.addProperty("expiry_time_millis", p.get("purchaseTime").getAsLong() + MONTH);
                    s.addProperty("payment_state", 1);
                    s.addProperty("developer_payload", p.get("developerPayload").getAsString());
                    s.addProperty("token", token);
                    s.addProperty("auto_renewing", p.get("autoRenewing").getAsBoolean());
                    s.addProperty("email_id", email);
                    s.addProperty("device_id", device);
                    subscriptions.add(s);
                }
                reply.addProperty("status", duplicate ? "201" : "200");
                reply.addProperty("message", duplicate ? "Duplicate Subscription" : "Added Successfully!");
            }
            ex.json(200, reply);
        });
    }
}
