/*
 * Requests navigation to a reading location in a given window, optionally tied to a library
 * product. A location can be given directly or built from book, chapter and verse numbers. The
 * document stays null unless the three-argument constructor or setDocument supplies it.
 */
package quabevio.melvovio.events;

import core.otBook.location.otVerseLocation;

import unnamed.LibraryProduct;
import unnamed.ReadingLocation;

public class NavigateToVerseEvent {
    private ReadingLocation location;
    public long windowId;
    private LibraryProduct document;

    /**
     * Wraps the three numbers in an otVerseLocation, stored as the ReadingLocation.
     */
    public NavigateToVerseEvent(int bookId, int chapter, int verse , long windowId) {
        this.windowId = windowId;
        otVerseLocation verse1 = new otVerseLocation(bookId, chapter, verse);
        this.location = verse1;
    }

    public NavigateToVerseEvent(long windowId, ReadingLocation location)
    {
        this.windowId = windowId;
        this.location = location;
    }

    public NavigateToVerseEvent(long windowId, ReadingLocation location, LibraryProduct document)
    {
        this.windowId = windowId;
        this.location = location;
        this.document = document;
    }

    /**
     * Returns whatever location was last set, which may be null if null was passed in.
     */
    public ReadingLocation getCoreLocation() {
        return location;
    }

    public LibraryProduct getDocument() {
        return document;
    }

    public void setDocument(LibraryProduct document) {
        this.document = document;
    }

    public void setLocation(ReadingLocation location) {
        this.location = location;
    }
}
