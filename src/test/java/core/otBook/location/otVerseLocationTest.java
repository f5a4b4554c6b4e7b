/*
 * Exercises otVerseLocation and otLocationRange with locations built from the dotted
 * book.chapter.verse text form through the verse helper. The tests cover parsing and rejection of
 * bad text, the packed reference number in both directions, ordering, range containment with open
 * ends, and JSON round trips. Only the Normalize test touches storage: it installs TestGraph,
 * fills a small component store in SQLite, and closes the store and removes the graph in finally.
 */
package core.otBook.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.otBook.util.otLocationRange;
import core.otFoundation.application.android.TestGraph;

import org.junit.Test;

import unnamed.BookComponentStore;
import unnamed.ContentDatabase;
import unnamed.FileDirectory;
import unnamed.OtString;
import unnamed.VerseRepository;

/** Verse locations and ranges: the data form, reference numbers, order, containment, bounds in a book's verse index. */
public class otVerseLocationTest
{
    /**
     * Wraps the text in OtString for fromString, which returns null for text it rejects.
     */
    private static otVerseLocation verse(String text)
    {
        return otVerseLocation.fromString(new OtString(text));
    }

    @Test
    public void parsesTheDataVerseForm()
    {
        otVerseLocation john = verse("43.3.16");
        assertEquals(43, john.book);
        assertEquals(3, john.chapter);
        assertEquals(16, john.verse);
        // Surrounding spaces are accepted, and a two-part form gives a chapter location with verse
        // 0.
        otVerseLocation chapter = verse(" 19.119 ");
        assertEquals(19, chapter.book);
        assertEquals(119, chapter.chapter);
        assertEquals(0, chapter.verse);
        // Null comes back for empty text, a non-numeric part, more than three parts, book 0 and a
        // null argument.
        assertNull(verse(""));
        assertNull(verse("43.3.x"));
        assertNull(verse("1.2.3.4"));
        assertNull(verse("0.1.1"));
        assertNull(otVerseLocation.fromString(null));
    }

    @Test
    public void referenceNumberRoundTrips()
    {
        otVerseLocation location = verse("66.22.21");
        // The reference packs book × 1,000,000 + chapter × 1,000 + verse: 66.22.21 gives
        // 66,000,000 + 22,000 + 21 = 66022021.
        assertEquals(66022021L, location.getReference());
        otVerseLocation back = otVerseLocation.fromId(66022021L);
        assertTrue(back.IsEqual(location));
        // fromId(0) yields null, so zero stands for no location.
        assertNull(otVerseLocation.fromId(0L));
        // rowId is set to 7 first so that the reset to -1 after setReference unpacks 1001001 into
        // 1.1.1 can be seen.
        location.rowId = 7L;
        location.setReference(1001001L);
        assertEquals(1, location.book);
        assertEquals(1, location.chapter);
        assertEquals(1, location.verse);
        assertEquals("a changed verse forgets its index row", -1L, location.rowId);
    }

    @Test
    public void ordersByBookThenChapterThenVerse()
    {
        // Book outranks chapter, and chapter outranks verse: 1.50.26 sorts before 2.1.1, and
        // 43.4.1 after 43.3.36. CompareToObject agrees with compareLocation on 16 against 2.
        assertTrue(verse("1.50.26").compareLocation(verse("2.1.1")) < 0);
        assertTrue(verse("43.4.1").compareLocation(verse("43.3.36")) > 0);
        assertTrue(verse("43.3.16").compareLocation(verse("43.3.17")) < 0);
        assertEquals(0, verse("43.3.16").compareLocation(verse("43.3.16")));
        assertTrue(verse("43.3.16").CompareToObject(verse("43.3.2")) > 0);
    }

    @Test
    public void rangesContainTheirEndsAndWhatLiesBetween()
    {
        // Both ends are inclusive and the range crosses a chapter boundary, so 43.3.36 lies
        // inside.
        otLocationRange range = new otLocationRange(verse("43.3.16"), verse("43.4.2"));
        assertTrue(range.contains(verse("43.3.16")));
        assertTrue(range.contains(verse("43.3.36")));
        assertTrue(range.contains(verse("43.4.2")));
        assertFalse(range.contains(verse("43.3.15")));
        assertFalse(range.contains(verse("43.4.3")));
        assertFalse(range.contains(verse("44.1.1")));
        // A null end leaves the range open upward, but a null start does not open it downward:
        // 1.1.1 is outside a range that ends at 43.3.16.
        otLocationRange open = new otLocationRange(verse("43.3.16"), null);
        assertTrue(open.contains(verse("66.1.1")));
        assertFalse(new otLocationRange(null, verse("43.3.16")).contains(verse("1.1.1")));
    }

    /** Chapter 23 of a book whose index holds chapters 1 and 23 (the verse chooser's "Psalms 23") opens at 23:1, not at 2:1 (the count). */
    @Test
    public void normalizesWithinTheBooksLastChapter() throws Exception
    {
        // The database file is created in the local folder that TestGraph.install returns.
        BookComponentStore store = new BookComponentStore(new FileDirectory(TestGraph.install()).openFile(1, "psalms.sqlite"));
        try {
            ContentDatabase.DataModel(); // names the spine column (spin_id) that the verse index joins on, as opening any book does
            assertTrue(store.Open(6));
            // a book set's component store: its main spine and one item, Psalms 1:1 and 23:1 in its verse index
            assertTrue(store.Execute("INSERT INTO spines(name) VALUES (?); INSERT INTO spine_items(component_product_id, component_rowid, spin_id) VALUES (0, 1, 1);"
                    + " INSERT INTO vc_chapters(book, chapter, spine_item_id) VALUES (?, ?, 1), (?, ?, 1);"
                    + " INSERT INTO vc_verses(component_product_id, component_rowid, book, chapter, verse, spine_item_id) VALUES (0, 1, ?, ?, ?, 1), (0, 2, ?, ?, ?, 1)",
                    "main", 19, 1, 19, 23, 19, 1, 1, 19, 23, 1));
            // The repository is pointed at this store directly through dataSource.
            VerseRepository index = new VerseRepository();
            index.dataSource = store;
            otVerseLocation psalm = verse("19.23");
            psalm.Normalize(index);
            // Packed, 19.23.1 is 19,000,000 + 23,000 + 1 = 19023001.
            assertEquals("Psalms 23:1", 19023001L, psalm.getReference());
        } finally {
            store.Close();
            TestGraph.remove();
        }
    }

    @Test
    public void jsonRoundTrips()
    {
        // The round trip is checked with compareLocation, so book, chapter and verse must survive
        // the JSON.
        otVerseLocation back = otVerseLocation.fromVerseJson(verse("43.3.16").AsJson());
        assertEquals(0, back.compareLocation(verse("43.3.16")));
    }
}
