/*
 * Stand-in (stubs/server): the subscription requests (paid_features_marketing, allow_subscription_purchase,
 * register_subscription, subscription volume browse, subscription/<id>, add_variable_subscription_selections,
 * ads), answered from subscriptions.json and the catalogue. Nothing is sold: every user is unpaid, no
 * subscription is made active, and registering or filling one answers the app's failure.
 */
package stubserver;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the subscription routes from subscriptions.json, fetched through data() on each request,
 * and from the catalogue, through the StubServer that register saves, so register must run first.
 * Paid features are marketed with ownsFeature false. register_subscription and
 * add_variable_subscription_selections answer with an error or with success false, and the
 * subscription/ route replies 404. subscription(id) matches the path text against
 * subscriptionProductId or basePlanId as strings. The volume browse lists each catalogue product
 * of that subscription whose title contains the q parameter, ignoring case.
 */
final class SubscriptionApi implements StubServer.Area {

    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route(StoreApi.P + "paid_features_marketing", call -> {
            JSONObject billingIds = new JSONObject();
            JSONObject content = new JSONObject();
            JSONArray priority = new JSONArray();
            JSONArray features = data().getJSONObject("paid_features").getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
                JSONObject feature = features.getJSONObject(i);
                String id = String.valueOf(feature.getLong("featureId"));
                billingIds.put(id, new JSONObject().put("title", feature.getString("title")).put("ownsFeature", false));
                JSONObject text = new JSONObject();
                for (String key : List.of("header", "topBody", "middleBody", "buttonText")) {
                    text.put(key, new JSONObject().put("text", feature.getString(key)));
                }
                text.put("trialDetails", new JSONObject().put("trialLengthDays", feature.getInt("trialLengthDays"))
                        .put("trialButtonText", new JSONObject().put("text", "Try " + feature.getInt("trialLengthDays") + " days free")));
                content.put(id, text);
                priority.put(feature.getLong("featureId"));
            }
            call.json(new JSONObject().put("billingIds", billingIds).put("locations", new JSONObject().put("purchase_feature",
                    new JSONObject().put("id", 1).put("layout", "B").put("priority", priority).put("content", content))));
        });
        server.route(StoreApi.P + "allow_subscription_purchase/", call -> {
            JSONObject subscription = subscription(call.rest());
            call.json(new JSONObject().put("allow_subscription", subscription != null && subscription.optBoolean("allow_subscription")));
        });
        // Purchases stay unpaid: the billing stand-in has no paid receipt, so registering fails.
        server.route(StoreApi.P + "register_subscription", call -> call.json(new JSONObject()
                .put("error", "no paid receipt for subscription " + call.form("subscriptionProductId"))));
        server.route(StoreApi.P + "subscription_variable_product_selection/", call -> {
            JSONObject subscription = subscription(call.rest());
            JSONArray volumes = new JSONArray();
            if (subscription != null) {
                for (long id : StubServer.longs(subscription.getJSONArray("ids"))) {
                    JSONObject product = server.catalogue.product(id);
                    String q = call.param("q");
                    if (product != null && (q == null || product.getString("title").toLowerCase().contains(q.toLowerCase()))) {
                        volumes.put(volume(product, subscription.getLong("subscriptionProductId")));
                    }
                }
            }
            call.json(new JSONObject().put("$type", "product_set").put("title", subscription == null ? "" : subscription.getString("title"))
                    .put("page_index", 0).put("pages", new JSONArray()).put("filters", new JSONArray()).put("sort_options", new JSONArray())
                    .put("total_count", volumes.length()).put("product_results", volumes));
        });
        // No subscription is active for anyone: there is none to show or to fill.
        server.route(AccountApi.A + "subscription/", call ->
                call.reply(404, "application/json", new JSONObject().put("error", "no active subscription " + call.rest()).toString()));
        server.route(AccountApi.A + "add_variable_subscription_selections/", call -> call.json(new JSONObject()
                .put("success", false).put("reason", "No active subscription " + call.rest())));
        server.route(StoreApi.P + "ads", call -> call.json(new JSONObject().put("ads", new JSONArray())));
    }

    private JSONObject data() throws Exception {
        return server.catalogue.json("subscriptions.json");
    }

    /** The subscription whose product id or base plan id is [id], or null. */
    private JSONObject subscription(String id) throws Exception {
        JSONArray subscriptions = data().getJSONArray("subscriptions");
        for (int i = 0; i < subscriptions.length(); i++) {
            JSONObject subscription = subscriptions.getJSONObject(i);
            if (id.equals(subscription.optString("subscriptionProductId")) || id.equals(subscription.optString("basePlanId"))) return subscription;
        }
        return null;
    }

    /** A catalogue product as the volume browse lists it (SubscriptionVolumesGSON's product_results). */
    private static JSONObject volume(JSONObject product, long subscriptionId) throws Exception {
        JSONObject publisher = product.optJSONObject("publisher");
        return new JSONObject().put("$type", "product").put("productId", product.getLong("productId"))
                .put("title", product.getString("title")).put("productForm", product.getString("productForm"))
                .put("list_price", product.optString("list_price")).put("our_price", product.optString("our_price"))
                .put("is_available", true).put("isFree", product.optBoolean("isFree")).put("owns_product", false)
                .put("publisher", publisher == null ? "" : publisher.optString("name"))
                .put("authors", StoreApi.authors(product)).put("inSubscriptionIds", new JSONArray().put(subscriptionId));
    }
}
