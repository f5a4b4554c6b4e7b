/*
 * Stand-in (stubs/server): reads verses from a catalogue product's Bible text (its "text" data file),
 * for the answers that quote the Bible (verse of the day). A chapter starts with "# <Book> <chapter>", its verse
 * lines read "<verse> <text>".
 */
package stubserver;

import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;

final class Scripture {
    /** The books in canonical order: book n is BOOKS.get(n - 1). */
    static final List<String> BOOKS = Arrays.asList(("Genesis,Exodus,Leviticus,Numbers,Deuteronomy,Joshua,Judges,Ruth,"
            + "1 Samuel,2 Samuel,1 Kings,2 Kings,1 Chronicles,2 Chronicles,Ezra,Nehemiah,Esther,Job,Psalms,Proverbs,"
            + "Ecclesiastes,Song of Solomon,Isaiah,Jeremiah,Lamentations,Ezekiel,Daniel,Hosea,Joel,Amos,Obadiah,Jonah,"
            + "Micah,Nahum,Habakkuk,Zephaniah,Haggai,Zechariah,Malachi,Matthew,Mark,Luke,John,Acts,Romans,"
            + "1 Corinthians,2 Corinthians,Galatians,Ephesians,Philippians,Colossians,1 Thessalonians,2 Thessalonians,"
            + "1 Timothy,2 Timothy,Titus,Philemon,Hebrews,James,1 Peter,2 Peter,1 John,2 John,3 John,Jude,Revelation").split(","));

    private Scripture() {
    }

    /** The text of book.chapter.verse in [product]'s Bible text, or "" when the text lacks it. */
    static String verse(Catalogue catalogue, JSONObject product, int book, int chapter, int verse) throws Exception {
        String heading = "# " + BOOKS.get(book - 1) + " " + chapter, prefix = verse + " ";
        boolean inChapter = false;
        for (String line : catalogue.text(product.getString("text")).split("\n")) {
            if (line.startsWith("#")) inChapter = line.trim().equals(heading);
            else if (inChapter && line.startsWith(prefix)) return line.substring(prefix.length()).trim();
        }
        return "";
    }
}
