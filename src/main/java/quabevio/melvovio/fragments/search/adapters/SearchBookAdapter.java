/*
 * Runs a search within a single document. getSource turns the query text into a cleaned pill
 * string and builds a BookSearchQuery on the document's object id. For content with verse data,
 * the query also starts from the tracker's current start location. The document passed in must be
 * a LibraryProduct, or the casts in getSource throw.
 */
package quabevio.melvovio.fragments.search.adapters;

import android.content.Context;

import quabevio.melvovio.fragments.search.util.SearchCommandUtil;

import core.otRelatedContent.query.IRCQuery;

import unnamed.Book;
import unnamed.RelatedContentItem;
import unnamed.BookSearchQuery;
import unnamed.LibraryProduct;
import unnamed.SearchOptions;
import unnamed.SingletonHolder;

public class SearchBookAdapter extends SearchAdapterBase {
    private final RelatedContentItem _document;

    public SearchBookAdapter(
            Context context,
            SearchAdapterHander adapterHandler,
            RelatedContentItem document)
    {
        super(context, adapterHandler);
        this._document = document;
    }

    @Override
    public IRCQuery getSource() {
        final String text = getText();

        // Null or whitespace-only text gives no query at all.
        if ((text == null) || text.matches("^\\s*$"))
            return null;

        final SearchCommandUtil.Companion sus = SearchCommandUtil.Companion;
        // The text is compiled to a pill string twice over, and then its brackets are cleaned off
        // before it is used as the search string.
        final String pillified = sus.compilePillifiedStringForSearch(sus.compiledPillifiedStringForString(text));
        final String pilfiedNoBrackets = sus.cleanPillifiedString(pillified);

        // The options are built but not passed to the query.
        final SearchOptions searchOptions = new SearchOptions();
        searchOptions.text = text;

        BookSearchQuery query = new BookSearchQuery(((LibraryProduct) _document).GetObjectId(), pilfiedNoBrackets);

        final Book bible = ((LibraryProduct) _document).getContent();
        // Only content with verse data gets a start location; other content is searched without
        // one.
        if (bible != null && bible.HasVerseData()) {
            query.SetLocation(SingletonHolder.getInstance().getTracker().startLocation);
        }

        return query;
    }
}
