/*
 * Stand-in (stubs/server): the reading plans API (daily_reading_v2.php: featured, search, template
 * details, template versions), the plan template download (download_reading_templates: a
 * readingtemplate_<T>.sqlite, the name the app rebuilds from the id, built here in the form of
 * assets/readingplans/readingtemplate_1001.sqlite),
 * the plan images and the library's recommended feed (recommended.php: catalogue products the user
 * doesn't own). Plans come from data/plans.json; their readings are passages of the catalogue's Bibles.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class PlansApi implements StubServer.Area {
    private StubServer server;

    @Override
    public void register(StubServer server) {
        this.server = server;
        server.route("/api/daily_reading_v2.php", call -> {
            String type = String.valueOf(call.query("type"));
            switch (type) {
                case "featured": call.json(featured()); break;
                case "search": call.json(new JSONObject().put("templates", search(call.query("q")))); break;
                case "template_details": call.json(details(Long.parseLong(call.query("template_id")),
                        Integer.parseInt(call.query("num_recommended")))); break;
                case "template_versions": call.json(versions(call.query("template_ids"))); break;
                default: call.reply(400, "application/json", "{}");
            }
        });
        server.route("/store/br5/app/in-app/xml/download_reading_templates", call -> {
            long id = Long.parseLong(call.form("templateIds"));
            JSONObject plan = plan(id);
            if (plan == null) {
                call.xml("<documents/>");
                return;
            }
            String name = "readingtemplate_" + id + ".sqlite";
            byte[] bytes = template(plan);
            String href = server.publish(name, bytes);
            call.xml("<documents><document><identifier>template_id:" + id + "</identifier>"
                    + "<documentType>eText</documentType><name>" + xml(plan.getString("title")) + "</name>"
                    + "<files><file><type>readingPlanTemplate</type><filename>" + name + "</filename>"
                    + "<href>" + href + "</href><size>" + bytes.length + "</size><httpMethod>GET</httpMethod>"
                    + "<planTemplateId>" + id + "</planTemplateId></file></files></document></documents>");
        });
        server.route("/images/reading_plans/", call -> call.reply(200, "image/png", StubServer.placeholderPng(320, 180, 0x6A8F5C)));
        server.route("/store/images/reading_plans/", call -> call.reply(200, "image/png", StubServer.placeholderPng(320, 180, 0x6A8F5C)));
        server.route("/api/recommended.php", call -> {
            JSONArray recommended = new JSONArray();
            for (JSONObject product : server.catalogue.products()) {
                if (StoreApi.owned.contains(product.getLong("productId"))) continue;
                recommended.put(new JSONObject().put("product_id", product.getLong("productId"))
                        .put("product_name", product.getString("title")).put("subtitle", product.optString("subtitle"))
                        .put("img_link", "https://cdn.bookshop.example/images/covers/" + product.getLong("productId") + ".jpg")
                        .put("productForm", product.getString("productForm")).put("list_price", product.optString("list_price")));
            }
            call.json(new JSONObject().put("library_recommended", recommended).put("model", "catalogue")
                    .put("campaign_id", "").put("persona", "").put("recommended_layout", "list"));
        });
    }

    private List<JSONObject> plans() throws Exception {
        JSONArray plans = server.catalogue.json("plans.json").getJSONArray("plans");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < plans.length(); i++) out.add(plans.getJSONObject(i));
        return out;
    }

    private JSONObject plan(long id) throws Exception {
        for (JSONObject plan : plans()) if (plan.getLong("template_id") == id) return plan;
        return null;
    }

    private static JSONObject entry(JSONObject plan) throws Exception {
        return new JSONObject().put("template_id", plan.getLong("template_id")).put("title", plan.getString("title"));
    }

    private JSONObject featured() throws Exception {
        JSONArray sections = server.catalogue.json("plans.json").getJSONArray("featured");
        JSONArray out = new JSONArray();
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            JSONArray elements = new JSONArray();
            for (long id : StubServer.longs(section.getJSONArray("template_ids"))) elements.put(entry(plan(id)));
            out.put(new JSONObject().put("type", section.getString("type")).put("title", section.getString("title"))
                    .put("tag_id", section.optLong("tag_id")).put("elements", elements));
        }
        return new JSONObject().put("featured", out);
    }

    private JSONArray search(String query) throws Exception {
        JSONArray out = new JSONArray();
        String words = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (JSONObject plan : plans()) {
            if (!words.isEmpty() && plan.getString("title").toLowerCase(Locale.ROOT).contains(words)) out.put(entry(plan));
        }
        return out;
    }

    /** The template and the plans that share a tag with it, at most [count]. */
    private JSONObject details(long id, int count) throws Exception {
        JSONObject plan = plan(id);
        if (plan == null) return new JSONObject();
        JSONObject template = entry(plan);
        for (String key : List.of("description", "author", "publisher")) template.put(key, plan.getString(key));
        List<Long> tags = StubServer.longs(plan.getJSONArray("tags"));
        JSONArray related = new JSONArray();
        for (JSONObject other : plans()) {
            if (related.length() >= count || other.getLong("template_id") == id) continue;
            for (long tag : StubServer.longs(other.getJSONArray("tags"))) {
                if (tags.contains(tag)) {
                    related.put(entry(other));
                    break;
                }
            }
        }
        return new JSONObject().put("template", template).put("related_templates", related);
    }

    private JSONObject versions(String ids) throws Exception {
        JSONObject out = new JSONObject();
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            JSONObject plan = id.isEmpty() ? null : plan(Long.parseLong(id));
            if (plan != null) out.put(id, plan.getLong("version"));
        }
        return out;
    }

    /** The catalogue's Bibles (etext products of category 1): the template's preferred Bibles. */
    private List<Long> bibles() {
        List<Long> out = new ArrayList<>();
        for (JSONObject product : server.catalogue.products()) {
            if ("etext".equals(product.optString("productForm"))
                    && StubServer.longs(product.optJSONArray("categories")).contains(1L)) out.add(product.optLong("productId"));
        }
        return out;
    }

    /**
     * The plan as a reading template database, in the tables and columns of the bundled
     * readingtemplate_1001.sqlite: one template_days row per day, one assignment per reading, its
     * start and end verses in assignment_locations (id = book * 1000000 + chapter * 1000 + verse).
     */
    private byte[] template(JSONObject plan) throws Exception {
        long id = plan.getLong("template_id");
        return SqliteFile.build("CREATE TABLE assignment_locations (id INTEGER PRIMARY KEY, book INTEGER, chapter INTEGER, verse INTEGER, product_id INTEGER, anchor TEXT);"
                + "CREATE TABLE reading_templates (id INTEGER PRIMARY KEY, title TEXT, title_abbr TEXT, category_id INTEGER, author TEXT, source TEXT, source_contact TEXT, copyright TEXT, creation_date INTEGER, modified_date INTEGER, revision_number INTEGER, template_type TEXT, difficulty INTEGER, description TEXT, product_id INTEGER);"
                + "CREATE TABLE template_assignments (id INTEGER PRIMARY KEY, start_location_id INTEGER, end_location_id INTEGER, assignment_order INTEGER, title TEXT, template_day_id INTEGER);"
                + "CREATE TABLE template_bibles (product_id INTEGER, template_id INTEGER);"
                + "CREATE TABLE template_days (id INTEGER PRIMARY KEY, description TEXT, day_number INTEGER, reading_template_id INTEGER, day_of_month INTEGER, month INTEGER, year INTEGER, session_id INTEGER);"
                + "CREATE TABLE template_sessions (id INTEGER PRIMARY KEY, session_name TEXT);", db -> {
            SqliteFile.insert(db, "INSERT INTO reading_templates (id, title, category_id, author, source, creation_date, modified_date, revision_number, template_type, difficulty, description, product_id) VALUES (?, ?, 0, ?, ?, 0, 0, ?, 'open', 0, ?, 0)",
                    id, plan.getString("title"), plan.getString("author"), plan.getString("publisher"), plan.getLong("version"), plan.getString("description"));
            for (long bible : bibles()) SqliteFile.insert(db, "INSERT INTO template_bibles (product_id, template_id) VALUES (?, ?)", bible, id);
            JSONArray days = plan.getJSONArray("days");
            for (int day = 0; day < days.length(); day++) {
                long dayId = id * 1000 + day + 1;
                SqliteFile.insert(db, "INSERT INTO template_days (id, day_number, reading_template_id) VALUES (?, ?, ?)", dayId, day + 1, id);
                JSONArray reading = days.getJSONArray(day);
                SqliteFile.insert(db, "INSERT INTO template_assignments (id, start_location_id, end_location_id, assignment_order, template_day_id) VALUES (?, ?, ?, 0, ?)",
                        dayId, location(db, reading.getString(0)), location(db, reading.getString(1)), dayId);
            }
        });
    }

    /** Adds the verse "book.chapter.verse" to assignment_locations (once) and returns its id. */
    private static long location(long db, String verse) throws Exception {
        String[] parts = verse.split("\\.");
        long book = Long.parseLong(parts[0]), chapter = Long.parseLong(parts[1]), number = Long.parseLong(parts[2]);
        long id = book * 1000000 + chapter * 1000 + number;
        SqliteFile.insert(db, "INSERT OR IGNORE INTO assignment_locations (id, book, chapter, verse) VALUES (?, ?, ?, ?)", id, book, chapter, number);
        return id;
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;");
    }
}
