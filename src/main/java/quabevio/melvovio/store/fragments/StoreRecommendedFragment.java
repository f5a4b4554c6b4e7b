/*
 * Shows a store screen of recommended products, with an optional subscription marketing cell above
 * the list. onCreateView inflates the views, shows the progress bar and attaches a
 * LoadRecommendedOnLayoutListener. After the first layout, that listener configures the list and
 * loads data through the static accessors at the end of the class. Item taps open a product page,
 * buy taps post a purchase event, and openBook routes an owned document by its type to an audio
 * player, a video screen or the reader. The marketing cell collapses through an animation started
 * by a callback that its fragment calls.
 */
package quabevio.melvovio.store.fragments;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.QuabeVioApplication;
import quabevio.melvovio.R;
import quabevio.melvovio.UXControl.events.UXEventBus;
import quabevio.melvovio.audioV2.fragments.AudioPlayerFragment;
import quabevio.melvovio.events.LoginEventBus;
import quabevio.melvovio.events.ProductPurchaseEvent;
import quabevio.melvovio.fragments.OTFragment;
import quabevio.melvovio.fragments.OTFragmentContainerInterface;
import quabevio.melvovio.fragments.library.LibraryLauncher;
import quabevio.melvovio.fragments.library.data.Element;
import quabevio.melvovio.fragments.library.events.EventBusLibrary;
import quabevio.melvovio.fragments.library.views.navigation.LibraryScreenRoutes;
import quabevio.melvovio.fragments.reader.repo.BibleWebViewRepo;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionMarketingToggle;
import quabevio.melvovio.fragments.util.FragmentTargetContainers;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum;
import quabevio.melvovio.iap.events.IapPriceUpdateEvent;
import quabevio.melvovio.store.adapters.RecommendedAdapter;
import quabevio.melvovio.store.adapters.StoreRecommendedAdapter;
import quabevio.melvovio.store.product.ProductFragment;
import quabevio.melvovio.util.UIUtils;
import quabevio.melvovio.views.util.otFragmentViewWrapper;

import core.otBook.library.otLibrary;
import core.otFoundation.logging.otSessionStatus;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.CodeIdTable;
import unnamed.LibraryProduct;

public class StoreRecommendedFragment extends OTFragment implements RecommendedAdapter.Callback {
    private View mContentContainer;
    private RecyclerView mRecyclerView;
    private RecommendedAdapter mAdapter;
    private View mEmptyIndicator;
    private View mProgressBar;
    private View mMarketingFragmentContainer;

    public static StoreRecommendedFragment newInstance(Bundle args, OTFragmentContainerInterface container) {
        StoreRecommendedFragment fragment = new StoreRecommendedFragment();
        fragment.setArguments(args);
        fragment.setContainer(container);
        return fragment;
    }

    /**
     * Caps the content container at 600dp on wide screens. For example, if 600dp converts to
     * 1200px, a 1500px container is set to 1200px wide and a 1000px one is left alone. The width
     * is zero until layout, so this is reached through limitContentWidth from the layout listener.
     */
    private void limitWidth() {
        int limit = (int) UIUtils.convertDpToPixels(600);

        if (mContentContainer.getWidth() > limit) {
            ViewGroup.LayoutParams params = mContentContainer.getLayoutParams();
            params.width = limit;
            mContentContainer.setLayoutParams(params);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.nux_library_recommended_fragment, container, false);
        mContentContainer = mRootView.findViewById(R.id.content_container);
        mRecyclerView = mRootView.findViewById(R.id.recycler_view);
        mEmptyIndicator = mRootView.findViewById(R.id.empty_indicator);
        mProgressBar = mRootView.findViewById(R.id.progress_bar);
        mMarketingFragmentContainer = mRootView.findViewById(R.id.marketing_fragment_container);

        // Stays visible until LoadRecommendedOnLayoutListener.onListLoaded receives a list.
        mProgressBar.setVisibility(View.VISIBLE);

        // The RecyclerView's width won't exist here directly, get it once it's had a chance to layout
        mRootView.addOnLayoutChangeListener(new LoadRecommendedOnLayoutListener(this));


        // We use the store recommendations adapter and SubscriptionMarketingToggle determines if the marketing cell is displayed
        mAdapter = new StoreRecommendedAdapter(this);
        // When the toggle is off, the container is set to GONE so it takes no space; when it is
        // on, the marketing fragment is added into it.
        if (SubscriptionMarketingToggle.INSTANCE.isActive()) {
            addMarketingFragment();
        } else {
            mMarketingFragmentContainer.setVisibility(View.GONE);
        }
        mRecyclerView.setAdapter(mAdapter);

        mTitle = getString(R.string.library_recommended);

        // The framework receives the wrapper as this fragment's view, while mRootView still points
        // at the inflated layout that the layout listener watches.
        otFragmentViewWrapper parentWrapper = new otFragmentViewWrapper(getContext(), this);
        parentWrapper.addView(mRootView);

        return parentWrapper;
    }

    /**
     * Passed to the marketing fragment as its first callback, where it starts the collapse
     * animation; returning Unit lets it serve where a Kotlin function returning Unit is expected.
     */
    public static Unit runFirstAction(StoreRecommendedFragment fragment) {
        fragment.hideMarketingFragment();
        return Unit.INSTANCE;
    }

    /**
     * Second marketing callback; it shows the container by setting it VISIBLE.
     */
    public static Unit runSecondAction(StoreRecommendedFragment fragment) {
        fragment.mMarketingFragmentContainer.setVisibility(View.VISIBLE);
        return Unit.INSTANCE;
    }

    private void addMarketingFragment() {
        // The marketing fragment is added only when the fragment has both a context and a fragment
        // manager; otherwise nothing is added and no error is raised.
        if (getContext() != null) {
            RecommendedMarketingFragmentA fragmentA = new RecommendedMarketingFragmentA(
                    () -> runFirstAction(this),
                    () -> runSecondAction(this));

            FragmentManager fragmentManager = getFragmentManager();

            if (fragmentManager != null) {
                fragmentManager.beginTransaction()
                        .add(R.id.marketing_fragment_container, fragmentA)
                        .commit();
            }
        }
    }

    private void hideMarketingFragment() {
        // Animates a factor from 1 to 0 over 300ms. On each frame updateMarketingHeight scales
        // both alpha and height by that factor, and the end listener then sets GONE so the
        // zero-height container leaves the layout.
        ValueAnimator animator = ValueAnimator.ofFloat(1, 0);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> updateMarketingHeight(StoreRecommendedFragment.this, animation));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMarketingFragmentContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering on these three buses lets @Subscribe methods such as onEvent receive events;
        // onDestroy unregisters from the same three before calling super.
        EventBusLibrary.getDefault().register(this);
        LoginEventBus.getDefault().register(this);
        UXEventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBusLibrary.getDefault().unregister(this);
        LoginEventBus.getDefault().unregister(this);
        UXEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(IapPriceUpdateEvent event) {
        // Code to handle processing an IAP price update go here.
        if (mRecyclerView != null) {
            // Posting to the recycler view runs the full rebind on the UI thread, whatever thread
            // delivered the event; the rebind is skipped before the view exists.
            mRecyclerView.post(() -> mAdapter.notifyDataSetChanged());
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

    @Override
    public void openBook(long productId) {
        // The incoming product id is translated through CodeIdTable before the library lookup; an
        // id with no library document leaves the screen unchanged.
        long id = CodeIdTable.idForCode(productId);
        LibraryProduct doc = otLibrary.getInstance().getDocument(id);
        if (doc == null)
            return;

        // Document type 2 goes to the audio player, type 7 to the video screen tagged with source
        // store, and any other type opens in the main reader web view.
        if (doc.getDocumentType() == 2) {
            launchAudioBook(id);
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

    private void launchAudioBook(long selectedProductId) {
        AudioPlayerFragment.Companion.launchProduct(requireActivity(), selectedProductId, null, "store_recommended", false);
    }

    @Override
    public void itemClicked(Element element) {
        // The product page URL appends the numeric product id to a fixed store path; for example,
        // id 42 gives a URL ending in product/42.
        String url = "https://www.bookstore.example/store/br5/app/in-app/android_phone/product/" + element.getProductId();

        QuabeVioApplication app = QuabeVioApplication.getInstance();
        // Offline taps only show a short toast; nothing is logged and no page is pushed.
        if (app.networkConnected()) {
            Bundle bundle = new Bundle();

            bundle.putLong("ProductID", element.getProductId());

            bundle.putString("url", url);
            bundle.putString("Title", element.getProductName());
            // The new page targets this fragment's container and window id, and the source page is
            // recorded for analytics before the push.
            bundle.putInt(FragmentTargetContainers.TargetKey, getTargetContainer());
            bundle.putInt("WindowID", mTextEngineId);

            GooglePlayBillingManager.INSTANCE.storeSourcePage(AnalyticSourcePageEnum.RECOMMENDED);
            otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "libraryRecommended");

            bundle.putString("launch_source", "recommended");
            getContainer().push(ProductFragment.class, bundle, this);
        } else {
            Toast.makeText(getContext(),
                    getString(R.string.library_network_unavailable),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void itemBuyClicked(Element element) {
        // check for in-app purchase and perform action if possible.
        GooglePlayBillingManager.INSTANCE.storeSourcePage(AnalyticSourcePageEnum.RECOMMENDED);
        otSessionStatus.Instance().LogStateForKeyAsString("store_button_source", "libraryRecommended");
        // The id is sent as its decimal string, so 42 becomes "42"; the purchase itself is left to
        // whatever subscribes to ProductPurchaseEvent on the default bus.
        EventBus.getDefault().post(new ProductPurchaseEvent(Long.toString(element.getProductId())));
    }

    public static void updateMarketingHeight(StoreRecommendedFragment fragment, ValueAnimator animation) {
        // The same factor drives both alpha and height. With a 120px dimension and a factor of
        // 0.5, the container gets alpha 0.5 and height 60, because the cast to int truncates.
        float factor = (float) animation.getAnimatedValue();
        fragment.mMarketingFragmentContainer.setAlpha(factor);

        Resources resources = fragment.mMarketingFragmentContainer.getResources();
        float height = resources.getDimension(R.dimen.recommended_subscription_marketing_height);
        int newHeight = (int) (height * factor);

        ViewGroup.LayoutParams params = fragment.mMarketingFragmentContainer.getLayoutParams();
        // The params are reapplied with setLayoutParams so that the view requests a new layout on
        // every animation frame.
        params.height = newHeight;
        fragment.mMarketingFragmentContainer.setLayoutParams(params);
    }

    // Accessors for the layout listener in LoadRecommendedOnLayoutListener
    public static RecommendedAdapter getAdapter(StoreRecommendedFragment fragment) {
        return fragment.mAdapter;
    }

    public static View getEmptyIndicator(StoreRecommendedFragment fragment) {
        return fragment.mEmptyIndicator;
    }

    public static View getProgressBar(StoreRecommendedFragment fragment) {
        return fragment.mProgressBar;
    }

    public static RecyclerView getRecyclerView(StoreRecommendedFragment fragment) {
        return fragment.mRecyclerView;
    }

    public static void limitContentWidth(StoreRecommendedFragment fragment) {
        fragment.limitWidth();
    }
}
