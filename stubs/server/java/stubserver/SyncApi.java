/*
 * Stand-in (stubs/server): the sync server (sync.*.example/syncables/...), a small working replacement.
 * The items that the app pushes are kept per signed-in user and data set for the run, each under the
 * set's next sequence number; a pull answers the items above the sequence number it names. Table
 * versions and schemas come from sync.json (the app's own managed tables as it creates them).
 * Each device gets its own row id back as the item's client_id; other devices get none.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONObject;

final class SyncApi implements StubServer.Area {

    /** One user's items of one data set. */
    private static final class DataSet {
        final List<JSONObject> items = new ArrayList<>();
        long sequence;
    }

    private final Map<String, DataSet> sets = new ConcurrentHashMap<>();
    /** Item ids start at 2: id 1 is the app's own head row of its __0_syncable_items__ table. */
    private long nextId = 2;

    @Override
    public void register(StubServer server) {
        server.route("/syncables/status.json", call -> {
            AccountApi.Account account = signedIn(call);
            if (account == null) return;
            JSONObject config = server.catalogue.json("sync.json");
            String name = call.query("managed_data_set");
            JSONObject sequences = new JSONObject();
            JSONObject status = new JSONObject().put("system_status", "online")
                    .put("min_sync_version", config.getInt("min_sync_version"));
            if (name != null) {
                DataSet set = set(account, name);
                synchronized (set) {
                    sequences.put(name.replaceFirst("^managed_", ""), set.sequence);
                    String count = call.query("update_count");
                    long above = count == null ? 0 : Long.parseLong(count.substring(count.lastIndexOf(':') + 1));
                    status.put(name + "_update_count", above(set, above).size());
                }
            }
            call.json(new JSONObject().put("server", status).put("customer",
                    new JSONObject().put("user_id", account.id).put("master_sequence_numbers", sequences)));
        });
        server.route("/syncables.json", call -> {
            AccountApi.Account account = signedIn(call);
            if (account == null) return;
            DataSet set = set(account, call.query("managed_data_set"));
            JSONArray out = new JSONArray();
            synchronized (set) {
                for (JSONObject item : above(set, Long.parseLong(call.query("above")))) out.put(forDevice(item, call.query("device_id")));
            }
            call.json(new JSONObject().put("syncables", out));
        });
        server.route("/syncables/syncitem.json", call -> {
            AccountApi.Account account = signedIn(call);
            if (account == null) return;
            JSONObject pushed = call.json();
            String name = pushed.getString("managed_data_set");
            String table = pushed.getString("table_name");
            JSONObject schema = table(server, name, table);
            if (schema == null) {
                call.json(new JSONObject().put("exception", new JSONObject().put("type", "unknown_table")
                        .put("message", name + "/" + table + " is no table of the data set")));
                return;
            }
            DataSet set = set(account, name);
            String device = pushed.optString("device_id");
            JSONObject datum = pushed.getJSONObject("datum");
            Object clientId = datum.remove("client_id");
            JSONObject item;
            synchronized (set) {
                item = find(set, table, pushed.optLong("id"));
                if (item == null) {
                    synchronized (this) {
                        item = new JSONObject().put("id", nextId++).put("table_name", table).put("client_ids", new JSONObject());
                    }
                } else {
                    set.items.remove(item);
                }
                if (clientId != null) item.getJSONObject("client_ids").put(device, clientId);
                item.put("deleted", pushed.optLong("deleted")).put("table_version", schema.getInt("version"))
                        .put("sequence_number", ++set.sequence).put("datum", datum);
                set.items.add(item);
            }
            call.json(new JSONObject().put("syncable", forDevice(item, device)));
        });
        server.route("/syncables/get_table_schema/", call -> {
            // <set>/<table>/<localVersion>.json
            String[] parts = call.rest().split("/");
            JSONObject schema = table(server, parts[0], parts[1]);
            if (schema == null) call.reply(404, "application/json", new JSONObject().put("exception",
                    new JSONObject().put("type", "unknown_table").put("message", call.rest())).toString());
            else call.json(new JSONObject().put("sqlite3_schema", schema.getString("schema")).put("table_version", schema.getInt("version")));
        });
        server.route("/syncables/release_lock", call -> call.json(new JSONObject().put("released", call.query("managed_data_set"))));
        server.route("/syncables/get_possibly_bad_annotation_data.json", call -> call.json(new JSONObject().put("annotations", new JSONArray())));
    }

    /** The signed-in account of [call]; else a 401 reply and null. */
    private static AccountApi.Account signedIn(StubServer.Call call) throws Exception {
        AccountApi.Account account = AccountApi.account(call);
        if (account == null) call.reply(401, "application/json", new JSONObject().put("exception",
                new JSONObject().put("type", "not_signed_in").put("message", "Invalid user login credentials.")).toString());
        return account;
    }

    private DataSet set(AccountApi.Account account, String name) {
        return sets.computeIfAbsent(account.id + "/" + name, key -> new DataSet());
    }

    private static JSONObject table(StubServer server, String set, String table) throws Exception {
        JSONObject tables = server.catalogue.json("sync.json").getJSONObject("tables").optJSONObject(set);
        return tables == null ? null : tables.optJSONObject(table);
    }

    private static List<JSONObject> above(DataSet set, long sequence) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject item : set.items) if (item.optLong("sequence_number") > sequence) out.add(item);
        out.sort((a, b) -> Long.compare(a.optLong("sequence_number"), b.optLong("sequence_number")));
        return out;
    }

    private static JSONObject find(DataSet set, String table, long id) {
        for (Iterator<JSONObject> it = set.items.iterator(); id > 0 && it.hasNext(); ) {
            JSONObject item = it.next();
            if (item.optLong("id") == id && table.equals(item.optString("table_name"))) return item;
        }
        return null;
    }

    /** The item as [device] gets it: its datum with that device's own row id as client_id, if it has one. */
    private static JSONObject forDevice(JSONObject item, String device) throws Exception {
        JSONObject datum = new JSONObject(item.getJSONObject("datum").toString());
        Object clientId = item.getJSONObject("client_ids").opt(device == null ? "" : device);
        if (clientId != null) datum.put("client_id", clientId);
        datum.put("syncable_item_id", item.getLong("id"));
        JSONObject out = new JSONObject();
        for (String key : new String[] {"id", "deleted", "table_name", "table_version", "sequence_number"}) out.put(key, item.get(key));
        return out.put("datum", datum);
    }
}
