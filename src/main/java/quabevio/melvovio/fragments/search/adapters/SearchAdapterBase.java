/*
 * Shows search hits in a recycler list and lets each hit's reference pill open a menu to go to the
 * passage in the main or split window, or to copy it. Rows of the search type get a
 * SearchFragmentHolder, and other row types go to the parent adapter. A holder fetches the hit's
 * HTML fragment and, while doing so, works out a chapter:verse label that it pushes into a Compose
 * pill once the fragment has loaded. For fast scrolling, each position's section name is the
 * nearest String item in the list.
 */
package quabevio.melvovio.fragments.search.adapters;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.adapters.OTGroupWrapper;
import quabevio.melvovio.relatedcontent.adapters.RCQueryAdapter;
import quabevio.melvovio.util.DisplayMapping;
import quabevio.melvovio.util.SearchCopyUtil;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import core.otBook.library.otLibrary;
import core.otBook.location.otVerseLocation;
import core.otRelatedContent.items.IRCItem;

import java.util.Locale;

import kotlin.Unit;

import kotlinx.coroutines.flow.MutableStateFlow;

import org.jetbrains.annotations.NotNull;

import unnamed.Book;
import unnamed.ComparableObject;
import unnamed.LibraryProduct;
import unnamed.ReadingLocation;
import unnamed.ChapterContent;

public abstract class SearchAdapterBase extends RCQueryAdapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Query text kept for subclasses; SearchBookAdapter reads it in getSource to build its query.
     */
    private String _text;

    /**
     * Handlers passed to this adapter must implement this interface, because the popup menu casts
     * _adapterHandler to it.
     */
    public interface SearchAdapterHander extends RCQueryAdapter.RCItemHandler {
        void onSearchItemClicked(ChapterContent item, int entryType, int position);
    }

    public SearchAdapterBase(
            Context context,
            SearchAdapterHander adapterHandler
    ) {
        super(context, adapterHandler, null);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static ClipData getRichClipData(ChapterContent item) {
        final ReadingLocation loc = item.GetLocation();
        final LibraryProduct document = otLibrary.Instance().getDocument(loc.productId);
        final StringBuilder builder = new StringBuilder();
        final Book bible = document.getContent();
        if (bible != null && bible.HasVerseData()) {
            final otVerseLocation converted = loc.getVerseLocation();
            builder.append(converted.toDisplayString(false).value);
            builder.append('\n');
        }
        String clipText;
        try {
            final String trim = item.GetHtmlFragment().trim();
            clipText = builder.append(SearchCopyUtil.getInstance().formatSearchCopyInput(trim).trim()).toString();
        }
        catch (Exception ex) {
            // If formatting fails, the whole clip becomes empty, including any reference line
            // already built.
            ex.printStackTrace();
            clipText = "";
        }
        return ClipData.newPlainText("Copied from Bible+", clipText);
    }

    // Searches outward from the position for the nearest header string.
    private String lookupHeader(int position) {
        int lo = position;
        int hi = position;
        Object item = getItem(position);
        if (item instanceof String)
            return (String) item;

        // Widens by one step each way per pass and checks the lower side first, so ties go to the
        // earlier header; with headers at 3 and 7 and position 5, the second pass finds lo = 3 and
        // returns it.
        do {
            if (lo > 0)
                --lo;

            if (hi < getItemCount())
                ++hi;

            item = getItem(lo);
            if (item instanceof String)
                return (String) item;

            item = getItem(hi);
            if (item instanceof String)
                return (String) item;
        } while (lo != 0 || hi != getItemCount());

        // No String item anywhere in the list gives an empty section name.
        return "";
    }

    @Override
    public OTGroupWrapper<IRCItem> getFirstGroup() {
        return null;
    }

    @NonNull
    @Override
    public String getSectionName(int i) {
        return lookupHeader(i);
    }

    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Only search-type rows get the search holder; every other view type is built by
        // RCQueryAdapter.
        if (RCItemType.from(i) == RCItemType.Search) {
            return new SearchFragmentHolder(viewGroup);
        }

        return super.onCreateViewHolder(viewGroup, i);
    }

    /**
     * The hit is looked up from the position when a menu item is picked, not when the popup opens.
     */
    public void onReferencePillClicked(View v, int position) {
        final PopupMenu popup = new PopupMenu(_context, v, Gravity.END);

        popup.inflate(R.menu.search_popup);

        popup.setOnMenuItemClickListener(item -> {
            ChapterContent clicked = ComparableObject.asType(getItem(position), ChapterContent.class);

            // If no ChapterContent is found, the pick is still reported as handled but nothing
            // happens.
            if (clicked == null)
                return true;

            switch (item.getItemId()) {
                // Entry type 1 sends the hit to the main window.
                case R.id.goto_main:
                    ((SearchAdapterHander) _adapterHandler).onSearchItemClicked(clicked, 1, position);
                    break;
                // The secondary window is opened before the handler gets the hit with entry type
                // 2.
                case R.id.goto_split:
                    DisplayMapping.Instance().openSecondaryWindow();
                    ((SearchAdapterHander) _adapterHandler).onSearchItemClicked(clicked, 2, position);
                    break;
                // Puts the hit's reference and formatted text on the system clipboard as plain
                // text.
                case R.id.copy:
                    ClipboardManager clipboard = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = getRichClipData(clicked);
                    clipboard.setPrimaryClip(clip);
                    break;
            }

            return true;
        });

        popup.show();
    }

    public class SearchFragmentHolder extends RCQueryAdapter.FragmentHolder<ChapterContent> {
        private final TextView _textView;
        private final ComposeView _reference;
        /**
         * Drives the text of the Compose reference pill; it comes from the helper that also wires
         * the pill's click to the popup menu.
         */
        private final MutableStateFlow<String> textFlow;
        /**
         * Written by getFragmentAsync and read by onFragmentLoaded, so the pill shows the
         * reference of the last fragment this holder fetched, or nothing new when that was null.
         */
        private String _refText;

        public SearchFragmentHolder(ViewGroup parent) {
            super(_layoutInflater, R.layout.rc_search_fragment, parent);

            this._textView = itemView.findViewById(R.id.textView);
            this._reference = itemView.findViewById(R.id.verseRef);

            textFlow = SearchAdapterBaseJavaCompatComposeHelpKt
                    .searchAdapterBaseJavaCompatComposeHelp(_reference, (view) -> {
                        // The adapter position is read at click time, so the menu acts on the row
                        // the holder is bound to then.
                        onReferencePillClicked(view, getAdapterPosition()); return Unit.INSTANCE;
                    });
        }

        @Override
        public void onFragmentLoaded(Spanned fragment, int rotation) {
            // With no reference, the pill keeps the text set in onFragmentLoading.
            if (_refText != null) {
                textFlow.setValue(_refText);
            }

            _textView.setText(fragment);
        }

        @Override
        public void onFragmentLoading() {
            // While loading, the pill shows the "go" string and the body is cleared.
            textFlow.setValue(_context.getString(R.string.go));
            _textView.setText(null);
        }

        @Override
        public String getFragmentAsync(ChapterContent item) {
            final ReadingLocation rcLocation = item.GetLocation();
            final otVerseLocation location =
                    (rcLocation == null) ? null :
                            rcLocation.getVerseLocation();
            // A reference label is made only when book and chapter both lie in 1 to 199; verse is
            // not range-checked.
            final boolean hasLocation =
                    (location != null) &&
                            (location.book > 0) &&
                            (location.book < 200) &&
                            (location.chapter > 0) &&
                            (location.chapter < 200);

            if (hasLocation) {
                // Chapter 3, verse 16 gives "3:16"; Locale.ROOT keeps the digits ASCII on every
                // device locale.
                _refText = String.format(Locale.ROOT, "%d:%d", location.chapter, location.verse);
            } else {
                _refText = null;
            }

            return item.GetHtmlFragment();
        }
    }
}
