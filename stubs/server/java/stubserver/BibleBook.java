/*
 * Stand-in (stubs/server): the parts of a Bible's .otpub (Otpub) that core's readers read: chapter pages whose
 * heading and verse paragraphs carry data-block_id (and data-verse "book.chapter.verse"), the package database
 * OEBPS/content.opf.sqlite (manifest, spine "main", metadata with resource_type bible),
 * OEBPS/indexes/BlocksIndex.sqlite (a block per heading and verse) and OEBPS/indexes/VerseIndex.sqlite (books,
 * chapters and verses at their blocks) and OEBPS/indexes/search_main.otsi (each verse's words, written by core's
 * InvertedIndexSearchFileBuilder as the book's builder writes it), so the reader opens a chapter and hands its
 * text to its web view, and a search finds the verses that hold a word.
 */
package stubserver;

import core.otEPubBuilder.docBuilder.InvertedIndexSearchFileBuilder;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipOutputStream;
import org.json.JSONObject;
import unnamed.FileEntry2;
import unnamed.MutableText;

final class BibleBook {
    /** A block: its chapter page (spine index from 0), offset in the page, words, verse (0 for a heading) and text. */
    private record Block(int spine, int offset, int words, int book, int chapter, int verse, String text) {
    }

    private BibleBook() {
    }

    /** The pages of [chapters] ("<Book> <chapter>" headings), one per chapter, with their blocks added to [blocks]. */
    static List<String> pages(List<Otpub.Chapter> chapters, List<Block> blocks) {
        List<String> pages = new ArrayList<>();
        for (Otpub.Chapter chapter : chapters) {
            int split = chapter.heading.lastIndexOf(' ');
            int book = Scripture.BOOKS.indexOf(chapter.heading.substring(0, split)) + 1, number = Integer.parseInt(chapter.heading.substring(split + 1));
            StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>")
                    .append(Otpub.escape(chapter.heading)).append("</title></head><body>\n");
            blocks.add(new Block(pages.size(), page.length(), chapter.heading.split(" ").length, book, number, 0, chapter.heading));
            page.append("<h2 data-block_id=\"").append(blocks.size()).append("\">").append(Otpub.escape(chapter.heading)).append("</h2>\n");
            for (String verse : chapter.verses) {
                int space = verse.indexOf(' ');
                blocks.add(new Block(pages.size(), page.length(), verse.split(" ").length, book, number, Integer.parseInt(verse.substring(0, space)), verse.substring(space + 1)));
                page.append("<p data-block_id=\"").append(blocks.size()).append("\" data-verse=\"").append(book).append('.').append(number).append('.')
                        .append(verse.substring(0, space)).append("\"><span class=\"vnum\">").append(verse.substring(0, space)).append("</span> ")
                        .append(Otpub.escape(verse.substring(space + 1))).append("</p>\n");
            }
            pages.add(page.append("</body></html>\n").toString());
        }
        return pages;
    }

    /** Adds the pages of [chapters] (c1.xhtml ...), the package database and the block and verse indexes to [zip]. */
    static void put(ZipOutputStream zip, JSONObject product, List<Otpub.Chapter> chapters) throws Exception {
        List<Block> blocks = new ArrayList<>();
        List<String> pages = pages(chapters, blocks);
        for (int i = 1; i <= pages.size(); i++) Otpub.put(zip, "OEBPS/c" + i + ".xhtml", pages.get(i - 1));
        Otpub.putPackage(zip, product, pages.size(), "bible");
        Otpub.put(zip, "OEBPS/indexes/BlocksIndex.sqlite", SqliteFile.build("CREATE TABLE block_index(id INTEGER PRIMARY KEY, key VARCHAR, dom VARCHAR, column_break INTEGER,"
                + " file_io_location INTEGER, num_words_in_block INTEGER, num_words_before_block INTEGER, spine_id VARCHAR, num_search_words_in_block INTEGER);", db -> {
            int before = 0;
            for (int id = 1; id <= blocks.size(); id++) {
                Block block = blocks.get(id - 1);
                SqliteFile.insert(db, "INSERT INTO block_index(id, key, dom, column_break, file_io_location, num_words_in_block, num_words_before_block, spine_id,"
                        + " num_search_words_in_block) VALUES (?, ?, '', 0, ?, ?, ?, 'main', ?)", id, "b" + id, (long) block.spine << 32 | block.offset, block.words, before, block.words);
                before += block.words;
            }
        }));
        File search = File.createTempFile("search", ".otsi");
        InvertedIndexSearchFileBuilder index = new InvertedIndexSearchFileBuilder(new FileEntry2(search));
        for (int id = 1; id <= blocks.size(); id++) {
            Block block = blocks.get(id - 1);
            // a verse's words in lower case (no markup), at its verse, block and word 0 of the block
            for (String word : block.verse == 0 ? new String[0] : block.text.split(" ")) index.setNextSearchWord(new MutableText(word), false, block.book, block.chapter, block.verse, id, 0, false);
        }
        index.writeSearchFile(false, null);
        Otpub.put(zip, "OEBPS/indexes/search_main.otsi", Files.readAllBytes(search.toPath()));
        search.delete();
        Otpub.put(zip, "OEBPS/indexes/VerseIndex.sqlite", SqliteFile.build("CREATE TABLE book_index(id INTEGER PRIMARY KEY, file_io_location INTEGER, book INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR);"
                + "CREATE TABLE chapter_index(id INTEGER PRIMARY KEY, book_id INTEGER, file_io_location INTEGER, book INTEGER, chapter INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR);"
                + "CREATE TABLE verse_index(id INTEGER PRIMARY KEY, chapter_id INTEGER, file_io_location INTEGER, book INTEGER, chapter INTEGER, verse INTEGER, block_id INTEGER, word_in_block INTEGER, spine_id VARCHAR);", db -> {
            int books = 0, chapterCount = 0, lastBook = 0;
            for (int id = 1; id <= blocks.size(); id++) {
                Block block = blocks.get(id - 1);
                long location = (long) block.spine << 32 | block.offset;
                if (block.verse == 0 && block.book != lastBook) {
                    lastBook = block.book;
                    SqliteFile.insert(db, "INSERT INTO book_index(id, file_io_location, book, block_id, word_in_block, spine_id) VALUES (?, ?, ?, ?, 0, 'main')", ++books, location, block.book, id);
                }
                if (block.verse == 0) SqliteFile.insert(db, "INSERT INTO chapter_index(id, book_id, file_io_location, book, chapter, block_id, word_in_block, spine_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, 0, 'main')", ++chapterCount, books, location, block.book, block.chapter, id);
                else SqliteFile.insert(db, "INSERT INTO verse_index(chapter_id, file_io_location, book, chapter, verse, block_id, word_in_block, spine_id)"
                        + " VALUES (?, ?, ?, ?, ?, ?, 0, 'main')", chapterCount, location, block.book, block.chapter, block.verse, id);
            }
        }));
    }
}
