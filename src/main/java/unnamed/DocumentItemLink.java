/*
 * A reference item naming a library document by id, title and relative path, along with a list of
 * child entries. GetLocation resolves the path against the document's content and turns the result
 * into a reading location.
 */
package unnamed;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otException;

public class DocumentItemLink extends ComparableObject implements ReferenceItem {
    public final long itemId;
    public final String itemPath;
    public final String itemTitle;
    public ObjectArray items;

    public IndexedSequence getFallback() {
        return null;
    }

    public boolean isEmpty() {
        return false;
    }

    @Override
    public final ReadingLocation GetLocation() {
        // Without a path there is nothing to resolve, so no location is returned.
        if (this.itemPath == null) {
            return null;
        }
        otLibrary instance = otLibrary.getInstance();
        long j = this.itemId;
        Book productById = instance.getDocumentInfo(j);
        // An id that the library does not know yields null instead of an exception.
        if (productById == null) {
            return null;
        }
        // The stored path is resolved relative to the document's content before it becomes a
        // hyperlink target for this id.
        String path = productById.getContent().resolveHref(this.itemPath);
        OtString otString = new OtString(path);
        return HyperlinkTarget.resolveLocation(otString, j);
    }

    public DocumentItemLink(long id, String title, String path, ObjectArray objectArray) {
        ObjectArray objectArray2;
        ObjectArray objectArray3;
        // A null list is replaced with an empty ReferenceItem array, so getEntries returns a
        // non-null list unless items is reassigned later.
        if (objectArray == null) {
            objectArray2 = new ObjectArray(ReferenceItem.class, 0);
            objectArray3 = objectArray2;
        } else {
            objectArray3 = objectArray;
        }
        this.itemId = id;
        this.itemTitle = title;
        this.itemPath = path;
        this.items = objectArray3;
    }

    @Override
    public final long getId() {
        return this.itemId;
    }

    @Override
    public final String GetTitle() {
        return this.itemTitle;
    }

    @Override
    public final ObjectArray getEntries() {
        return this.items;
    }

    @Override
    public final boolean isValid() {
        throw new otException("TODO");
    }
}
