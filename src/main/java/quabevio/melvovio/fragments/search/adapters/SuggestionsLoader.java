/*
 * Feeds live search suggestions for one document into a SearchView's suggestion list. setText
 * stores the query, and onCreateLoader copies it into a new GetSuggestionsTask. So the text must
 * be set before the loader is created, and later changes don't reach a task already made. The task
 * queries the document's sections off the main thread and keeps items with non-empty titles.
 * onLoadFinished then turns them into a MatrixCursor that it swaps into a lazily created two-line
 * SimpleCursorAdapter.
 */
package quabevio.melvovio.fragments.search.adapters;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.widget.CursorAdapter;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import core.otBook.library.otLibrary;
import core.otRelatedContent.items.IRCBookContent;
import core.otRelatedContent.items.IRCItem;
import core.otRelatedContent.results.IRCSection;

import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import unnamed.Book;
import unnamed.CancelToken;
import unnamed.LibraryProduct;
import unnamed.ObjectArray;
import unnamed.ChapterContent;
import unnamed.ObjectList2;
import unnamed.ProductSectionsQuery;

public class SuggestionsLoader implements LoaderManager.LoaderCallbacks<Iterable<IRCItem>> {
    private final Context _context;
    private final SearchView _searchView;
    private final LibraryProduct _document;
    private String _text;

    public SuggestionsLoader(Context context,
                             SearchView searchView,
                             LibraryProduct document
    ) {
        this._context = context;
        this._searchView = searchView;
        this._document = document;
    }

    /**
     * CursorAdapter.swapCursor hands back the old cursor without closing it, so it is closed here;
     * a null adapter means there is nothing to swap.
     */
    private static void swapCursor(CursorAdapter adapter, AbstractCursor cursor) {
        if (adapter == null)
            return;

        final Cursor oldCursor = adapter.swapCursor(cursor);

        if (oldCursor != null)
            oldCursor.close();
    }

    @NotNull
    @Override
    public Loader<Iterable<IRCItem>> onCreateLoader(int i, Bundle bundle) {
        return new GetSuggestionsTask(_context, _document, _text);
    }

    @Override
    public void onLoadFinished(@NotNull Loader<Iterable<IRCItem>> loader, Iterable<IRCItem> iRCItems) {
        CursorAdapter adapter = _searchView.getSuggestionsAdapter();

        // A null result, from null text or a missing section list, clears the shown suggestions.
        if (iRCItems == null) {
            swapCursor(adapter, null);
            return;
        }

        // The adapter is created on the first non-null result and attached to the SearchView, so
        // later results reuse it.
        if (adapter == null) {
            final String[] from = new String[] {"text", "text_sub"};
            final int[] to = new int[] {android.R.id.text1, android.R.id.text2};

            adapter = new SimpleCursorAdapter(
                    _context,
                    android.R.layout.simple_list_item_2,
                    null,
                    from,
                    to);

            _searchView.setSuggestionsAdapter(adapter);
        }

        // CursorAdapter needs an "_id" column; ids are row indexes starting at 0, so three items
        // get "0", "1" and "2".
        final MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "text", "text_sub"});
        int id = 0;
        final Iterator<IRCItem> iter = iRCItems.iterator();

        while (iter.hasNext()) {
            final IRCItem item = iter.next();

            cursor.newRow()
                    .add("_id", String.valueOf(id++))
                    .add("text", String.valueOf(item.GetTitle()))
                    .add("text_sub", item.GetSubtitle());
        }

        swapCursor(adapter, cursor);
    }

    @Override
    public void onLoaderReset(@NotNull Loader<Iterable<IRCItem>> loader) {
        // intentionally blank.
    }

    public void setText(String text) {
        _text = text;
    }

    /**
     * Holds its own copy of the document and text, fixed at construction.
     */
    public static class GetSuggestionsTask extends AsyncTaskLoader<Iterable<IRCItem>> {
        private final LibraryProduct _document;
        private final String _text;

        public GetSuggestionsTask(Context context, LibraryProduct document, String text) {
            super(context);

            this._document = document;
            this._text = text;
        }

        @Override
        public void onStartLoading() {
            // Starts a fresh load on every start, since this loader keeps no cached result.
            forceLoad();
        }

        @Override
        public Iterable<IRCItem> loadInBackground() {
            // Null text yields null, which makes onLoadFinished clear the suggestions, while a
            // null document yields an empty list and an empty cursor.
            if (_text == null)
                return null;

            final ObjectList2 builder = new ObjectList2(IRCItem.class);

            if (_document != null) {
                final Book bible = _document.getContent();
                final ProductSectionsQuery srcItems = (bible == null) ? null :
                        new ProductSectionsQuery(
                                bible.GetProductId(),
                                otLibrary.Instance(),
                                _text
                        );
                final ObjectArray sections = (srcItems == null) ? null :
                        srcItems.GetSections(CancelToken.INSTANCE);

                // With no content or no sections, the result is null rather than empty.
                if (sections == null)
                    return null;

                for (final Iterator<IRCSection> iter = sections.iterator(); iter.hasNext();) {
                    final IRCSection section = iter.next();

                    // Each section's LoadData is called with 5 and the shared cancel token, so the
                    // cancel token cannot stop the load early from outside.
                    for (final Iterator<IRCItem> iter2 = section.LoadData(5, CancelToken.INSTANCE).iterator(); iter2.hasNext();) {
                        final IRCItem item = iter2.next();

                        // The fragments are fetched here only for the call's side effects.
                        if (item instanceof IRCBookContent) {
                            ((IRCBookContent) item).GetHtmlFragment();
                        }

                        if (item instanceof ChapterContent) {
                            ((ChapterContent) item).GetHtmlFragment();
                        }

                        // Items with an empty title are left out of the suggestions.
                        if (item.GetTitle().length() > 0) {
                            builder.addItem(item);
                        }
                    }
                }
            }

            // The typed list is what the loader hands back as its result.
            return builder.toTypedList();
        }
    }
}
