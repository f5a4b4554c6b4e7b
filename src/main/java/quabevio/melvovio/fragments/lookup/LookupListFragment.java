/*
 * Shows a searchable list of related-content entities: each change in the SearchView stores the
 * new query in mQuery and restarts a loader that fetches matching entities off the main thread,
 * and each result replaces the RecyclerView's adapter. While created, the fragment is registered
 * on UXEventBus, where it receives per-row entity updates and entity taps; a tap logs analytics
 * and closes the fragment. mQuery is the shared state that ties the loader, the adapter and the
 * filtering of stale row events together. Views must be found before the first load starts, since
 * the loader callbacks touch mProgress and mRecyclerView.
 */
package quabevio.melvovio.fragments.lookup;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.compose.ui.platform.ComposeView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.BaseTextView;
import quabevio.melvovio.UXControl.events.LookupEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.adapters.LookupAdapter;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.tasks.EntityTask;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.tutorials.firstRun.LookupToastTutorialKt;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otFoundation.analytics.AnalyticsParam;
import core.otRelatedContent.entity.RCEntity;
import core.otRelatedContent.entity.RCEntityDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.ObjectArray;
import unnamed.ObjectList2;

public class LookupListFragment extends OTFragment implements LoaderManager.LoaderCallbacks< List< RCEntity > >
{
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private LookupAdapter mAdapter;
    private View mProgress;
    private String mQuery = "";
    private View mDummyView;

    private static final int LOADER_ID = 1;

    /**
     * Runs the entity search for one query; restartLoader builds a new instance per search, so the
     * query is fixed for the loader's lifetime.
     */
    public static class EntitiesLoader extends AsyncTaskLoader< List< RCEntity > >
    {
        private String mQuery;

        public EntitiesLoader(Context context, Bundle args)
        {
            super(context);
            // Missing arguments fall back to an empty query rather than null, so FindEntities
            // never receives null.
            if (args == null)
            {
                mQuery = "";
                return;
            }

            mQuery = args.getString("query", "");
            // getString with a default can still return null when the key is present but mapped to
            // null, hence this second check.
            if (mQuery == null)
                mQuery = "";
        }

        @Override
        public List< RCEntity > loadInBackground()
        {
            ObjectArray arr = RCEntityDatabase.Instance().FindEntities(mQuery);

            int count = arr.length;
            List<RCEntity> entities = new ArrayList<>();
            // Copies exactly arr.length entries from the elements array, casting each to RCEntity;
            // a search with no matches gives an empty list, not null.
            for (int i = 0; i < count; i++)
                entities.add((RCEntity) arr.elements[i]);

            return entities;
        }
    }

    @NotNull
    @Override
    public EntitiesLoader onCreateLoader(int id, Bundle args)
    {
        // Called by restartLoader, so the spinner appears as each new search starts;
        // onLoadFinished hides it again.
        mProgress.setVisibility(View.VISIBLE);
        return new EntitiesLoader(getContext(), args);
    }

    @Override
    public void onLoadFinished(@NotNull Loader< List< RCEntity > > loader, List< RCEntity > entities)
    {
        // A fresh adapter per result replaces the old one, so later setItem and bindViewData calls
        // from row events reach the list now on screen.
        mAdapter = new LookupAdapter(entities);
        mAdapter.setQuery(mQuery);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mProgress.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(@NotNull Loader< List< RCEntity > > loader)
    {

    }

    @Subscribe
    public void onEvent(EntityTask.EntityLoadedEvent event)
    {
        // Drops row results from an older search: once the user has typed again, the event's query
        // no longer equals mQuery and nothing is updated.
        if (event.getQuery().equals(mQuery))
        {
            mAdapter.setItem(event.getPosition(), event.getEntity());
            mAdapter.bindViewData(event.getHolder(), event.getPosition());
        }
    }

    @Subscribe
    public void onEvent(LookupAdapter.EntityClickedEvent event)
    {
        // Track that we clicked an item in lookup
        UXEventBus.getDefault().post(new LookupEvent(event.getEntity().GetTitle()));

        RCEntity entity = event.getEntity();
        if ( entity != null )
        {
            final int entityType = event.getEntity().GetEntityType();
            final String entityTypeStr;
            // Maps the numeric entity type to an analytics label, e.g. an entity of type 2 with
            // object id 42 is logged with type "places" and item_id "e42"; any type outside 1 to 5
            // becomes "unknown".
            switch (entityType)
            {
                case 2:
                {
                    entityTypeStr = "places";
                    break;
                }
                case 1:
                {
                    entityTypeStr = "people";
                    break;
                }
                case 3:
                {
                    entityTypeStr = "thing";
                    break;
                }
                case 4:
                {
                    entityTypeStr = "event";
                    break;
                }
                case 5:
                {
                    entityTypeStr = "topics";
                    break;
                }
                default:
                    entityTypeStr = "unknown";
                    break;
            }
    
            AnalyticsParam[] userParams = new AnalyticsParam[] {
                    new AnalyticsParam("tab", "lookup"),
                    new AnalyticsParam("type", entityTypeStr),
                    new AnalyticsParam("item_id", String.format(Locale.getDefault(), "e%d", entity.GetObjectId())),
                    new AnalyticsParam("level", "1")
            };

            AnalyticsDelegate.Companion.logEvent("study_center", "drill_in", userParams);
        }
        // Runs whether or not the entity was null, so every tap dismisses the list.
        getContainer().pop(this);
    }

    private void reloadList()
    {
        // Bundle for the entities Lookup Loader
        Bundle bundle = new Bundle();
        bundle.putString("query", mQuery);

        // restartLoader discards any running load for LOADER_ID and builds a new one through
        // onCreateLoader; forceLoad is needed because AsyncTaskLoader does not begin loading by
        // itself unless onStartLoading is overridden, which EntitiesLoader does not do.
        LoaderManager.getInstance(this)
            .restartLoader(LOADER_ID, bundle, this).forceLoad();
    }

    /**
     * Static entry points used by the view listeners; title taps and query changes both end in
     * reloadList.
     */
    public static void onBackClicked(LookupListFragment f, View v ){ f.onBackPressed(); }
public static void onTitleClicked(LookupListFragment f, View v ){ f.reloadList(); }
/**
 * Only stores the query; refreshList must follow for the list to change, as onQueryTextChange
 * does.
 */
public static void setQuery(LookupListFragment f, String s ){ f.mQuery = s ; }
public static void refreshList(LookupListFragment f ){ f.reloadList(); }

    @Override
    public RelativeLayout getOverrideToolBar()
    {
        return null;
    }
    
    @Override
    public void onBackPressed()
    {
        getContainer().pop(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registration makes both @Subscribe handlers live; onDestroy unregisters, so events
        // arrive only between the two.
        UXEventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = inflater.inflate(R.layout.fragment_lookup_list, container, false);
    
        mDummyView = mRootView.findViewById(R.id.dummy_focus_view);
        mSearchView = (SearchView) mRootView.findViewById(R.id.search_view);
        mProgress = mRootView.findViewById(R.id.progress);
        // mProgress and mRecyclerView must be assigned before reloadList below, since
        // onCreateLoader and onLoadFinished use both.
        mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_view);
    
        mAdapter = new LookupAdapter(new ArrayList< RCEntity >());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    
        // Get list of all entities by default
        reloadList();

        // A toolbar layout already set in mToolbarID is kept; otherwise the generic no-options
        // layout is used and stored back.
        int id = (mToolbarID != 0) ? mToolbarID : R.layout.nux_toolbar_generic_no_options;
        mToolbarID = id;

        mToolbarView = inflater.inflate( id, null);
        
        // Toolbar Note Title
        BaseTextView title = (BaseTextView) mToolbarView.findViewById( R.id.note_title );
        title.setText( R.string.lookup );
        title.setOnClickListener( v -> onTitleClicked( this, v ) );
        // Font size and family are changed only when inActivity() is true.
        if( inActivity() )
        {
            title.setTextSize( TypedValue.COMPLEX_UNIT_SP, (float)16.0 );
            title.setFamilyAndStyle( "SourceSansPro", "regular" );
        }
        
        // Back Button
        mToolbarBack = mToolbarView.findViewById(R.id.back);
        mToolbarBack.setOnClickListener( v -> onBackClicked( this, v ) );

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submit adds nothing since every text change already reloads; false leaves
                // SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Each keystroke updates mQuery and restarts the search, replacing any load still
                // in flight; returning false keeps the default handling.
                setQuery( LookupListFragment.this, newText );
		            refreshList( LookupListFragment.this );
                return false;
            }
        });
    
        // Reads the tutorial flag through a Kotlin preference accessor; the tutorial toast is
        // attached only when it is true.
        boolean shouldShowToast = (Boolean) new LookUpPreferences().getSHOW_TUTORIAL_TOAST().getGetBoolean().invoke(getContext());
    
        if (shouldShowToast) {
            ComposeView composeView = mRootView.findViewById(R.id.compose_world);
            LookupToastTutorialKt.javaCompatibilitySetLookupToastTutorial(composeView, mSearchView);
        }

        // The inflated layout is returned inside an otFragmentViewWrapper rather than directly.
        otFragmentViewWrapper wrapper = new otFragmentViewWrapper(getContext(), this);
        wrapper.addView(mRootView);
        return wrapper;
    }
    
    @Override
    public void onDestroy()
    {
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        
        // Clearing focus and moving it to the dummy view, then hiding the keyboard, leaves the
        // search field neither focused nor showing the soft keyboard while paused.
        mSearchView.clearFocus();
        mDummyView.requestFocus();
        UIUtils.hideSoftKeyboard(mSearchView);
    }
    
    // OTFragment Override
    @Override
    public void reset()
    {

    }
}
