/*
 * Shows the user's saved search ranges as a list headed by a fixed whole-Bible row, and lets the
 * user pick, create, edit or delete one. A background FilterLoader queries the stored filters, and
 * the results replace the adapter's array. The loader restarts when the fragment is created and
 * again on every resume. A row tap stores the chosen filter as the app-wide current filter, pops
 * this fragment and posts SearchFilterChanged. The overflow popup records its row's filter in
 * mSelectedFilter, and onMenuItemClick then reads that field to edit or delete the filter.
 * Creating a filter first picks a unique title, then opens BookFilterEditFragment on the new
 * object.
 */
package quabevio.melvovio.fragments.search;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.UXControl.font.FontCache;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.activities.OTFragmentPopup;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.search.events.SearchFilterChanged;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.util.FragmentStackManager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.UidUtil;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.common.collect.Lists;
import com.melvovio.bible.adapters.BetterArrayAdapter;

import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

import unnamed.SearchFilter;
import unnamed.SearchOptions;
import unnamed.AnnotationSearchResult;
import unnamed.AppSession;
import unnamed.ComposeSpacers;
import unnamed.OtString;
import unnamed.FetchController;
import unnamed.FilterOptions;
import unnamed.MutableText;
import unnamed.NumberUtils;
import unnamed.QueryFilter;
import unnamed.SearchPredicate;
import unnamed.StringUtil;

public class NamedBookFilterListFragment extends OTFragment implements  AdapterView.OnItemClickListener, PopupMenu.OnMenuItemClickListener {
    /**
     * Serves both as the loader id passed to restartLoader and as the options-menu item id for
     * "add filter".
     */
    private static final int FILTERS = 1;
    private ListView mListView;

    private BetterArrayAdapter<SearchFilter> mAdapter;
    private int mSourceWindowId;

    private SearchFilter mSelectedFilter;
    private long mCurrentGlobalFilterId;
    private int mForegroundColor;

    /**
     * Each restartLoader call builds a fresh FilterLoader, and finished results go straight into
     * the adapter. Reset does nothing, so the adapter keeps its last list.
     */
    LoaderManager.LoaderCallbacks<List<SearchFilter>> mCallbacks = new LoaderManager.LoaderCallbacks<List<SearchFilter>>() {

        @Override
        public void onLoadFinished(@NotNull Loader<List<SearchFilter>> loader, List<SearchFilter> results) {
            updateAdapter(results);
        }

        @Override
        public Loader<List<SearchFilter>> onCreateLoader(int id, Bundle args) {
            return new FilterLoader(getActivity());
        }

        @Override
        public void onLoaderReset(@NotNull Loader<List<SearchFilter>> loader) {

        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstance) {
        // The layout must provide the create_search_range button and a ListView with the android
        // list id, because both are looked up without null checks.
        mRootView = inflater.inflate(R.layout.search_range_sectioned_list, parent, false);

        Button createButton = mRootView.findViewById(R.id.create_search_range);
        mListView = (ListView)mRootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        initAdapter();

        Typeface whereface = FontCache.getTypeface(requireContext().getAssets(), "fonts/SourceSansPro-Regular.ttf");
        createButton.setTypeface(whereface);
        createButton.setOnClickListener(v -> onCreateButtonClick(v));

        // A toolbar layout chosen before the view is created is kept; only a zero id falls back to
        // the generic toolbar.
        int defaultToolBarId = mToolbarID != 0 ? mToolbarID : R.layout.nux_toolbar_generic1;
        mToolbarID = defaultToolBarId;
        mToolbarView = inflater.inflate(mToolbarID, null);
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener(v -> onBackButtonClick(v));

        BaseTextView title = (BaseTextView) mToolbarView.findViewById(R.id.note_title);
        title.setText(getResources().getString(R.string.set_book_search_range));
        // The smaller size and regular font are applied only when hosted in an activity.
        if (inActivity()) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setFamilyAndStyle("SourceSansPro", "regular");
        }
        mToolbarOptions = mToolbarView.findViewById(R.id.menu_icon);
        mToolbarOptions.setVisibility(View.GONE);

        // The otMainForeground theme attribute is resolved once into a colour int, which bindView
        // uses for rows that are not the current filter.
        TypedValue outValue = new TypedValue();
        requireActivity().getTheme().resolveAttribute(R.attr.otMainForeground, outValue, true);
        mForegroundColor = outValue.data;

        // The wrapper, not the inflated root, is what this fragment hands back as its view.
        return badLayoutMethodThatIWillFix(mRootView);
    }

    @Deprecated
    private View badLayoutMethodThatIWillFix(View mRootView) {
        wrapper = new otFragmentViewWrapper(getActivity(), this);
        requireActivity().getResources();
        if (UIUtils.isTablet())
            wrapper.addView(mRootView);
        else
            wrapper.addView(mRootView);

        return wrapper;
    }

    private void initAdapter() {
        // Each row has a text1 title and an overflow button that opens the edit/delete popup.
        mAdapter = new BetterArrayAdapter<SearchFilter>(getActivity(), R.layout.single_line_list_item_overflow) {

            @Override
            public void bindView(View view, Context context, final int position) {
                TextView title = (TextView) view.findViewById(android.R.id.text1);
                View overflow = view.findViewById(R.id.overflow);

                // Position 0 is always the whole-Bible entry the loader prepends, so it gets a
                // fixed label and a hidden overflow and cannot be edited or deleted.
                if (position == 0) {
                    title.setText(R.string.whole_bible);
                    overflow.setVisibility(View.GONE);
                } else {
                    title.setText(getItem(position).getStringAtColumnNamed("filter_title"));
                    overflow.setVisibility(View.VISIBLE);
                }

                // The listener is set again on every bind because list rows are recycled, and each
                // binding must capture its own position.
                overflow.setOnClickListener(view1 -> showPopupMenu(view1, getItem(position)));
                SearchFilter f = getItem(position);

                // The row whose filter id equals mCurrentGlobalFilterId is tinted; only the other
                // branch resets the background to transparent.
                if (f != null && f.GetObjectId() == mCurrentGlobalFilterId) {
                    title.setTextColor(getResources().getColor(R.color.rg_entry_subtitle, context.getTheme()));
                } else {
                    title.setTextColor(mForegroundColor);
                    view.setBackgroundColor(requireActivity().getResources().getColor(android.R.color.transparent, context.getTheme()));
                }
            }

        };
        mListView.setAdapter(mAdapter);
    }

    private void onCreateButtonClick(View v) {
        addFilter();
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back leaves the list by popping this fragment from its container.
        getContainer().pop(this);
    }

    @Override
    public void reset() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SourceWindowID defaults to 1, and requireNonNull throws if the fragment was created
        // without an arguments bundle.
        mSourceWindowId = Objects.requireNonNull(getArguments()).getInt("SourceWindowID", 1);

        SearchFilter filter = AppSession.getInstance().getSearchSettings().getCurrentFilter();
        // With no current filter the id becomes 0, so the highlight then matches only a filter
        // whose object id is 0.
        mCurrentGlobalFilterId = filter == null ? 0L : filter.GetObjectId();

        reloadList();
    }

   @Override
    public void onResume() {
        super.onResume();

        // Reloading on resume lets filters created or edited in BookFilterEditFragment appear when
        // the user returns.
        reloadList();
        // post defers the keyboard-dismiss event to the list view's message queue, so it is sent
        // after onResume returns.
        mListView.post(NamedBookFilterListFragment::onResumeDismissKeyboard);
    }

    @Override
    public void onStop() {
        // The flag is raised on every stop, whether or not a filter was actually touched.
        AppSession.getInstance().getSearchSettings().filterChanged = true;
        super.onStop();
    }

    private static void onResumeDismissKeyboard() {
        EventBus.getDefault().post(new DismissSoftKeyboardEvent());
    }

    private void reloadList() {
        // restartLoader, rather than initLoader, forces a new query each time; nothing happens
        // while the fragment is detached.
        if (getActivity() != null)
            LoaderManager.getInstance(this).restartLoader(FILTERS, null, mCallbacks);
    }

    private void showPopupMenu(View v, SearchFilter filter) {
        final PopupMenu popupMenu = new PopupMenu(getActivity(), v, Gravity.END);
        // A single shared field holds the filter, so the most recently opened popup decides what
        // edit or delete acts on.
        mSelectedFilter = filter;
        popupMenu.inflate(R.menu.named_filters);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }

    private void updateAdapter(List<SearchFilter> results) {
        // The whole adapter array is replaced by the new result list.
        mAdapter.swapArray(results);
    }

    public static class FilterLoader extends AsyncTaskLoader<List<SearchFilter>> {
        FetchController fetcher;
        /**
         * On the first call this builds a query of user_priority > ? bound to -1, ordered by
         * filter_title. Each later call re-runs fetch on the existing controller.
         */
        private FetchController getFetcher() {
            if (fetcher == null) {
                fetcher = new FetchController(SearchOptions.getInstance(), SearchFilter.TableName());
                MutableText filter = new MutableText();
                filter.appendString("user_priority");
                filter.appendString(" > ?");
                SearchPredicate predicate = ComposeSpacers.argumentOf(-1L);
                QueryFilter queryFilter = new QueryFilter(filter, predicate);
                fetcher.setFilter(queryFilter);
                fetcher.setOrderBy(new String[] { new OtString("filter_title").value });
            }
            else
                fetcher.fetch();

            return fetcher;
        }

        @Override
        public void onStartLoading() {
            // forceLoad on every start means results are never cached; each start queries again.
            forceLoad();
        }

        @Override
        public List<SearchFilter> loadInBackground() {
            // The worker thread is renamed with the loader class name and its thread id.
            Thread.currentThread().setName(getClass().getName() + " id=" + Thread.currentThread().getId());
            List<SearchFilter> results = Lists.newArrayList();
            // The first entry stands for the whole Bible
            results.add(SearchOptions.getInstance().loadFilter(-0x70000000));
            // Rows come from section 0, and each row's objectId is loaded as a full SearchFilter.
            // The list therefore holds the row count plus one entry.
            for (int i = 0; i < getFetcher().getRowCount(0); i ++) {
                AnnotationSearchResult entry = getFetcher().getRow(0, i);
                results.add(SearchOptions.getInstance().loadFilter(entry.objectId));
            }

            return results;
        }

        public FilterLoader(Context context) {
            super(context);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 yields the whole-Bible filter object, which becomes current just like any
        // named filter.
        SearchFilter current = mAdapter.getItem(position);
        mCurrentGlobalFilterId = current == null ? 0L : current.GetObjectId();

        AppSession.getInstance().getSearchSettings().setCurrentFilter(current);
        // The fragment is popped before the change event is posted.
        getContainer().pop(NamedBookFilterListFragment.this);

        // This goes through UXEventBus, while the keyboard event uses the default EventBus.
        UXEventBus.getDefault().post(new SearchFilterChanged());
        AnalyticsDelegate.Companion.logEvent("search_ranges", "select_range");
    }

    public void addFilter(){
        MutableText titleText = new MutableText();
        FilterOptions options = new FilterOptions();
        // The base title comes from a string resource.
        String emptyString = requireActivity().getString(R.string.my_custom_filter);
        titleText.appendString(emptyString);
        int titleCount = 1;
        // A trailing number in the title is split off and used as the starting counter
        MutableText splitter = new MutableText(titleText.substringOT(titleText.lastIndexOfChar(' ') + 1, titleText.length()));
        splitter.trimWhitespace();
        if (StringUtil.isNumeric(splitter.buffer)) {
            titleCount = (int) NumberUtils.parseNumber(splitter.getText());
            titleText.keepSubstring(0, titleText.lastIndexOfChar(' '));
        }

        // Count up until no filter with the same title exists
        int uvNum = titleCount;
        MutableText testString = new MutableText();
        testString.assign(titleText);
        while (SearchOptions.getInstance().findByTitle(testString) != null) {
            uvNum++;
            testString.assign(titleText);
            testString.appendChar(' ');
            testString.appendInt(uvNum);
        }

        titleText.assign(testString);
        // The filter is created before the editor opens so its object id can be passed along, and
        // reloadList refreshes the list underneath.
        SearchFilter newFilter = SearchOptions.getInstance().createFilter(titleText, options);
        reloadList();

        long UID = UidUtil.createUID();
        Bundle details = new Bundle();
        details.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
        details.putLong("UID", UID);
        details.putLong("searchFilterId", newFilter.GetObjectId());
        details.putInt("SourceWindowID", mSourceWindowId);

        // On tablets the editor goes to the split window container with WindowID 2. It is pushed
        // through OTFragmentPopup when that is the host activity, or otherwise through
        // FragmentStackManager. On phones it opens in a new activity with WindowID 1 and the main
        // container, overwriting the earlier TargetKey.
        if (UIUtils.isTablet()) {
            details.putInt("WindowID", 2);
            details.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
            FragmentActivity activity = getActivity();
            if (activity instanceof OTFragmentPopup)
                ((OTFragmentPopup) activity).push(BookFilterEditFragment.class, details, this);
            else
                FragmentStackManager.Instance().push(BookFilterEditFragment.class, details, this);
        } else {
            details.putInt("WindowID", 1);
            details.putInt(FragmentTargetContainers.TargetKey, R.id.main_window_fragment_container);
            OTFragmentActivity.launch(getActivity(), BookFilterEditFragment.class, details);
        }

        AnalyticsDelegate.Companion.logEvent("search_ranges", "create_custom");
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Edit builds the same bundle as addFilter, but from mSelectedFilter. On phones TargetKey
		// keeps getTargetContainer().
		switch (item.getItemId()) {
		case R.id.edit:
            long UID = UidUtil.createUID();
            Bundle details = new Bundle();
            details.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            details.putLong("UID", UID);
            details.putLong("searchFilterId", mSelectedFilter.GetObjectId());
            details.putInt("SourceWindowID", mSourceWindowId);

            if (UIUtils.isTablet()) {
                details.putInt("WindowID", 2);
                details.putInt(FragmentTargetContainers.TargetKey, R.id.split_window_fragment_container);
                FragmentActivity activity = getActivity();
                if (activity instanceof OTFragmentPopup)
                    ((OTFragmentPopup) activity).push(BookFilterEditFragment.class, details, this);
                else
                    FragmentStackManager.Instance().push(BookFilterEditFragment.class, details, this);
            } else {
                details.putInt("WindowID", 1);
                OTFragmentActivity.launch(getActivity(), BookFilterEditFragment.class, details);
            }
			break;
		
		// Delete asks for confirmation first. If the filter is the app-wide current one, the
		// current filter is cleared so settings never point at a deleted object. The row is then
		// removed from the adapter directly, without a reload.
		case R.id.delete:
			new AlertDialog.Builder(getActivity())
				.setMessage(R.string.really_delete_question)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        SearchFilter currentFilter = AppSession.getInstance().getSearchSettings().getCurrentFilter();
                        if (currentFilter != null && currentFilter.GetObjectId() == mSelectedFilter.GetObjectId())
                            AppSession.getInstance().getSearchSettings().setCurrentFilter(null);

						SearchOptions.getInstance().deleteFilter(mSelectedFilter);
						mAdapter.remove(mSelectedFilter);
					}
					
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
			break;

		default:
			break;
		}
		
		// False is returned for every item, including the handled ones.
		return false;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the FILTERS item creates a filter, yet true is returned for any item.
        if (item.getItemId() == FILTERS) {
            addFilter();
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared on each prepare, so only the single add-filter item is shown.
        menu.clear();
        menu.add(0, FILTERS, 2, getString(R.string.add_search_filter));
    }
}
