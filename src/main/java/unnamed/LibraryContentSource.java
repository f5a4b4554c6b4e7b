/*
 * Opens one component file of a library book, found by its path in the book's content, and wraps
 * it together with the DRM data loaded for that book.
 */
package unnamed;

import core.otBook.library.drm.DRMManager;
import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;

/**
 * Content source that opens a component file of a library book by its path, together with the book's DRM data.
 */
public final class LibraryContentSource extends QueryProvider {
    public final otLibrary library;
    public final long bookId;
    public final String path;

    /**
     * Construction fails when no library instance exists, so createQuery can rely on a non-null
     * library.
     */
    public LibraryContentSource(long j, String str) {
        otLibrary instance = otLibrary.getInstance();
        if (instance == null) {
            throw new otArgumentNullException("resourceProvider");
        }
        this.library = instance;
        this.bookId = j;
        this.path = str;
    }

    @Override
    public final EncryptedInputStream createQuery() {
        // A missing link anywhere from book info through content index and item to the opened file
        // returns null before any DRM data is loaded.
        Book documentInfo = this.library.getDocumentInfo(this.bookId);
        if (documentInfo == null) {
            return null;
        }
        Publication componentIndex = documentInfo.getContent();
        MediaDescriptor item = componentIndex == null ? null : componentIndex.findItemByPath(this.path);
        SeekableFile seekableFileOpenComponentFile = item == null ? null : documentInfo.openComponentFile(item);
        if (seekableFileOpenComponentFile == null) {
            return null;
        }
        ByteStore2 byteStore2 = DRMManager.getInstance().loadContent(this.bookId);
        return new EncryptedInputStream(seekableFileOpenComponentFile, byteStore2);
    }
}
