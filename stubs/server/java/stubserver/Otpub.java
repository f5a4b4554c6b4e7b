/*
 * Stand-in (stubs/server): builds a product's .otpub, the ePub ZIP that otLibrary imports
 * (META-INF/container.xml, an OPF with urn:ot_productid:N, otdc:buildtimestamp, title and creator, one
 * XHTML file per chapter), from a text file of stubs/server/data ("# Book N" lines, then "V text" lines); a
 * product whose resourceType is "dictionary" has one page per entry and its dictionary index (DictionaryBook), a
 * Bible (category 1) its verse-marked pages and block and verse indexes (BibleBook).
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;

final class Otpub {
    /** One chapter: its heading ("Genesis 1") and its verses ("1 In the beginning ..."). */
    static final class Chapter {
        final String heading;
        final List<String> verses = new ArrayList<>();

        Chapter(String heading) {
            this.heading = heading;
        }
    }

    static List<Chapter> chapters(String text) {
        List<Chapter> chapters = new ArrayList<>();
        for (String line : text.split("\n")) {
            if (line.startsWith("# ")) chapters.add(new Chapter(line.substring(2).trim()));
            else if (!line.isBlank() && !chapters.isEmpty()) chapters.get(chapters.size() - 1).verses.add(line.trim());
        }
        return chapters;
    }

    /** An XHTML page of [chapters]: a heading each, a paragraph per verse with its number in a "vnum" span. */
    static String xhtml(String title, List<Chapter> chapters) {
        StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + escape(title) + "</title></head><body>\n");
        for (Chapter chapter : chapters) {
            page.append("<h2>").append(escape(chapter.heading)).append("</h2>\n");
            for (String verse : chapter.verses) {
                int space = verse.indexOf(' ');
                page.append("<p><span class=\"vnum\">").append(escape(verse.substring(0, space))).append("</span> ")
                        .append(escape(verse.substring(space + 1))).append("</p>\n");
            }
        }
        return page.append("</body></html>\n").toString();
    }

    /** The .otpub of [product] with [text]. */
    static byte[] build(JSONObject product, String text) throws Exception {
        List<Chapter> chapters = chapters(text);
        boolean dictionary = "dictionary".equals(product.optString("resourceType"));
        boolean bible = product.getJSONArray("categories").optInt(0) == 1;
        StringBuilder items = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int i = 1; i <= chapters.size(); i++) {
            items.append("<item id=\"c").append(i).append("\" href=\"c").append(i).append(".xhtml\" media-type=\"application/xhtml+xml\"/>\n");
            spine.append("<itemref idref=\"c").append(i).append("\"/>\n");
        }
        StringBuilder creators = new StringBuilder();
        JSONArray authors = product.optJSONArray("authors");
        for (int i = 0; authors != null && i < authors.length(); i++) {
            creators.append("<dc:creator id=\"creator").append(i).append("\">").append(escape(authors.getJSONObject(i).getString("name"))).append("</dc:creator>\n");
        }
        String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://www.idpf.org/2007/opf\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\""
                + " xmlns:otdc=\"http://purl.org/dc/elements/1.1/\" version=\"3.0\" unique-identifier=\"ot_bookid\">\n<metadata>\n"
                + "<dc:identifier id=\"ot_bookid\">urn:ot_productid:" + product.getLong("productId") + "</dc:identifier>\n"
                + "<dc:title>" + escape(product.getString("title")) + "</dc:title>\n" + creators
                + "<dc:language>en</dc:language>\n" + (dictionary ? "<dc:resourceType>dictionary</dc:resourceType>\n" : bible ? "<dc:resourceType>bible</dc:resourceType>\n" : "")
                + "<dc:publisher>" + escape(product.getJSONObject("publisher").getString("name")) + "</dc:publisher>\n"
                + "<otdc:buildtimestamp>" + product.getLong("buildTimestamp") + "</otdc:buildtimestamp>\n"
                + "<meta refines=\"#ot_bookid\" property=\"ot:abbrtitle\">" + escape(product.optString("abbreviatedTitle")) + "</meta>\n"
                + "</metadata>\n<manifest>\n" + items + "</manifest>\n<spine>\n" + spine + "</spine>\n</package>\n";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                    + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>\n");
            put(zip, "OEBPS/content.opf", opf);
            for (int i = 1; !bible && i <= chapters.size(); i++) {
                put(zip, "OEBPS/c" + i + ".xhtml", dictionary ? DictionaryBook.page(i, chapters.get(i - 1)) : xhtml(chapters.get(i - 1).heading, chapters.subList(i - 1, i)));
            }
            if (dictionary) DictionaryBook.put(zip, product, chapters);
            if (bible) BibleBook.put(zip, product, chapters);
        }
        return bytes.toByteArray();
    }

    /** Adds the package database (content.opf.sqlite) of [pages] pages c1.xhtml ... to [zip], with [resourceType] when one is given. */
    static void putPackage(ZipOutputStream zip, JSONObject product, int pages, String resourceType) throws Exception {
        put(zip, "OEBPS/content.opf.sqlite", SqliteFile.build("CREATE TABLE metadata(id INTEGER PRIMARY KEY, meta_key VARCHAR, meta_value VARCHAR);"
                + "CREATE TABLE manifest_items(id INTEGER PRIMARY KEY, identifier VARCHAR, href VARCHAR, media_type VARCHAR, product_id INTEGER);"
                + "CREATE TABLE spine_items(id INTEGER PRIMARY KEY, id_ref VARCHAR, spine_id VARCHAR);", db -> {
            SqliteFile.insert(db, "INSERT INTO metadata(meta_key, meta_value) VALUES ('product_id', ?), ('build_time_stamp', ?)",
                    product.getLong("productId"), product.getLong("buildTimestamp"));
            if (resourceType != null) SqliteFile.insert(db, "INSERT INTO metadata(meta_key, meta_value) VALUES ('resource_type', ?)", resourceType);
            // a Bible's search index (BibleBook), which the book finds by its href
            if ("bible".equals(resourceType)) SqliteFile.insert(db, "INSERT INTO manifest_items(identifier, href, media_type) VALUES ('otIndex_searchindex_main', 'indexes/search_main.otsi', 'application/otsi')");
            for (int i = 1; i <= pages; i++) {
                SqliteFile.insert(db, "INSERT INTO manifest_items(identifier, href, media_type) VALUES (?, ?, 'application/xhtml+xml')", "c" + i, "c" + i + ".xhtml");
                SqliteFile.insert(db, "INSERT INTO spine_items(id, id_ref, spine_id) VALUES (?, ?, 'main')", i, "c" + i);
            }
        }));
    }

    /** Adds a stored entry whose local header carries its sizes (the app's ZIP reader reads no data descriptors). */
    static void put(ZipOutputStream zip, String name, String content) throws Exception {
        put(zip, name, content.getBytes(StandardCharsets.UTF_8));
    }

    static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(bytes.length);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(bytes);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
