/*
 * Adapts a library product to the item-info interface by forwarding each getter to the wrapped
 * product.
 */
package unnamed;

import core.otFoundation.exception.otArgumentNullException;

public final class DocumentTitleWrapper extends ComparableObject implements ItemInfo {
    public final LibraryProduct document;

    public DocumentTitleWrapper(LibraryProduct libraryProduct) {
        // Rejecting null here is what lets every getter below dereference document without its own
        // check.
        if (libraryProduct == null) {
            throw new otArgumentNullException("document");
        }
        this.document = libraryProduct;
    }

    @Override // unnamed.ItemInfo
    public final long getDocumentId() {
        return this.document.GetObjectId();
    }

    @Override // unnamed.ItemInfo
    public final int getPageCount() {
        return this.document.getDocumentType();
    }

    @Override // unnamed.ItemInfo
    public final String getTitle() {
        return this.document.GetTitle();
    }
}
