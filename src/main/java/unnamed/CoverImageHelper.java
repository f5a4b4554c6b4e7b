package unnamed;

import core.otFoundation.image.otImage;

/**
 * The cover image of a library document.
 */
public final class CoverImageHelper extends ComparableObject {
    public final LibraryProduct document;

    private CoverImageHelper(LibraryProduct document) {
        this.document = document;
    }

    /** The helper for a document, or null for no document. */
    public static CoverImageHelper forDocument(LibraryProduct document) {
        return document == null ? null : new CoverImageHelper(document);
    }

    public final otImage getImage() {
        return this.document.getCoverImage();
    }
}
