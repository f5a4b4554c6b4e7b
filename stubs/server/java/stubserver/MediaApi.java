/*
 * Stand-in (stubs/server): unprotected DASH audio (media.example, media.content-host.example:
 * /media/content/<productId>/<track Location>/stream.mpd and the segments it names) for the catalogue's
 * audio products, and the reading-plan speech (/api/messages/<ll-CC>/completed and its clips,
 * /api/nowreading/<ll-CC>/<reference>). Every audio file is a short tone generated here (WAV, 16-bit mono
 * PCM); lengths and pitch come from data/speech.json. The MPDs carry no ContentProtection, so the app
 * asks for no licence.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

final class MediaApi implements StubServer.Area {
    @Override
    public void register(StubServer server) {
        server.route("/media/content/", call -> {
            String[] parts = call.rest().split("/");
            JSONObject product = parts.length == 3 && parts[0].matches("\\d+") ? server.catalogue.product(Long.parseLong(parts[0])) : null;
            JSONObject speech = server.catalogue.json("speech.json");
            int segments = speech.getInt("trackSegments"), millis = speech.getInt("segmentMillis");
            if (product == null || !"audio".equals(product.optString("productForm"))) {
                call.reply(404, "text/plain", "no such audio");
            } else if (parts[2].equals("stream.mpd")) {
                call.reply(200, "application/dash+xml", mpd(segments, millis));
            } else if (parts[2].matches("segment_\\d+\\.wav") && Integer.parseInt(parts[2].replaceAll("\\D", "")) <= segments) {
                call.reply(200, "audio/wav", tone(speech.getInt("toneHz"), millis));
            } else {
                call.reply(404, "text/plain", "no such segment");
            }
        });
        server.route("/api/messages/", call -> {
            JSONObject speech = server.catalogue.json("speech.json");
            if (call.rest().endsWith("/completed")) {
                JSONArray urls = new JSONArray();
                JSONArray names = speech.getJSONArray("completed");
                for (int i = 0; i < names.length(); i++) {
                    urls.put("https://" + call.host + "/api/clips/" + call.rest().replace("/completed", "") + "/" + names.getString(i) + ".wav");
                }
                call.json(new JSONObject().put("urls", urls));
            } else {
                call.reply(404, "text/plain", "no such list");
            }
        });
        server.route("/api/clips/", call -> {
            JSONObject speech = server.catalogue.json("speech.json");
            call.reply(200, "audio/wav", tone(speech.getInt("toneHz"), speech.getInt("clipMillis")));
        });
        server.route("/api/nowreading/", call -> {
            JSONObject speech = server.catalogue.json("speech.json");
            call.reply(200, "audio/wav", tone(speech.getInt("toneHz"), speech.getInt("clipMillis")));
        });
    }

    /**
     * The download_products <files> of an audio product: its cover (<id>.jpg, the store's placeholder cover, which the library
     * keeps as the product's cover at install) and its .hcAudio (SQLite, the form the library imports: Metadata with
     * the store's placeholder cover and the build timestamp in seconds, Authors and Narrators from the catalogue, Books, Chapters,
     * Tracks, Verses) with one track per chapter of its text product's Bible text, each as long as its stream (Length, like the
     * verses' Start and Duration, in ms), of its stream's size and linked to every author and narrator; "" for other products.
     */
    static String files(StubServer server, JSONObject product) throws Exception {
        if (!"audio".equals(product.optString("productForm"))) return "";
        long id = product.getLong("productId");
        JSONObject text = server.catalogue.product(product.getJSONArray("textProductIds").getLong(0));
        JSONObject speech = server.catalogue.json("speech.json");
        int trackMillis = speech.getInt("trackSegments") * speech.getInt("segmentMillis");
        // a track's file size: its stream.mpd and its segments, as the media route serves them
        int trackBytes = mpd(speech.getInt("trackSegments"), speech.getInt("segmentMillis")).getBytes(java.nio.charset.StandardCharsets.UTF_8).length
                + speech.getInt("trackSegments") * tone(speech.getInt("toneHz"), speech.getInt("segmentMillis")).length;
        byte[] cover = StubServer.placeholderPng(60, 90, 0x3F6E9A);
        byte[] bytes = SqliteFile.build(HC_AUDIO, db -> {
            SqliteFile.insert(db, "INSERT INTO Metadata (Key, Value) VALUES ('ProductId', ?), ('Title', ?), ('ResourceTypeFlags', 'audio|bible'), ('TextProductIds', ?), ('BuildDate', ?), ('CoverImage', ?)",
                    String.valueOf(id), product.getString("title"), String.valueOf(text.getLong("productId")), String.valueOf(product.optLong("buildTimestamp")),
                    "data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(cover));
            for (String people : new String[] {"Authors", "Narrators"}) {
                JSONArray names = product.optJSONArray(people.toLowerCase(Locale.ROOT));
                for (int i = 0; names != null && i < names.length(); i++) {
                    SqliteFile.insert(db, "INSERT INTO " + people + " (id, Name) VALUES (?, ?)", names.getJSONObject(i).getLong("id"), names.getJSONObject(i).getString("name"));
                }
            }
            long track = 0, verseRow = 0;
            List<String> lines = List.of(server.catalogue.text(text.getString("text")).split("\n"));
            for (int i = 0; i < lines.size(); i++) {
                if (!lines.get(i).startsWith("# ")) continue;
                String heading = lines.get(i).substring(2).trim();
                int book = Scripture.BOOKS.indexOf(heading.substring(0, heading.lastIndexOf(' '))) + 1;
                long chapter = Long.parseLong(heading.substring(heading.lastIndexOf(' ') + 1));
                SqliteFile.insert(db, "INSERT OR IGNORE INTO Books (id, Number, Name, ShortName, SortIndex) VALUES (?, ?, ?, ?, ?)",
                        book, book, Scripture.BOOKS.get(book - 1), Scripture.BOOKS.get(book - 1).substring(0, 3), book);
                long chapterId = book * 1000L + chapter;
                SqliteFile.insert(db, "INSERT INTO Chapters (id, Number, SortIndex, Book_id) VALUES (?, ?, ?, ?)", chapterId, chapter, chapterId, book);
                track++;
                SqliteFile.insert(db, "INSERT INTO Tracks (id, Title, Length, Location, FileSize) VALUES (?, ?, ?, ?, ?)", track, heading, trackMillis, book + "_" + chapter, trackBytes);
                SqliteFile.insert(db, "INSERT INTO Author_Tracks (Author_id, Track_id) SELECT id, ? FROM Authors", track);
                SqliteFile.insert(db, "INSERT INTO Narrator_Tracks (Narrator_id, Track_id) SELECT id, ? FROM Narrators", track);
                int verses = 0;
                while (i + verses + 1 < lines.size() && lines.get(i + verses + 1).matches("\\d+ .*")) verses++;
                for (int verse = 1; verse <= verses; verse++) {
                    SqliteFile.insert(db, "INSERT INTO Verses (id, Reference, Start, Duration, SortIndex, Chapter_id, Track_id) VALUES (?, ?, ?, ?, ?, ?, ?)",
                            ++verseRow, book * 1000000L + chapter * 1000 + verse, (verse - 1) * trackMillis / verses, trackMillis / verses, verseRow, chapterId, track);
                }
            }
        });
        String name = id + ".hcAudio";
        return "<files><file><type>coverImage</type><fileId>" + id + "</fileId><filename>" + id + ".jpg</filename><href>"
                + server.publish(id + ".jpg", cover) + "</href><size>" + cover.length + "</size><primaryProductId>" + id
                + "</primaryProductId><httpMethod>GET</httpMethod></file><file><type>hcAudio</type><fileId>" + id + "</fileId><filename>" + name + "</filename><href>"
                + server.publish(name, bytes) + "</href><size>" + bytes.length + "</size><primaryProductId>" + id
                + "</primaryProductId><httpMethod>GET</httpMethod></file></files>";
    }

    /** The audio book tables, as the app's ProductModel makes them. */
    private static final String HC_AUDIO = "PRAGMA user_version = 1;"
            + "CREATE TABLE Authors (id INTEGER PRIMARY KEY, Name VARCHAR);"
            + "CREATE TABLE Author_Tracks (id INTEGER PRIMARY KEY, Author_id INTEGER, Track_id INTEGER);"
            + "CREATE TABLE Metadata (id INTEGER PRIMARY KEY, Key VARCHAR, Value VARCHAR);"
            + "CREATE TABLE Narrators (id INTEGER PRIMARY KEY, Name VARCHAR);"
            + "CREATE TABLE Narrator_Tracks (id INTEGER PRIMARY KEY, Narrator_id INTEGER, Track_id INTEGER);"
            + "CREATE TABLE audio_clips (id INTEGER PRIMARY KEY, start_time INTEGER, end_time INTEGER, Track_id INTEGER);"
            + "CREATE TABLE Books (id INTEGER PRIMARY KEY, Number INTEGER, Name VARCHAR, ShortName VARCHAR, SortIndex INTEGER);"
            + "CREATE TABLE Chapters (id INTEGER PRIMARY KEY, Number INTEGER, SortIndex INTEGER, Book_id INTEGER);"
            + "CREATE TABLE Verses (id INTEGER PRIMARY KEY, Reference INTEGER, Start INTEGER, Duration INTEGER, SortIndex INTEGER, Chapter_id INTEGER, Track_id INTEGER);"
            + "CREATE TABLE Tracks (id INTEGER PRIMARY KEY, Title VARCHAR, Length DOUBLE, Location VARCHAR, FileSize INTEGER);";

    /** A static MPD of one audio representation whose [segments] segments of [millis] ms each are segment_<n>.wav. */
    static String mpd(int segments, int millis) {
        String duration = String.format(Locale.US, "PT%.3fS", segments * millis / 1000.0);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\""
                + " minBufferTime=\"PT2S\" mediaPresentationDuration=\"" + duration + "\">\n"
                + " <Period id=\"0\" start=\"PT0S\" duration=\"" + duration + "\">\n"
                + "  <AdaptationSet id=\"0\" contentType=\"audio\" mimeType=\"audio/wav\" lang=\"en\">\n"
                + "   <Representation id=\"tone\" bandwidth=\"128000\" audioSamplingRate=\"8000\">\n"
                + "    <SegmentTemplate timescale=\"1000\" duration=\"" + millis + "\" startNumber=\"1\" media=\"segment_$Number$.wav\"/>\n"
                + "   </Representation>\n  </AdaptationSet>\n </Period>\n</MPD>\n";
    }

    /** A WAV file (8 kHz, 16-bit mono PCM) of a [hz] sine tone lasting [millis] ms. */
    static byte[] tone(int hz, int millis) {
        int rate = 8000, samples = rate * millis / 1000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("RIFF".getBytes());
        le(out, 36 + samples * 2, 4);
        out.writeBytes("WAVEfmt ".getBytes());
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        out.writeBytes("data".getBytes());
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) le(out, (int) (Math.sin(2 * Math.PI * hz * i / rate) * 8000), 2);
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write(value >>> (8 * i));
    }
}
