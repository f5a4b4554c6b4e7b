/*
 * Stand-in (stubs/server): the app's other requests: timeouts.json, the consent location
 * settings and the consent receipt (signed, with the request's request_id), the usage log and the
 * analytics requests (events, event manifests, variant: no variant is assigned). Values come from
 * data/other.json and from what the app sent.
 */
package stubserver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

final class OtherApi implements StubServer.Area {
    /** The consent receipts that the app sent in this run (their JSON bodies). */
    final List<JSONObject> receipts = new CopyOnWriteArrayList<>();

    @Override
    public void register(StubServer server) {
        server.route("/static/app_assets/timeouts.json", call -> call.json(data(server).getJSONObject("timeouts")));
        server.route("privacy.app.example", "/api/v1/consent/location/settings",
                call -> call.json(data(server).getJSONObject("consent")));
        server.route("privacy.service.example", "/api/v1/consent/receipt", call -> {
            JSONObject receipt = call.json();
            receipts.add(receipt);
            call.signedJson(new JSONObject().put("request_id", receipt.getLong("request_id")));
        });
        server.route("privacy.example", "/api/v1/subscription/log_usage", call -> call.json(new JSONObject()));
        server.route("analytics.example", "/api/v1/events", call -> call.json(new JSONObject()));
        server.route("analytics.example", "/api/v1/metrics_and_diagnostics/", call -> call.json(new JSONObject()));
        server.route("analytics.example", "/api/v1/event_manifest", call -> call.json(data(server).getJSONObject("event_manifest")));
        server.route("analytics.example", "/api/v1/event_manifests/", call ->
                call.json(new JSONObject().put("manifests", new JSONArray().put(data(server).getJSONObject("event_manifest")))));
        server.route("analytics.example", "/api/v1/variant", call -> call.json(new JSONObject()));
    }

    private static JSONObject data(StubServer server) throws Exception {
        return server.catalogue.json("other.json");
    }
}
