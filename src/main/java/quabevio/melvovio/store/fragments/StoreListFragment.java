/*
 * Shows a store product list in a RecyclerView, loaded through a loader adapter that is chosen
 * from the fragment arguments: purchased lists load everything at once, other lists load page by
 * page. The loader reports results back through onFinished, which fills the StoreListAdapter and
 * updates the progress, empty and title views. A tab row of all, books and audio writes a shared
 * audio filter value through StoreUtils and forces a full reload. Event bus subscriptions,
 * registered in onCreate and onCreateView and removed in onDestroy, trigger reloads, price
 * refreshes and filter changes. Taps either open an owned document or push a product or
 * subscription screen.
 */
package quabevio.melvovio.store.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.consent.flurry.AnalyticsDelegate;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.library.LibraryLauncher;
import quabevio.melvovio.fragments.library.events.StoreAudioFilterChanged;
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes;
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo;
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher;
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum;
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.adapters.LoadAllAdapter;
import quabevio.melvovio.store.adapters.LoaderAdapter;
import quabevio.melvovio.store.adapters.LoaderAdapterCallback;
import quabevio.melvovio.store.adapters.PageLoadAdapter;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductFormEnum;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.events.RequestReloadEvent;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.store.util.StoreUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import com.google.android.material.tabs.TabLayout;

import core.otBook.library.otLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;

import unnamed.CodeIdTable;
import unnamed.DrmItemState;
import unnamed.LibraryProduct;

/**
 * Acts as the loader callback, the list adapter callback and the banner callback at once, so
 * loaders, rows and the banner all report back here.
 */
public class StoreListFragment
        extends OTFragment
        implements LoaderAdapterCallback, StoreListAdapter.Callback, StoreBannerFragment.Callback {
    /**
     * Argument keys read in onCreateView; each is optional and has a default there.
     */
    public static final String HIDE_TABS = "HIDE_TABS";
    public static final String SHOW_PRODUCT_DESCRIPTION_ON_CLICK = "SHOW_PRODUCT_DESCRIPTION_ON_CLICK";
    public static final String CAN_OPEN_RESOURCES = "CAN_OPEN_RESOURCES";

    /**
     * Views and adapters set in onCreateView; the event handlers below use mLoaderAdapter and
     * mAdapter, which exist only once that method has run.
     */
    private RecyclerView mRecyclerView;
    private LoaderAdapter mLoaderAdapter;
    public StoreListAdapter mAdapter;
    private TextView mEmptyIndicator;
    private ProgressBar mProgressBar;
    private String mUrl;
    private String mUrlParams;
    private View mBannerContainer;

    /**
     * From the IS_PURCHASED_LIST argument; picks LoadAllAdapter over PageLoadAdapter and turns on
     * subscription status subtitles.
     */
    private boolean isPurchasedList;
    private boolean isInStoreFragment;

    private TabLayout mTabLayout;
    private TabLayout.Tab mTabAll;
    private TabLayout.Tab mTabBooks;
    private TabLayout.Tab mTabAudio;

    /**
     * Tab indices; they match the order in which setupTabLayout adds the tabs.
     */
    public static final int TAB_ALL = 0;
    public static final int TAB_BOOKS = 1;
    public static final int TAB_AUDIO = 2;

    public static StoreListFragment newInstance(Bundle args) {
        StoreListFragment fragment = new StoreListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusStore.getDefault().register(this);
        // requireArguments throws if no arguments were set, so the fragment must be built through
        // newInstance with a bundle.
        this.isInStoreFragment = requireArguments().getBoolean("IS_IN_STORE_FRAGMENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.store_list_resources, container, false);
        mBannerContainer = mRootView.findViewById(R.id.banner);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator);
        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mTabLayout = mRootView.findViewById(R.id.tab_layout);
        View toolbarShadow = mRootView.findViewById(R.id.toolbar_shadow);

        boolean canOpenResources = requireArguments().getBoolean(CAN_OPEN_RESOURCES, true);
        boolean showProductDescriptionOnClick = requireArguments().getBoolean(SHOW_PRODUCT_DESCRIPTION_ON_CLICK, false);

        // The adapter must exist before handleListType and the tab setup, since those paths and
        // the loader callbacks call mAdapter.
        mAdapter = new StoreListAdapter(this, canOpenResources, showProductDescriptionOnClick);
        mAdapter.registerStoreEvents();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Order matters: handleListType sets mUrl, mUrlParams and the loader that the tab code and
        // reload use.
        handleListType();
        handleBanner();
        setupTabLayout();

        // Runs again after the tab listener is attached; choosing the tab that setupTabLayout
        // already selected is a reselect, which the listener ignores.
        selectTabFromParams(mUrlParams);

        UXEventBus.getDefault().register(this);

        // Shows the progress bar and starts the first load, whose result arrives in onFinished.
        reload();
        boolean hideTabs = requireArguments().getBoolean(HIDE_TABS, false);
        if (hideTabs) {
            mTabLayout.setVisibility(View.GONE);
            toolbarShadow.setVisibility(View.GONE);
        }

        if (inActivity()) {
            // Keeps a toolbar layout id set earlier, else falls back to the default store list
            // toolbar.
            int layId = (mToolbarID != 0) ? mToolbarID : R.layout.storelistfragment_toolbar;
            mToolbarID = layId;

            mToolbarView = inflater.inflate(mToolbarID, null);
            mToolbarBack = mToolbarView.findViewById(R.id.back);
            mToolbarBack.setOnClickListener(v -> onBackPressed());
            FragmentActivity activity = getActivity();
            // When this list stands alone with its tabs visible, the activity's toolbar shadow is
            // hidden.
            if (!isInStoreFragment && !hideTabs && activity instanceof OTFragmentActivity) {
                ((OTFragmentActivity) activity).hideToolbarShadow();
            }

        }

        // The root view is wrapped in an otFragmentViewWrapper before it is returned.
        ViewGroup vga = new otFragmentViewWrapper(getContext(), this);
        vga.addView(mRootView);

        return vga;
    }


    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    @Override
    public void reset() {

    }

    @Override
    public void onBackPressed() {
        getContainer().pop();
    }

    /**
     * Undoes both bus registrations and the adapter's store event registration; mLoaderAdapter is
     * dropped last.
     */
    @Override
    public void onDestroy() {
        if (mAdapter != null) {
            mAdapter.unregisterStoreEvents();
        }
        UXEventBus.getDefault().unregister(this);
        EventBusStore.getDefault().unregister(this);
        mLoaderAdapter = null;
        super.onDestroy();
    }

    /**
     * Called by the list adapter at the end of the list; asks the current loader for more through
     * reload.
     */
    @Override
    public void lastItemReached() {
        mLoaderAdapter.reload();
    }

    /**
     * Loader result callback. Purchased lists first get status subtitles, then the list is swapped
     * in, the progress bar hidden and the empty text shown only for a zero-size list. The title is
     * stored before RefreshTitle is posted, so listeners read the new value.
     */
    @Override
    public void onFinished(List<Product> products, String title) {
        if (isPurchasedList) {
            applySubscriptionStatuses(products);
        }
        mAdapter.swapList(products);
        mProgressBar.setVisibility(View.GONE);
        if (products.size() == 0) {
            mEmptyIndicator.setVisibility(View.VISIBLE);
        } else {
            mEmptyIndicator.setVisibility(View.GONE);
        }
        mTitle = title;
        UXEventBus.getDefault().post(new StoreFragment.RefreshTitle());
    }

    @Override
    public void openBook(final Product product) {
        OTFragmentActivity.clearBackStack();

        // Bundles carry a code rather than a numeric id, so CodeIdTable converts it before the
        // library lookup; a product not in the library opens nothing.
        long productId = product.isBundle() ? CodeIdTable.idForCode(product.getProductId()) : product.getProductId();
        LibraryProduct doc = otLibrary.getInstance().getDocument(productId);
        if (doc == null) {
            return;
        }

        // document type 2 is audio, 7 is a video lesson
        if (doc.getDocumentType() == 2) {
            AudioPlayerFragment.Companion.launchProduct(requireActivity(), product.getProductId(),
                                                        null, "store_list", false);

        } else if (doc.getDocumentType() == 7) {
            LibraryLauncher.INSTANCE.launchLibrary(getContext(),
                                                   LibraryScreenRoutes.VideoScreen.INSTANCE.withArgs(doc.GetObjectId(), "store"));
        } else {
            BibleWebViewRepo.INSTANCE.openDocumentInMainWebView(doc, null);
        }
    }

    @Override
    public void openStoreProduct(Product product) {
        // Without a network connection only a short toast is shown.
        if (!QuabeVioApplication.getInstance().networkConnected()) {
            Toast.makeText(this.getContext(), this.getString(R.string.library_network_unavailable),
                    Toast.LENGTH_SHORT).show();
            return;
        }
        // Subscriptions go to the subscription overview with this product preselected; every other
        // form pushes ProductFragment into the same target container.
        if (product.productForm == ProductFormEnum.SUBSCRIPTION && getActivity() != null) {
            SubscriptionLauncher.INSTANCE.launchSubscriptionActivity(getActivity(), SubscriptionScreenRoutes.SubscriptionOverviewScreen.INSTANCE.javaCompatWithPrefSubscriptionId(product.getProductId(), SubscriptionLocationsEnum.URL));
        } else {
            Bundle data = new Bundle();
            data.putLong("ProductID", product.getProductId());
            data.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            data.putInt("WindowID", 1);
            getContainer().push(ProductFragment.class, data, this);
            GooglePlayBillingManager.INSTANCE.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_LIST);
            data.putString("launch_source", "list");
        }
    }


    /**
     * Reads the url, its parameters and the list type from the arguments and builds the matching
     * loader; both loaders get this fragment as their callback.
     */
    private void handleListType() {
        mUrl = requireArguments().getString("url", null);
        mUrlParams = requireArguments().getString("url_params", null);
        isPurchasedList = requireArguments().getBoolean("IS_PURCHASED_LIST", false);

        if (isPurchasedList) {
            mLoaderAdapter = new LoadAllAdapter(getActivity(), this, mUrl, mUrlParams);
        } else {
            mLoaderAdapter = new PageLoadAdapter(getActivity(), this, mUrl, mUrlParams);
        }
    }


    /**
     * When this list was itself opened from a banner tap, the banner area is hidden instead of
     * adding another banner fragment.
     */
    private void handleBanner() {
        boolean sourceIsBanner = requireArguments().getBoolean("source_is_banner", false);
        if (sourceIsBanner) {
            mBannerContainer.setVisibility(View.GONE);
        } else {
            addBannerFragment();
        }
    }

    /**
     * A purchased list gets a fresh LoadAllAdapter and a full reload with the progress bar; a
     * paged list keeps its loaded pages and only refreshes prices.
     */
    @Subscribe
    public void onEvent(RequestReloadEvent event) {
        if (mLoaderAdapter instanceof LoadAllAdapter) {
            mLoaderAdapter = new LoadAllAdapter(getActivity(), this, mUrl, mUrlParams);
            reload();
        } else if (mLoaderAdapter instanceof PageLoadAdapter) {
            ((PageLoadAdapter)mLoaderAdapter).updatePrices();
        }
    }

    @Subscribe
    public void onEvent(IapPriceUpdateEvent event) {
        // The loader applies the new price, then its filtered list is swapped in through post,
        // which runs the swap on the main thread whatever thread delivered the event.
        mLoaderAdapter.updatePrice(event);
        List<Product> products = mLoaderAdapter.getFilteredList();
        if (mRecyclerView != null) {
            mRecyclerView.post(() -> mAdapter.swapList(products));
        }
    }

    /**
     * Called by the banner fragment to make its container visible.
     */
    @Override
    public void showBanner() {
        mBannerContainer.setVisibility(View.VISIBLE);
    }

    private void addBannerFragment() {
        // The container gets a freshly generated id so the transaction can place the banner
        // fragment in it.
        int mFragmentContainerId = View.generateViewId();
        mBannerContainer.setId(mFragmentContainerId);
        StoreBannerFragment storeBannerFragment = StoreBannerFragment.newInstance(this);
        requireFragmentManager().beginTransaction()
                .add(mFragmentContainerId, storeBannerFragment)
                .commit();
    }


    /**
     * Resets the indicators before loading so a stale empty message is not shown while the request
     * runs.
     */
    private void reload() {
        mEmptyIndicator.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mLoaderAdapter.reload();
    }

    /**
     * Opens a new StoreListFragment with the bundle supplied by the banner.
     */
    @Override
    public void bannerClicked(Bundle bundle) {
        getContainer().push(StoreListFragment.class, bundle, this);
        AnalyticsDelegate.Companion.logEvent("store", "tap_list_view_banner");
    }

    /**
     * Builds the three tabs in TAB_ALL, TAB_BOOKS, TAB_AUDIO order and selects one from the url
     * parameters or the stored filter. That selection happens before the listener is attached, so
     * it does not clear the list or trigger a total reload.
     */
    private void setupTabLayout() {
        mTabAll = mTabLayout.newTab();
        mTabAll.setText(this.getString(R.string.view_all));

        mTabBooks = mTabLayout.newTab();
        mTabBooks.setText(this.getString(R.string.setting_books));

        mTabAudio = mTabLayout.newTab();
        mTabAudio.setText(this.getString(R.string.library_audio));

        mTabLayout.addTab(mTabAll);
        mTabLayout.addTab(mTabBooks);
        mTabLayout.addTab(mTabAudio);
        updateAudioFilterTab();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Clears the rows at once so items of the old filter are not shown while the new
                // load runs.
                mAdapter.swapList(new ArrayList<Product>());

                // audio filter values: 6 = all, 4 = ebooks, 5 = audio
                if (tab.equals(mTabAll)) {
                    StoreUtils.setAudioFilter(getContext(), 6);
                } else if (tab.equals(mTabBooks)) {
                    StoreUtils.setAudioFilter(getContext(), 4);
                } else if (tab.equals(mTabAudio)) {
                    StoreUtils.setAudioFilter(getContext(), 5);
                }

                // The filter is written before totalReload, so the loader reloads the url with the
                // newly stored filter.
                mLoaderAdapter.totalReload(mUrl);
                AnalyticsDelegate.Companion.logEvent("store", "switch_type_filter");
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }

            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
        });
    }

    /**
     * A productForms value in the url parameters wins; otherwise the tab follows the filter stored
     * by StoreUtils.
     */
    private void updateAudioFilterTab() {
        if (!selectTabFromParams(mUrlParams)) {
            updateAudioFilterTab(StoreUtils.getAudioFilter(getContext()));
        }
    }

    /**
     * Splits on ?, = and ; and reads the parts as alternating key and value from index 0; an odd
     * trailing part is skipped. Example: "productForms=audio;sort=new" gives [productForms, audio,
     * sort, new], so i=0 matches, the audio tab is selected, the filter is set to 5 and true is
     * returned. Null, no productForms key, or an unknown value returns false and changes nothing.
     */
    private boolean selectTabFromParams(String urlParams) {
        if (urlParams != null) {
            final String delimiters = "[?=;]";

            String[] params = urlParams.split(delimiters);

            for (int i = 0; i < params.length; i+=2) {
                if (i + 1 < params.length) {
                    String key = params[i];
                    String value = params[i + 1];

                    if ("productForms".equalsIgnoreCase(key)) {
                        if ("all".equalsIgnoreCase(value)) {
                            Objects.requireNonNull(mTabLayout.getTabAt(TAB_ALL)).select();
                            StoreUtils.setAudioFilter(getContext(), 6);
                            return true;
                        } else if ("ebook".equalsIgnoreCase(value)) {
                            Objects.requireNonNull(mTabLayout.getTabAt(TAB_BOOKS)).select();
                            StoreUtils.setAudioFilter(getContext(), 4);
                            return true;
                        } else if ("audio".equalsIgnoreCase(value)) {
                            Objects.requireNonNull(mTabLayout.getTabAt(TAB_AUDIO)).select();
                            StoreUtils.setAudioFilter(getContext(), 5);
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Any filter other than 6, 4 or 5 leaves the current tab selection as it is.
     */
    private void updateAudioFilterTab(int filter) {
        switch (filter) {
            case 6:
                mTabAll.select();
                break;

            case 4:
                mTabBooks.select();
                break;

            case 5:
                mTabAudio.select();
                break;
        }
    }

    @Subscribe
    public void onEvent(StoreAudioFilterChanged event) {
        mAdapter.swapList(new ArrayList<>());
        updateAudioFilterTab(event.filterType);
        mLoaderAdapter.totalReload(mUrl);
    }

    /**
     * Replaces each subtitle from the document's aggregate DRM status: 1, 3 and 4 give the active
     * label, 2 the expired label and 5 the cancelled label, while any other status keeps the
     * existing subtitle. The lookup uses the raw product id, with no bundle code conversion.
     */
    private void applySubscriptionStatuses(List<Product> products) {
        for(Product product : products) {
            String subtitle = product.getSubtitle();
            LibraryProduct document = otLibrary.getInstance().getDocument(product.getProductId());
            DrmItemState drmItemState = new DrmItemState(document);
            switch( drmItemState.getAggregateStatus()) {
                case 1:
                    subtitle = getString(R.string.subscription_active_label);
                    break;
                case 2:
                    subtitle = getString(R.string.subscription_exp_label);
                    break;
                case 3:
                case 4:
                    subtitle = getString(R.string.subscription_active_label);
                    break;
                case 5:
                    subtitle = getString(R.string.cancelled);
                    break;
                default:
                    break;
            }
            product.setSubtitle(subtitle);
        }
    }
}
