/*
 * Stand-in (stubs/server): the verse of the day (www.verses.example/votd/index.php?date=MM_DD&version=N)
 * and its images (images.host.example/<MM>_<DD>_<ABBR>.jpg, a plain placeholder). The day's verse is the
 * entry of data/votd.json for that date (cycling through the list by day of the year); its text is taken
 * from the catalogue text of the version asked for.
 */
package stubserver;

import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class VerseApi implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/votd/index.php", call -> {
            String date = call.query("date");
            long version = Long.parseLong(call.query("version"));
            JSONObject product = server.catalogue.product(version);
            String[] monthDay = date == null ? new String[0] : date.split("_");
            if (product == null || !product.has("text") || monthDay.length != 2) {
                call.reply(404, "application/json", "{}");
                return;
            }
            int month = Integer.parseInt(monthDay[0]), day = Integer.parseInt(monthDay[1]);
            JSONArray verses = server.catalogue.json("votd.json").getJSONArray("verses");
            JSONObject verse = verses.getJSONObject((month * 31 + day) % verses.length());
            String text = Scripture.verse(server.catalogue, product, verse.getInt("book"), verse.getInt("chapter"), verse.getInt("verse"));
            call.json(new JSONObject().put("text", text).put("verses", verse.getString("name"))
                    .put("url", String.format(Locale.US, "https://www.verses.example/votd/index.php?date=%s&version=%d", date, version))
                    .put("image_url", String.format(Locale.US, "https://images.host.example/%s_%s.jpg", date, product.optString("abbreviatedTitle"))));
        });
        server.route("images.host.example", "/", call -> call.reply(200, "image/png", StubServer.placeholderPng(400, 225, 0x4B6A88)));
    }
}
