/*
 * Exercises the AnnotationManager singleton against the annotations database: creating, saving,
 * loading and deleting annotations, finding verse notes by range and type mask, keyword search,
 * and categories with their default. Queries return an ObjectArray of Annotation rather than ids.
 * Two helpers therefore build the one-range query argument and scan a result for an id.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.test.ext.junit.runners.AndroidJUnit4;
import core.otBook.util.otLocationRange;
import core.otBook.location.otVerseLocation;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Notes, highlights and categories in the annotations database, as the app's screens use them. */
@RunWith(AndroidJUnit4.class)
public class AnnotationManagerTest {

    /**
     * Builds one range inside a single chapter, fromVerse to toVerse, wrapped as a one-element
     * ObjectArray of otLocationRange, the form queryAnnotationsByRanges takes.
     */
    private static ObjectArray verseRange(int book, int chapter, int fromVerse, int toVerse) {
        otLocationRange range = new otLocationRange(new otVerseLocation(book, chapter, fromVerse),
                new otVerseLocation(book, chapter, toVerse));
        return new ObjectArray(otLocationRange.class, new Object[] {range}, 1, false);
    }

    private static boolean containsId(ObjectArray annotations, long id) {
        // Linear scan on GetObjectId; every element is cast to Annotation, so the array must hold
        // only annotations.
        for (Object item : annotations) {
            if (((Annotation) item).GetObjectId() == id) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void noteIsCreatedEditedAndDeleted() {
        AnnotationManager manager = AnnotationManager.getInstance();
        Annotation note = manager.createAnnotation(new OtString("First thoughts"), 4096L);
        assertNotNull(note);
        long id = note.GetObjectId();
        // Each check reloads through the manager rather than reading the note object, so it sees
        // the stored values, including the type 4096 given at creation.
        assertEquals("First thoughts", manager.loadAnnotation(id).getTitle().value);
        assertEquals(4096, manager.loadAnnotation(id).getAnnotationType());

        note.setTitle(new OtString("Second thoughts"));
        note.Save();
        assertEquals("Second thoughts", manager.loadAnnotation(id).getTitle().value);

        manager.deleteAnnotation(note);
        // A deleted id loads as null rather than throwing.
        assertNull(manager.loadAnnotation(id));
    }

    @Test
    public void verseNoteIsFoundByAnOverlappingRangeOnly() {
        AnnotationManager manager = AnnotationManager.getInstance();
        Annotation note = manager.createNote(new otVerseLocation(43, 3, 16), null);
        long id = note.GetObjectId();

        // Verse 16 of book 43, chapter 3 lies inside verses 15 to 17 of that chapter, so it
        // matches; chapter 4, verses 1 to 5, shares no verse with it, so it does not.
        assertTrue(containsId(manager.queryAnnotationsByRanges(4096L, verseRange(43, 3, 15, 17), 1), id));
        assertEquals(false, containsId(manager.queryAnnotationsByRanges(4096L, verseRange(43, 4, 1, 5), 1), id));
        // the type is a mask: a highlight query does not return the note
        assertEquals(false, containsId(manager.queryAnnotationsByRanges(1L, verseRange(43, 3, 15, 17), 1), id));
    }

    @Test
    public void searchMatchesTitleKeywordsAndEmptySearchFindsNothing() {
        AnnotationManager manager = AnnotationManager.getInstance();
        long id = manager.createAnnotation(new OtString("Mustard seed parable"), 4096L).GetObjectId();
        manager.createAnnotation(new OtString("Unrelated"), 4096L);

        assertTrue(containsId(manager.searchAnnotations(new ObjectSet("mustard")), id));
        assertEquals(false, containsId(manager.searchAnnotations(new ObjectSet("vineyard")), id));
        // An empty keyword set returns an empty array, not every annotation.
        assertEquals(0, manager.searchAnnotations(new ObjectSet()).Length());
    }

    @Test
    public void categoriesAreCreatedAndDeletedAndTheDefaultOneExists() {
        AnnotationManager manager = AnnotationManager.getInstance();
        // The default category already exists with object id 1, without the test creating it.
        assertEquals(1L, manager.getDefaultCategory().GetObjectId());
        AnnotationCategory category = manager.createCategory(new OtString("Sermons"));
        long id = category.GetObjectId();
        assertNotNull(manager.loadCategory(id));
        // deleteCategory reports success as a boolean, and the category no longer loads
        // afterwards.
        assertTrue(manager.deleteCategory(category));
        assertNull(manager.loadCategory(id));
    }
}
