/*
 * Shared base for book-scoped related-content queries. It holds the book provider and a resource
 * provider used to resolve the book's document. The title comes from the provider. The subtitle
 * comes from the library document: the abbreviated title for a Bible, the full title otherwise.
 * Subclasses supply counting and sections.
 */
package core.otRelatedContent.items;

import core.otBook.library.otLibrary;
import core.otFoundation.exception.otArgumentNullException;
import core.otRelatedContent.query.IRCQuery;
import core.otRelatedContent.query.IRCQueryBook;
import core.otRelatedContent.results.IRCSection;

import unnamed.CancelToken;
import unnamed.ComparableObject;
import unnamed.ContentMarker;
import unnamed.LibraryProduct;
import unnamed.ObjectArray;
import unnamed.RelatedContentItem;

public abstract class RCBookResultBase extends ComparableObject implements IRCQuery {
    protected IRCQueryBook mProvider;
    private ContentMarker mResourceProvider;

    public RCBookResultBase(IRCQueryBook provider) {
        // The resource provider defaults to the otLibrary singleton.
        this(provider, otLibrary.getInstance());
    }

    public RCBookResultBase(IRCQueryBook provider, ContentMarker resourceProvider) {
        // Only the resource provider is checked for null; a null book provider is accepted here
        // and fails later, when it is first used.
        if (resourceProvider == null) {
            throw new otArgumentNullException("resourceProvider");
        }

        this.mProvider = provider;
        this.mResourceProvider = resourceProvider;
    }

    public abstract long GetCount();

    public RelatedContentItem GetDocument() {
        // The resource provider must be an otLibrary at run time; the document is looked up by the
        // provider's product id.
        return ((otLibrary) this.mResourceProvider).getDocument(this.mProvider.GetProductId());
    }

    public long GetProductId() {
        return this.mProvider.GetProductId();
    }

    @Override
    public abstract ObjectArray GetSections(CancelToken token);

    @Override
    public String GetSubtitle() {
        String subtitle;

        RelatedContentItem document = this.GetDocument();

        if (document == null) {
            // When no document comes back, the subtitle is null rather than empty.
            return null;
        }

        LibraryProduct product = (LibraryProduct) document;

        if (product.isBible()) {
            subtitle = product.getAbbreviatedTitle();
        } else {
            subtitle = product.GetTitle();
        }

        return subtitle;
    }

    @Override
    public String GetTitle() {
        return this.mProvider.GetTitle();
    }
}
