/*
 * Stand-in (stubs/server): builds the study center's entity database (product 17530, otEntityDatabase.sqlite)
 * from data/entities.json, in the tables and columns core/otRelatedContent reads (RCEntity, RCVerseRange,
 * RCCrossReferencesGroup, the related_entities of RCEntity.GetRelated). It is written with the app's own
 * SQLite binding (core.otData.sql.Sqlite3, libcore-lib.so): the JDK has no SQLite.
 */
package stubserver;

import core.otData.sql.Sqlite3;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class EntityDatabase {
    static final String FILENAME = "otEntityDatabase.sqlite";

    private static final String SCHEMA = ""
            + "CREATE TABLE entities (id INTEGER PRIMARY KEY, identifier VARCHAR, title VARCHAR, caption VARCHAR, entity_type_id INTEGER);"
            + "CREATE VIRTUAL TABLE verse_ranges USING rtree(rowid, start, end);"
            + "CREATE TABLE entity_verse_ranges (id INTEGER PRIMARY KEY, entity_id INTEGER, verse_range_id INTEGER);"
            + "CREATE TABLE cross_reference_groups (id INTEGER PRIMARY KEY, title VARCHAR, subtitle VARCHAR, sort_index INTEGER, entity_id INTEGER);"
            + "CREATE TABLE cross_reference_group_verse_ranges (id INTEGER PRIMARY KEY, cross_reference_group_id INTEGER, verse_range_id INTEGER);"
            + "CREATE TABLE related_entities (id INTEGER PRIMARY KEY, source_entity_id INTEGER, destination_entity_id INTEGER);";

    private final long db;

    private EntityDatabase(long db) {
        this.db = db;
    }

    /** The download_products <files> for product [id]: the database, published under its file name. */
    static String files(StubServer server, long id) throws Exception {
        byte[] bytes = build(server.catalogue);
        return "<files><file><type>database</type><fileId>" + id + "</fileId><filename>" + FILENAME + "</filename><href>"
                + server.publish(FILENAME, bytes) + "</href><size>" + bytes.length + "</size><primaryProductId>" + id
                + "</primaryProductId><httpMethod>GET</httpMethod></file></files>";
    }

    /** The database file's bytes, built from [catalogue]'s entities.json. */
    static byte[] build(Catalogue catalogue) throws Exception {
        JSONArray entities = catalogue.json("entities.json").getJSONArray("entities");
        File file = File.createTempFile("otEntityDatabase", ".sqlite");
        file.delete();
        long[] handle = new long[1];
        check(Sqlite3.sqlite3_open_v2(file.getPath(), handle, 0x6), "open");
        try {
            new EntityDatabase(handle[0]).fill(entities);
        } finally {
            Sqlite3.sqlite3_close_v2(handle[0]);
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        file.delete();
        return bytes;
    }

    private void fill(JSONArray entities) throws Exception {
        check(Sqlite3.sqlite3_exec(db, "BEGIN;" + SCHEMA), "schema");
        Map<String, Long> ids = new HashMap<>();
        for (int i = 0; i < entities.length(); i++) {
            JSONObject entity = entities.getJSONObject(i);
            long id = insert("INSERT INTO entities (identifier, title, caption, entity_type_id) VALUES (?, ?, ?, ?)",
                    entity.getString("identifier"), entity.getString("title"), entity.getString("caption"), entity.getLong("type"));
            ids.put(entity.getString("identifier"), id);
            for (long range : ranges(entity.getJSONArray("ranges"))) {
                insert("INSERT INTO entity_verse_ranges (entity_id, verse_range_id) VALUES (?, ?)", id, range);
            }
            JSONArray groups = entity.optJSONArray("crossReferences");
            for (int g = 0; groups != null && g < groups.length(); g++) {
                JSONObject group = groups.getJSONObject(g);
                long groupId = insert("INSERT INTO cross_reference_groups (title, subtitle, sort_index, entity_id) VALUES (?, ?, ?, ?)",
                        group.getString("title"), group.getString("subtitle"), (long) g, id);
                for (long range : ranges(group.getJSONArray("ranges"))) {
                    insert("INSERT INTO cross_reference_group_verse_ranges (cross_reference_group_id, verse_range_id) VALUES (?, ?)", groupId, range);
                }
            }
        }
        for (int i = 0; i < entities.length(); i++) {
            JSONObject entity = entities.getJSONObject(i);
            JSONArray related = entity.getJSONArray("related");
            for (int r = 0; r < related.length(); r++) {
                insert("INSERT INTO related_entities (source_entity_id, destination_entity_id) VALUES (?, ?)",
                        ids.get(entity.getString("identifier")), ids.get(related.getString(r)));
            }
        }
        check(Sqlite3.sqlite3_exec(db, "COMMIT"), "commit");
    }

    /** Inserts each [book, chapter, verse, chapter, verse] as a verse range packed as RCVerseRange packs it. */
    private long[] ranges(JSONArray ranges) throws Exception {
        long[] ids = new long[ranges.length()];
        for (int i = 0; i < ranges.length(); i++) {
            JSONArray r = ranges.getJSONArray(i);
            long book = r.getLong(0);
            ids[i] = insert("INSERT INTO verse_ranges (start, end) VALUES (?, ?)",
                    book << 16 | r.getLong(1) << 8 | r.getLong(2), book << 16 | r.getLong(3) << 8 | r.getLong(4));
        }
        return ids;
    }

    private long insert(String sql, Object... values) {
        long[] statement = new long[1];
        check(Sqlite3.sqlite3_prepare16_v2(db, sql, statement, new String[1]), sql);
        try {
            for (int i = 0; i < values.length; i++) {
                if (values[i] instanceof String) Sqlite3.sqlite3_bind_text16(statement[0], i + 1, (String) values[i]);
                else Sqlite3.sqlite3_bind_int64(statement[0], i + 1, (Long) values[i]);
            }
            if (Sqlite3.sqlite3_step(statement[0]) != 101) throw new IllegalStateException(sql + ": " + Sqlite3.sqlite3_errmsg(db));
        } finally {
            Sqlite3.sqlite3_finalize(statement[0]);
        }
        return Sqlite3.sqlite3_last_insert_rowid(db);
    }

    private static void check(int result, String what) {
        if (result != 0) throw new IllegalStateException("entity database: " + what + ": " + Sqlite3.sqlite3_errstr(result));
    }
}
