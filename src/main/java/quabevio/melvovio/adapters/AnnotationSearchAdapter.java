/*
 * Searches annotations by title and content text and lists the matching titles. The filter runs a
 * query through a fresh fetch controller and publishes its first page of search results.
 * Publishing resets mRawList to null placeholders of the same length, and bindView fills each
 * placeholder the first time its row is shown by loading the annotation by object id. The
 * Updateable callback hears when each query starts and ends, and the first search captures any
 * filter already on the controller as a base predicate that later queries AND with the text match.
 */
package quabevio.melvovio.adapters;

import android.content.Context;
import android.view.View;
import android.widget.Filter;
import android.widget.TextView;

import quabevio.melvovio.R;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.Annotation;
import unnamed.AnnotationFetchController;
import unnamed.AnnotationSearchResult;
import unnamed.AnnotationManager;
import unnamed.OtString;
import unnamed.FetchController;
import unnamed.MutableText;
import unnamed.QueryFilter;
import unnamed.ItemList;

public class AnnotationSearchAdapter extends com.melvovio.bible.adapters.BetterArrayAdapter<AnnotationSearchResult> {
    private final Updateable mUpdateable;

    /**
     * Replaced by a new controller on every search with enough text.
     */
    private AnnotationFetchController mFetchController;
    /**
     * Parallel to the adapter's items, with null until bindView loads the matching annotation.
     */
    private List<Annotation> mRawList;
    /**
     * Captured once and kept for the adapter's lifetime, even if later controllers start with
     * another filter.
     */
    private QueryFilter mBasePredicate;

    public AnnotationSearchAdapter(Context context, Updateable aUpdatable) {
        super(context, R.layout.annotation_search_item);
        mUpdateable = aUpdatable;
        mRawList = new ArrayList<>();
        mFetchController = new AnnotationFetchController(AnnotationManager.getInstance());
    }

    public interface Updateable {
        void endQuery();
        void startQuery();
    }

    @Override
    public void bindView(View view, Context context, int position) {
        // Rows past the loaded list stay unbound, and the size is checked again after loading.
        if (mRawList.size() > position) {
            Annotation annotation = mRawList.get(position);
            if (annotation == null) {
                // Try to load annotation
                AnnotationSearchResult ann = getItem(position);
                // Caches the loaded annotation so later binds skip the load; a failed load leaves
                // the row's text as it was.
                final Annotation loadAnn = AnnotationManager.getInstance().loadAnnotation(ann.objectId);
                if (loadAnn != null && mRawList.size() > position) {
                    mRawList.set(position, loadAnn);
                    ((TextView)view.findViewById(R.id.text_view)).setText(loadAnn.getTitle().value);
                }
            } else {
                ((TextView)view.findViewById(R.id.text_view)).setText(annotation.getTitle().value);
            }
        }
    }

    public Annotation getAnnotationAt(int position) {
        if (mRawList != null) {
            // Returns null for a row not yet loaded, and the list throws for a position outside
            // it.
            return mRawList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public Filter getFilter() {
        return new AnnotationsFilter();
    }

    public class AnnotationsFilter extends Filter
    {
        @Override
        public FilterResults performFiltering(CharSequence charSequence) {
            // startQuery and endQuery are called for every input, empty ones included.
            mUpdateable.startQuery();
            FilterResults results = new FilterResults();
            List<AnnotationSearchResult> res = new ArrayList<>();
            // Input of zero or one character skips the query and publishes an empty list.
            if (charSequence != null && charSequence.length() > 1) {
                AnnotationManager dataManager = AnnotationManager.getInstance();
                mFetchController = new AnnotationFetchController(dataManager);
                if (mBasePredicate == null) {
                    FetchController controller = mFetchController;
                    QueryFilter save;
                    // Reads the controller's current filter under its lock and copies its SQL and
                    // parameters.
                    synchronized (controller.lock) {
                        save = controller.state.filter;
                    }
                    if (save != null) {
                        mBasePredicate = new QueryFilter(new MutableText(new OtString(save.sql)), save.parameters);
                    }
                }
                MutableText query = new MutableText();
                ItemList pred = null;
                // With a base predicate the query becomes base AND (title match OR content match);
                // e.g. text ab gives: base AND (title LIKE "%ab%" OR content LIKE "%ab%"). Only
                // the base supplies parameters.
                if (mBasePredicate != null) {
                    query.appendOTString(new OtString(mBasePredicate.sql));
                    query.appendString(" AND ");
                    pred = mBasePredicate.parameters;
                }
                // double any quotes so the search text stays inside the string literal
                String term = charSequence.toString().replace("\"", "\"\"");
                query.appendString("(");
                query.appendString("title LIKE \"%");
                query.appendString(term);
                query.appendString("%\" OR ");
                query.appendString("content LIKE \"%");
                query.appendString(term);
                query.appendString("%\")");
                QueryFilter filter = new QueryFilter(query, pred);
                mFetchController.setFilter(filter);
                // Only the first page of results is used.
                res = Lists.newArrayList(mFetchController.fetchPage(0L).items);
            }
            results.count = res.size();
            results.values = res;
            mUpdateable.endQuery();
            return results;
        }
        @Override
        public void publishResults(CharSequence charSequence, FilterResults filterResults) {
            List<AnnotationSearchResult> at = (List<AnnotationSearchResult>)filterResults.values;
            // Null placeholders keep mRawList the same length as the new items so bindView loads
            // each row on demand.
            mRawList = new ArrayList<>(at.size());
            for(int i = 0; i < at.size(); i++) {
                mRawList.add(null);
            }
            swapArray(at);
            notifyDataSetChanged();
        }
    }
}
