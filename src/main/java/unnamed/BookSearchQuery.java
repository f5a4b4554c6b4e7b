package unnamed;

import core.otBook.library.otLibrary;
import core.otRelatedContent.query.IRCQuery;

/**
 * A search of one document for a text, limited to the books of a search filter when one is set.
 * Its sections are those of a BookSectionsQuery run with the text, the filter and the shared sort
 * order and database type; its results are the hits of the document, or of each searched component
 * of a collection, by product id.
 */
public final class BookSearchQuery extends ComparableObject implements IRCQuery {
    public long documentId;
    public final String text;
    public SearchFilter filter;
    public ReadingLocation location;
    private TypedMap results;

    public BookSearchQuery(long documentId, String text) {
        this.documentId = documentId;
        this.text = text;
    }

    /**
     * The reading location the search was started from.
     */
    public final void SetLocation(ReadingLocation location) {
        this.location = location;
    }

    public final void setFilter(SearchFilter filter) {
        this.filter = filter;
        this.results = null;
    }

    public final void setDocumentId(long documentId) {
        this.documentId = documentId;
        this.results = null;
    }

    private BookSectionsQuery sectionsQuery() {
        TemplateSettings settings = new TemplateSettings();
        settings.copyFrom(SettingsManager.getInstance().getDataStore());
        settings.name = this.text;
        settings.setObject(this.filter);
        return new BookSectionsQuery(this.documentId, otLibrary.getInstance(), settings);
    }

    @Override
    public final ObjectArray GetSections(CancelToken token) {
        return sectionsQuery().GetSections(token);
    }

    /**
     * The VerseRangeResolver of each searched product by product id; the search runs on the first
     * call after the query or its filter changed.
     */
    public final TypedMap getResults() {
        if (this.results == null) {
            BookSectionsQuery query = sectionsQuery();
            query.GetSections(CancelToken.INSTANCE);
            this.results = query.resultCache;
        }
        return this.results;
    }

    @Override
    public final String GetTitle() {
        return this.text;
    }

    @Override
    public final String GetSubtitle() {
        return null;
    }
}
