/*
 * Stand-in (stubs/server): the parts of a dictionary book's .otpub (Otpub) that core's dictionary readers
 * read: one page per entry whose section carries data-dict and data-dict-loc-id, the package database
 * OEBPS/content.opf.sqlite (manifest, spine "main", metadata), OEBPS/indexes/BlocksIndex.sqlite (a block per
 * page) and OEBPS/indexes/DictionaryIndex.sqlite (words, locations, entries), so a lookup of an entry's
 * headword finds its page.
 */
package stubserver;

import java.util.List;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;

final class DictionaryBook {
    private DictionaryBook() {
    }

    /** Entry [i]'s page: its headword and paragraphs in a section that the dictionary index points at. */
    static String page(int i, Otpub.Chapter entry) {
        StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                .append(Otpub.escape(entry.heading)).append("</title></head><body>\n<div data-dict=\"").append(Otpub.escape(entry.heading))
                .append("\" data-dict-loc-id=\"").append(i).append("\"><h2>").append(Otpub.escape(entry.heading)).append("</h2>\n");
        for (String paragraph : entry.verses) page.append("<p>").append(Otpub.escape(paragraph)).append("</p>\n");
        return page.append("</div></body></html>\n").toString();
    }

    /** Where entry [i]'s section starts in its page (the reader parses from there). */
    static int offset(int i, Otpub.Chapter entry) {
        return page(i, entry).indexOf("<div");
    }

    /** Adds the package database and the dictionary index of [entries] (pages c1.xhtml ...) to [zip]. */
    static void put(ZipOutputStream zip, JSONObject product, List<Otpub.Chapter> entries) throws Exception {
        Otpub.putPackage(zip, product, entries.size(), null);
        Otpub.put(zip, "OEBPS/indexes/BlocksIndex.sqlite", SqliteFile.build("CREATE TABLE block_index(id INTEGER PRIMARY KEY, key VARCHAR, dom VARCHAR, column_break INTEGER,"
                + " file_io_location INTEGER, num_words_in_block INTEGER, num_words_before_block INTEGER, spine_id VARCHAR, num_search_words_in_block INTEGER);", db -> {
            for (int i = 1; i <= entries.size(); i++) {
                int words = String.join(" ", entries.get(i - 1).verses).split(" ").length;
                SqliteFile.insert(db, "INSERT INTO block_index(id, key, dom, column_break, file_io_location, num_words_in_block, num_words_before_block, spine_id,"
                        + " num_search_words_in_block) VALUES (?, ?, '/html/body/div', 0, ?, ?, 0, 'main', ?)", i, "c" + i, (long) (i - 1) << 32 | offset(i, entries.get(i - 1)), words, words);
            }
        }));
        Otpub.put(zip, "OEBPS/indexes/DictionaryIndex.sqlite", SqliteFile.build("CREATE TABLE words(id INTEGER PRIMARY KEY, word VARCHAR, is_alternate INTEGER);"
                + "CREATE TABLE locations(id INTEGER PRIMARY KEY, fileIndex INTEGER, fileOffset INTEGER);"
                + "CREATE TABLE entries(id INTEGER PRIMARY KEY, locId INTEGER, wordId INTEGER, spineId VARCHAR);", db -> {
            for (int i = 1; i <= entries.size(); i++) {
                SqliteFile.insert(db, "INSERT INTO words(id, word, is_alternate) VALUES (?, ?, 0)", i, entries.get(i - 1).heading);
                SqliteFile.insert(db, "INSERT INTO locations(id, fileIndex, fileOffset) VALUES (?, ?, ?)", i, i - 1, offset(i, entries.get(i - 1)));
                SqliteFile.insert(db, "INSERT INTO entries(id, locId, wordId, spineId) VALUES (?, ?, ?, 'main')", i, i, i);
            }
        }));
    }
}
