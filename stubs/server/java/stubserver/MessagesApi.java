/*
 * Stand-in (stubs/server): the messaging API (/api/messages/v1/: messages.php, devices.php, metrics.php).
 * The messages come from data/messages.json; each one's `read` is the level the app last reported for it
 * through metrics.php in this run, devices.php keeps the device record. Replies are signed as the app
 * verifies them (StubServer.sign).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

final class MessagesApi implements StubServer.Area {
    private static final String V1 = "/api/messages/v1/";
    /** install_id → the device record that devices.php last got. */
    final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** message id → the read level metrics.php last got. */
    final Map<String, Long> readLevels = new ConcurrentHashMap<>();

    @Override
    public void register(StubServer server) {
        server.route(V1 + "messages.php", call -> {
            JSONArray messages = server.catalogue.json("messages.json").getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                message.put("read", readLevels.getOrDefault(message.getString("id"), 0L));
            }
            call.signedJson(new JSONObject().put("messages", messages));
        });
        server.route(V1 + "devices.php", call -> {
            JSONObject device = call.json();
            devices.put(device.optString("install_id"), device);
            call.signedJson(new JSONObject().put("install_id", device.optString("install_id")));
        });
        server.route(V1 + "metrics.php", call -> {
            JSONObject metric = call.json();
            readLevels.put(metric.getString("message_id"), metric.getJSONObject("metrics").getLong("read_level"));
            call.signedJson(new JSONObject());
        });
    }
}
