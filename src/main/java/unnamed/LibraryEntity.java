/*
 * Product file entry created from an id and its owning library.
 */
package unnamed;

import core.otBook.library.otLibrary;

public final class LibraryEntity extends ProductFile {
    public LibraryEntity(long id, otLibrary library) {
        super(id, library);
    }
}
