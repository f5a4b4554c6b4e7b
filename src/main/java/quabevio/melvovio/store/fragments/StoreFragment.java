/*
 * Hosts the store screen: a five-page, non-swiping pager of holder fragments driven by a bottom
 * tab bar, with a toolbar whose title and close/back buttons follow the current page, an animated
 * search overlay, and a fullscreen ad view. onCreate reads the url, json_url and params arguments,
 * locks phones to portrait and registers on the UX event bus. onCreateView wires the views, builds
 * the pager adapter and forces the requested tab. Each tab selection goes through TabHandler,
 * which picks the pager position and refreshes the toolbar. The tab is saved to shared preferences
 * on pause and restored on resume, and onDestroy undoes what onCreate set up.
 */
package quabevio.melvovio.store.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.compose.ui.platform.ComposeView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.OTFragmentOnCreateEvent;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.fullscreenAd.repo.FullscreenAdRepo;
import quabevio.melvovio.fullscreenAd.viewModels.FullscreenAdViewModel;
import quabevio.melvovio.fullscreenAd.viewModels.FullscreenAdViewModelFactory;
import quabevio.melvovio.fullscreenAd.views.JavaCompatabilitySetContentFullscreenAdComposable;
import quabevio.melvovio.store.util.LibraryHelper;
import quabevio.melvovio.store.util.StoreTabs;
import quabevio.melvovio.store.viewModels.WishListViewModel;
import quabevio.melvovio.store.views.BottomBarCompose;
import quabevio.melvovio.store.web.nxtNoSwipePager;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.util.url.UrlUtil;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otFoundation.analytics.AnalyticsParam;
import core.otFoundation.application.otNotificationCenter;
import core.otFoundation.settings.MelvoVioAccountManager;

import java.util.Iterator;

import kotlin.Unit;

import org.apache.commons.lang3.ArrayUtils;
import org.greenrobot.eventbus.Subscribe;
import org.jetbrains.annotations.NotNull;

import unnamed.ElementList;
import unnamed.ObjectArray;
import unnamed.OtString;
import unnamed.ProductInfo;
import unnamed.RecommendedFeed;
import unnamed.SettingsManager;

public class StoreFragment extends OTFragment 
{
    /**
     * Carries no data; when one is delivered through the bus this fragment registers on, the title
     * and close/back buttons are refreshed.
     */
    public static final class RefreshTitle
    {

    }

    /**
     * Static, so it is shared by every instance; holds the last selected tab ordinal that is not
     * in ignore_tab_ids, and onCreateView sets it back to FEATURED_TAB after forcing the first
     * tab.
     */
    static int bottombar_current_item = StoreTabs.FEATURED_TAB.ordinal();
    /**
     * Selecting one of these tabs leaves bottombar_current_item unchanged.
     */
    static int[] ignore_tab_ids = new int[]
    {
        StoreTabs.DOWNLOADS_TAB.ordinal(),
        StoreTabs.UPDATES_TAB.ordinal(),
        StoreTabs.MORE_TAB.ordinal()
    };
    /**
     * Key in the default shared preferences under which the current bottom bar tab id is stored.
     */
    public static String STORE_FRAGMENT_TAB_POS = "STORE_FRAGMENT_TAB_POS";
    
    private View mToolbar;

    private View mCloseButton;
    private View mBackButton;

    private View mSearchToolbar;
    private TextView mTitleView;
    private SearchView mSearchView;
    private StoreSearchFragment mSearchFragment;

    private nxtNoSwipePager mViewPager;
    private StorePagerAdapter mPagerAdapter;
    private BottomBarCompose mBottomBar;

    private String customUrl;
    private String feedUrl;
    /**
     * Stays -1 until the first onPause records the account's user id, which onResume then compares
     * against.
     */
    private long mUserId = -1;
    /**
     * Tab ordinal from the "page" argument; the adapter also uses it to decide which page receives
     * json_url.
     */
    private int requestedPage;
    /**
     * Lets the first bottom bar callback through without logging a switch_tab analytics event.
     */
    private boolean isFirstTabSelection = true;

    /**
     * Taken from the activity-scoped provider in onCreateView, so it is shared with other
     * fragments of the same activity.
     */
    private WishListViewModel mWishListViewModel = null;

    /**
     * Re-reads the title and stack state whenever a fragment creation event arrives, so the
     * toolbar follows fragments opened inside the pages.
     */
    @Subscribe
    public void onEvent(OTFragmentOnCreateEvent event) {
        refreshTitle();
        refreshCloseButton();
    }

    @Subscribe
    public void onEvent(RefreshTitle event)
    {
        refreshTitle();
        refreshCloseButton();
    }

    @Override
    public void reset()
    {
    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    /**
     * Moves the bottom bar selection and runs TabHandler directly, so the page changes without
     * waiting for a bottom bar callback; needs the views from onCreateView.
     */
    public void ForceTab(int tabIdoneof) {
        mBottomBar.setCurTab(tabIdoneof);
        TabHandler(tabIdoneof);
    }

    /**
     * The label is a StoreTabs ordinal. HOME, CATEGORY, RECOMMENDED, WISHLIST and ACCOUNT map to
     * pager positions 0 to 4; any other tab leaves the page as it is but still refreshes the
     * toolbar.
     */
    private void TabHandler(@IdRes int label){

        // For example, choosing DOWNLOADS_TAB keeps whatever value was recorded before.
        if (!ArrayUtils.contains(ignore_tab_ids, label))
            bottombar_current_item = label;

        StoreTabs tab = StoreTabs.Companion.fromInt(label);

        switch (tab) {
            case HOME_TAB:
                mViewPager.setCurrentItem(0, false);
                break;
            case CATEGORY_TAB:
                mViewPager.setCurrentItem(1, false);
                break;
            case RECOMMENDED_TAB:
                // Opening the recommended page marks its items as seen: it saves their product ids
                // as a setting, clears the unseen ids and posts a notification from the feed.
                RecommendedFeed feed = RecommendedFeed.getInstance();

                // Copy the recommended items into an array while holding the feed's lock
                ObjectArray itemsArray;
                // The inner block takes the same lock again, which Java monitors allow, so the
                // count and the iteration happen under one hold and the array size matches the
                // items copied.
                synchronized (feed.lock) {
                    Object sentinel = ObjectArray.defaultValues;
                    int count;
                    synchronized (feed.lock) {
                        count = feed.recommendedItems.items.size();
                    }
                    itemsArray = new ObjectArray(ProductInfo.class, count);
                    Iterator itemIterator = feed.recommendedItems.items.iterator();
                    int index = 0;
                    while (itemIterator.hasNext()) {
                        itemsArray.setElement(index, (ProductInfo) itemIterator.next());
                        index++;
                    }
                }

                // Ids are built from the snapshot after the lock is released; products 12 and 40
                // give the string "12,40".
                ElementList productIdList = new ElementList();
                Iterator productIterator = itemsArray.iterator();
                while (productIterator.hasNext()) {
                    productIdList.add(OtString.fromLong(((ProductInfo) productIterator.next()).GetProductId()));
                }

                OtString productIdsString = productIdList.joinWithSeparator(',');
                SettingsManager.getInstance().saveString(1360, productIdsString, true);

                // Unseen ids are cleared before the notification is posted, so listeners that read
                // the feed see none left.
                synchronized (feed.lock) {
                    feed.unseenIds.Clear();
                }
                otNotificationCenter.Instance().PostNotification(feed, "RecommendedItemsAvailableNotification");

                mViewPager.setCurrentItem(2, false);
                break;
            case WISHLIST_TAB:
                // The view model is told the wish list is shown before the pager switches to it.
                mWishListViewModel.wishListPageShown();
                mViewPager.setCurrentItem(3, false);
                break;
            case ACCOUNT_TAB:
                mViewPager.setCurrentItem(4, false);
                break;
        }

        // Runs for every tab, so the title and buttons match whichever page is current once the
        // switch is done.
        refreshTitle();
        refreshCloseButton();
    }

    /**
     * The ad view model is scoped to this fragment and built by its factory; a URL opened from the
     * ad comes back through loadOtUrl.
     */
    private void addFullscreenAd(ComposeView view) {
        ViewModelProvider viewModelProvider = new ViewModelProvider(this, new FullscreenAdViewModelFactory(16));
        FullscreenAdViewModel fullscreenAdViewModel = viewModelProvider.get(FullscreenAdViewModel.class);

        JavaCompatabilitySetContentFullscreenAdComposable.INSTANCE.setContent(
                view,
                fullscreenAdViewModel,
                this::loadOtUrl
        );
    }

    /**
     * Returns Unit because it is passed as a Kotlin function; when the fragment has no activity
     * the URL is dropped.
     */
    public Unit loadOtUrl(String url) {
        if (getActivity() != null) {
            new UrlUtil(getActivity()).handleCustomUrl(url, null, "fullscreen_ad");
        }

        return Unit.INSTANCE;
    }

    /**
     * Each search opening adds a new search fragment with WindowID 1 to the search container;
     * removeSearchFragment removes the one stored here.
     */
    private void addSearchFragment() {
        Bundle arguments = new Bundle();
        arguments.putInt("WindowID", 1);
        mSearchFragment = StoreSearchFragment.newInstance(arguments, getContainer());

        requireFragmentManager()
                .beginTransaction()
                .add(R.id.search_fragment_container, mSearchFragment)
                .commit();
    }

    private void removeSearchFragment() {
        requireFragmentManager()
                .beginTransaction()
                .remove(mSearchFragment)
                .commit();
    }

    /**
     * Fades the search toolbar's alpha from 0 to 1 over 300 ms when showing and from 1 to 0 when
     * hiding.
     */
    private void animateSearch(final boolean show) {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(show ? 0f : 1f, show ? 1f : 0f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(this::handleSearchAnimationUpdate);

        Animator.AnimatorListener hideShowListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible at the start of a show so it can fade in, and only gone at the end
                // of a hide so the fade-out stays on screen.
                if (show) {
                    mSearchToolbar.setVisibility(View.VISIBLE);
                    // Without this, the toolbar would show at full opacity until the first update
                    // frame.
                    mSearchToolbar.setAlpha(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!show) {
                    mSearchToolbar.setVisibility(View.GONE);
                } else {
                    // Focus moves to the query field only once the fade-in has finished.
                    mSearchView.requestFocus();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(hideShowListener);
        animatorSet.playTogether(valueAnimator);
        animatorSet.start();
    }

    /**
     * The pager check covers events delivered between onCreate, where the bus registration
     * happens, and onCreateView; a holder with no title shows the generic store string.
     */
    private void refreshTitle() {
        if (mViewPager != null) {
            StoreHolderFragment holderFragment = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
            String title = holderFragment.getTitle();
            if (title == null) {
                title = getString(R.string.store);
            }
            mTitleView.setText(title);
        }
    }

    /**
     * Exactly one of close and back is visible: back while the current page's holder has stacked
     * fragments, close otherwise.
     */
    private void refreshCloseButton() {
        StoreHolderFragment holderFragment = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (holderFragment.isStacked()) {
            mCloseButton.setVisibility(View.GONE);
            mBackButton.setVisibility(View.VISIBLE);
        } else {
            mCloseButton.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.GONE);
        }
    }

    /**
     * Back goes to the holder of the page on screen; the close button routes here as well.
     */
    @Override
    public void onBackPressed()
    {
        StoreHolderFragment holderFragment = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        holderFragment.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (UIUtils.isPhone()) {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Bundle bundle = requireArguments();
        customUrl = bundle.getString("url");
        feedUrl = bundle.getString("json_url");
        String paramStr = bundle.getString("params");
        // Params are only appended when a url is present, with a "?" added if missing: url "x" and
        // params "a=1" give "x?a=1".
        if(customUrl != null && paramStr != null){

           if(!paramStr.startsWith("?"))
               paramStr="?" + paramStr;
            customUrl = customUrl + paramStr;
        }

        // Registered here rather than in onCreateView and unregistered in onDestroy, so events are
        // received for the whole fragment lifetime.
        UXEventBus.getDefault().register(this);

        // Paired with LibraryHelper.clearInstance in onDestroy.
        LibraryHelper.instance();
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle instance) {
        
        mRootView = inflator.inflate(R.layout.activity_store_container, container, false);

        mToolbar = mRootView.findViewById(R.id.toolbar);
        mCloseButton = mRootView.findViewById(R.id.close);
        mBackButton = mRootView.findViewById(R.id.back);
        mTitleView = mRootView.findViewById(R.id.title);
        
        View searchButton = mRootView.findViewById(R.id.search_button);

        mSearchToolbar = mRootView.findViewById(R.id.search_toolbar);
        View searchBackButton = mRootView.findViewById(R.id.search_back);
        mSearchView = mRootView.findViewById(R.id.search_view);

        mViewPager = mRootView.findViewById(R.id.pager);

        mBottomBar = mRootView.findViewById(R.id.bottom_bar);

        ComposeView fullscreenAd = mRootView.findViewById(R.id.compose_fullscreen_ad);
        addFullscreenAd(fullscreenAd);


        Bundle bundle = requireArguments();
        // Falls back to the home tab when no "page" argument was given.
        requestedPage = bundle.getInt("page", StoreTabs.HOME_TAB.ordinal());

        mCloseButton.setOnClickListener(this::handleCloseClick);
        mBackButton.setOnClickListener(this::handleHolderBackClick);
        searchButton.setOnClickListener(this::handleSearchButtonClick);

        mWishListViewModel = new ViewModelProvider(requireActivity()).get(WishListViewModel.class);
        // Observed with the view lifecycle so badge updates stop when the view is destroyed.
        mWishListViewModel.getWishListBadgeCount().observe(getViewLifecycleOwner(), this::handleWishListBadgeChanged);

        // The pager uses the activity's fragment manager; the adapter constructor also writes its
        // url argument back into customUrl.
        mPagerAdapter = new StorePagerAdapter(requireActivity(), requireActivity().getSupportFragmentManager(), customUrl);
        mViewPager.setAdapter(mPagerAdapter);
        // A limit of 5 covers the other four pages, so every page stays alive once created.
        mViewPager.setOffscreenPageLimit(5);

        // The first tab is forced before the tab change callback is set, and the result is saved
        // right away.
        ForceTab(requestedPage);
        saveTabLocation();

        mBottomBar.setTabChangeCallback(this::handleStoreTabSelected);

        searchBackButton.setOnClickListener(this::handleSearchBackClick);
        // Overwrites the value that ForceTab just recorded.
        bottombar_current_item = StoreTabs.FEATURED_TAB.ordinal();

        OTFragmentContainerInterface fragmentContainer = getContainer();
        if (fragmentContainer instanceof OTFragmentActivity) {
            OTFragmentActivity activity = (OTFragmentActivity) fragmentContainer;
            activity.hideToolbar();
            activity.hideToolbarShadow();
        }

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit handling to the SearchView's defaults.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Text changes are forwarded only once a search fragment has been created.
                if (mSearchFragment != null) {
                    mSearchFragment.searchTextChanged(s);
                }
                return false;
            }
        });

        // The wrapper, not mRootView, is the view this fragment returns.
        ViewGroup parent = new otFragmentViewWrapper(getContext(), this);
        parent.addView(mRootView);

        AnalyticsDelegate.Companion.logEvent("store", "open");

        return parent;
    }

    /**
     * The route is the tab ordinal that TabHandler expects; only selections after the first are
     * logged.
     */
    public Unit handleStoreTabSelected(BottomBarCompose.StoreTab tab) {
        if (isFirstTabSelection) {
            isFirstTabSelection = false;
        } else {
            AnalyticsDelegate.Companion.logEvent("store", "switch_tab", new AnalyticsParam("tab", tab.getAnalyticsName()));
        }
        TabHandler(tab.getRoute());
        return null;
    }

    public void handleCloseClick(View v) {
        onBackPressed();
    }

    public void handleSearchButtonClick(View v) {
        animateSearch(true);
        addSearchFragment();
        AnalyticsDelegate.Companion.logEvent("store", "open_search");
    }

    public void handleSearchAnimationUpdate(ValueAnimator animation) {
        mSearchToolbar.setAlpha((Float) animation.getAnimatedValue());
        mSearchToolbar.invalidate();
    }

    public void handleSearchBackClick(View v) {
        animateSearch(false);
        removeSearchFragment();
        mSearchView.setQuery("", false);
    }

    /**
     * Same delegation as onBackPressed: the back button pops inside the current page's holder.
     */
    public void handleHolderBackClick(View v) {
        StoreHolderFragment holderFragment = (StoreHolderFragment) mPagerAdapter.getItem(mViewPager.getCurrentItem());
        holderFragment.onBackPressed();
    }

    public void handleWishListBadgeChanged(Integer wishListItemCount) {
        // A count of zero removes the wish list badge instead of showing 0.
        if (wishListItemCount != 0) {
            mBottomBar.setBadgeForId(StoreTabs.WISHLIST_TAB.ordinal(), wishListItemCount);
        } else {
            mBottomBar.clearBadgeForId(StoreTabs.WISHLIST_TAB.ordinal());
        }
    }

    @Override
    public void onDestroy()
    {
        // Undoes onCreate's setup in order: ad cleanup, bus unregistration, library helper
        // release.
        FullscreenAdRepo.INSTANCE.cleanupExitingStore();
        UXEventBus.getDefault().unregister(this);
        LibraryHelper.clearInstance();
        if (UIUtils.isPhone()) {
            // Releases the portrait lock set in onCreate on phones when leaving.
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        super.onDestroy();
    }

    /**
     * Stores the bottom bar's current tab id; apply writes to disk asynchronously.
     */
    private void saveTabLocation(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        SharedPreferences.Editor editor = sp.edit();
        int tab_id = mBottomBar.getCurTabId();
        editor.putInt(STORE_FRAGMENT_TAB_POS, tab_id);
        editor.apply();
    }

    private int getTabLocation(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(requireContext());
        // Returns the home tab ordinal when nothing has been saved yet.
        return sp.getInt(STORE_FRAGMENT_TAB_POS, StoreTabs.HOME_TAB.ordinal());
    }

    @Override
    public void onPause(){
        saveTabLocation();
        // Records the user id so onResume can see whether the account changed while paused.
        mUserId = MelvoVioAccountManager.getInstance().getUserId();
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();

        long userID = MelvoVioAccountManager.getInstance().getUserId();
        // The stored id is only replaced when a pause has recorded one and the account now reports
        // a different one.
        if (mUserId != -1 && userID != mUserId)
        {
            mUserId = userID;
        }

        // Runs on every resume, including the first one after onCreateView, so the saved tab wins
        // over the requested page.
        ForceTab(getTabLocation());
    }

    /**
     * Hides this fragment's own toolbar; the activity toolbar is hidden separately in
     * onCreateView.
     */
    public void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    public void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }


    /**
     * Inner class that reads StoreFragment's requestedPage, feedUrl and customUrl. It caches one
     * holder per position, so getItem returns the same instance each time StoreFragment asks for
     * the current page's title, stack state or back handling.
     */
    public class StorePagerAdapter extends FragmentPagerAdapter {

        private final Context mContext;

        /**
         * Order matches the pager positions 0 to 4, and its length is the page count.
         */
        private final int[] TITLES = {
                R.string.store_home,
                R.string.store_categories,
                R.string.library_recommended,
                R.string.store_about_resource_guide,
                R.string.store_purchased };
        private final SparseArray<Fragment> fragments = new SparseArray<>();


        public StorePagerAdapter(Context context, FragmentManager fm, String url) {
            super(fm);
            mContext = context;
            customUrl = url;
        }

        /**
         * Turns a tab ordinal into a pager position, with any other tab giving 0; for example,
         * RECOMMENDED_TAB gives 2, so page 2 gets json_url.
         */
        private int getPosFromId(@IdRes int label){
            StoreTabs tab = StoreTabs.Companion.fromInt(label);
            switch (tab) {
                case HOME_TAB:
                    return 0;
                case CATEGORY_TAB:
                    return 1;
                case RECOMMENDED_TAB:
                    return 2;
                case WISHLIST_TAB:
                    return 3;
                case ACCOUNT_TAB:
                    return 4;
                default:
                    return 0;
            }

        }

        @Override
        public String getPageTitle(int position) {
            // Position must be in 0 to 4, the range of TITLES.
            return mContext.getString(TITLES[position]);
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {

            // Without this cache, each call would build a new holder, and StoreFragment's calls
            // would not reach the page on screen.
            Fragment fragment = fragments.get(position);

            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                bundle.putInt("fragment_type", position);
                // Only the home page gets the custom url, and only the requested page gets the
                // feed url.
                if (position==0 && customUrl!=null)
                    bundle.putString("url", customUrl);
                if (position==getPosFromId(requestedPage) && feedUrl!=null)
                    bundle.putString("json_url", feedUrl);

                // The holder receives this StoreFragment and the container, and is cached before
                // it is returned.
                fragment = StoreHolderFragment.newInstance(bundle, StoreFragment.this, getContainer());
                fragments.put(position, fragment);
            }

            return fragment;
        }
    }
}
