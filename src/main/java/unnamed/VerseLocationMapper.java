package unnamed;

import core.otBook.location.otVerseLocation;

/**
 * Maps the verse range another window moved to onto a book: the start verse, or the end verse when
 * the book's verse table of the section lacks the start, bound to that book and to its word
 * location there. Null when the book has no verse table of that section or neither verse. The
 * book the range comes from gets the start as it is.
 */
public final class VerseLocationMapper {
    public final String section;
    public final otVerseLocation start;
    public final Book startBook;
    public final otVerseLocation end;

    public VerseLocationMapper(String section, otVerseLocation start, Book startBook, otVerseLocation end) {
        this.section = section;
        this.start = start;
        this.startBook = startBook;
        this.end = end;
    }

    public final otVerseLocation invoke(Book book) {
        if (startBook != null && startBook.GetProductId() == book.GetProductId()) {
            return start;
        }
        VerseRepository verses = book.loadVerseInfo(section);
        if (verses == null) {
            return null;
        }
        otVerseLocation verse = start;
        otVerseLocation location = new otVerseLocation(book.GetProductId(), verse.book, verse.chapter, 0L, verse.verse);
        if (!verses.containsLocation(location)) {
            if (end == null) {
                return null;
            }
            verse = end;
            location = new otVerseLocation(book.GetProductId(), verse.book, verse.chapter, 0L, verse.verse);
            if (!verses.containsLocation(location)) {
                return null;
            }
        }
        location.setWordLocation(verses.toWordLocation(location));
        return location;
    }
}
