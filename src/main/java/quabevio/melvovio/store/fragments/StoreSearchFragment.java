/*
 * Runs a store search screen. searchTextChanged builds a search URL from the typed text and asks a
 * lazily created SearchLoadAdapter to reload. The loader answers through onFinished, which fills
 * the StoreListAdapter and settles the progress bar and empty indicator. Reaching the end of the
 * list asks the loader to reload, and an IAP price update re-applies prices to the loaded list.
 * Tapping an owned item opens it by document type after clearing the back stack; tapping a store
 * item opens a subscription paywall or a product page when the network is up.
 */
package quabevio.melvovio.store.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.activities.OTFragmentActivity;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.events.DismissSoftKeyboardEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.library.LibraryLauncher;
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes;
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo;
import quabevio.melvovio.fragments.subscriptions.SubscriptionLauncher;
import quabevio.melvovio.fragments.subscriptions.data.SubscriptionLocationsEnum;
import quabevio.melvovio.fragments.subscriptions.views.navigation.SubscriptionScreenRoutes;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.adapters.LoaderAdapter;
import quabevio.melvovio.store.adapters.LoaderAdapterCallback;
import quabevio.melvovio.store.adapters.SearchLoadAdapter;
import quabevio.melvovio.store.adapters.StoreListAdapter;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductFormEnum;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.product.ProductFragment;

import core.otBook.library.otLibrary;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.LibraryProduct;
import unnamed.OtString;
import unnamed.StringUtil;
import unnamed.UrlBuilder2;

public class StoreSearchFragment extends OTFragment implements StoreListAdapter.Callback, LoaderAdapterCallback {
    private StoreListAdapter mAdapter;
    private View mEmptyIndicator;
    private View mProgressBar;
    private LoaderAdapter mLoaderAdapter;

    public static StoreSearchFragment newInstance(Bundle args, OTFragmentContainerInterface container) {
        StoreSearchFragment fragment = new StoreSearchFragment();
        fragment.setContainer(container);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.store_search_fragment, container, false);
        RecyclerView recyclerView = mRootView.findViewById(R.id.recycler_view);

        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator);

        // Both indicators start hidden; starting a search shows the progress bar, and onFinished
        // decides whether the empty indicator appears.
        mEmptyIndicator.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        mAdapter = new StoreListAdapter(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        mRootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, after the first layout, and forces the soft keyboard open;
                // requireActivity needs the fragment to be attached at that moment.
                mRootView.removeOnLayoutChangeListener(this);

                InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                        InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });

        return mRootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only EventBusStore is registered, so IapPriceUpdateEvent reaches onEvent only when it is
        // posted on that bus.
        EventBusStore.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusStore.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(IapPriceUpdateEvent event) {
        // Code to handle processing an IAP price update go here.
        if (mLoaderAdapter != null && event != null) {
            mLoaderAdapter.updatePrice(event);
            List<Product> list = mLoaderAdapter.getFilteredList();
            mAdapter.swapList(list);
        }
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void reset() {

    }

    @Override
    public RelativeLayout getOverrideToolBar() {
        return null;
    }

    public void searchTextChanged(String searchText) {

        // The loader is created on the first search and reused for later ones; lastItemReached and
        // onEvent reach it only after this has run.
        if (mLoaderAdapter == null) {
            mLoaderAdapter = new SearchLoadAdapter(getContext(), this);
        }

        mAdapter.resetLastReached();

        // The encoded text is appended after search?q= by UrlBuilder2, together with the host
        // parts and the store path.
        OtString encoded = StringUtil.encode(new OtString(searchText));
        String query = encoded.value.toString();
        String url = UrlBuilder2.buildUrl("www.", "bookstore.example", "/store/br5/app/json/store/", "search?q=", query);

        // The progress bar is shown after the reload starts and is hidden again in onFinished.
        mLoaderAdapter.totalReload(url);

        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFinished(List<Product> list, String error) {
        mAdapter.swapList(list);
        mProgressBar.setVisibility(View.GONE);
        if (list.size() == 0)
            mEmptyIndicator.setVisibility(View.VISIBLE);
        else
            mEmptyIndicator.setVisibility(View.GONE);
    }

    @Override
    public void openBook(Product product) {

        //  Kill the keyboard, which is going to be up.
        EventBus.getDefault().post(new DismissSoftKeyboardEvent());
        // The keyboard dismissal and back-stack clearing happen before the lookup, so they take
        // effect even when the product has no library document and the method returns early.
        OTFragmentActivity.clearBackStack();

        // Unlike the recommended screen, this uses the product id as the library id directly, with
        // no CodeIdTable translation.
        LibraryProduct doc = otLibrary.getInstance().getDocument(product.getProductId());

        if (doc == null)
            return;

        // Type 2 launches the audio player with the document's object id and source store_search,
        // type 7 opens the video screen, and any other type opens the reader web view.
        if (doc.getDocumentType() == 2) {
            AudioPlayerFragment.Companion.launchProduct(requireActivity(), doc.GetObjectId(), null, "store_search", false);
        } else if (doc.getDocumentType() == 7) {
            // Launch the video in fragment here
            LibraryLauncher.INSTANCE.launchLibrary(getContext(), LibraryScreenRoutes.VideoScreen.INSTANCE.withArgs(
                    doc.GetObjectId(),
                    "store"
            ));
        } else {
            BibleWebViewRepo.INSTANCE.openDocumentInMainWebView(doc, null);
        }
    }

    @Override
    public void openStoreProduct(Product product) {
        QuabeVioApplication app = QuabeVioApplication.getInstance();
        if (app.networkConnected()) {
            // Only a subscription with an attached activity goes to the paywall; a subscription
            // while the fragment is detached falls through to the product page branch.
            if (product.productForm == ProductFormEnum.SUBSCRIPTION && getActivity() != null) {
                // launch Paywall here.
                SubscriptionLauncher.INSTANCE.launchSubscriptionActivity(getActivity(),
                        SubscriptionScreenRoutes.SubscriptionOverviewScreen.INSTANCE.javaCompatWithPrefSubscriptionId(product.getProductId(), SubscriptionLocationsEnum.URL));
            } else {
                GooglePlayBillingManager.INSTANCE.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_LIST);
                Bundle bundle = new Bundle();
                bundle.putLong("ProductID", product.getProductId());
                // The product page targets the main activity container with window id 1, whatever
                // container hosts this search fragment.
                bundle.putInt(FragmentTargetContainers.TargetKey, R.id.activity_fragment_container);
                bundle.putInt("WindowID", 1);
                bundle.putString("launch_source", "search");
                getContainer().push(ProductFragment.class, bundle, this);
            }
        } else {
            Toast.makeText(getContext(),
                    getString(R.string.library_network_unavailable),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void lastItemReached() {
        // Reaching the last row asks the loader to reload. mLoaderAdapter exists once
        // searchTextChanged has run, and the list only has rows to reach after the loader has
        // delivered them.
        mLoaderAdapter.reload();
    }
}
