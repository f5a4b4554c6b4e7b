/*
 * Drives a RecyclerView list of store products. Each row shows a cover, a title, a state-dependent
 * subtitle and a price button whose look, label and click action follow download, install,
 * ownership and availability state, while a restore-purchases item gets its own layout. Rows are
 * recomputed from library, DRM and billing state on every bind, so store-bus download events only
 * need to notify the affected positions found through the product-id map. Listeners and image
 * callbacks built here re-enter through the public static entry points, which forward to private
 * methods. swapList must run before any download event arrives, since the id map exists only after
 * it.
 */
package quabevio.melvovio.store.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import quabevio.melvovio.R;
import quabevio.melvovio.events.ProductPurchaseEvent;
import quabevio.melvovio.fragments.subscriptions.repo.SubscriptionUtil;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.iap.data.AnalyticSourcePageEnum;
import quabevio.melvovio.store.data.Product;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.store.data.ProductFormEnum;
import quabevio.melvovio.store.events.EventBusStore;
import quabevio.melvovio.store.events.FileDownloadComplete;
import quabevio.melvovio.store.events.FileDownloadFailed;
import quabevio.melvovio.store.events.FileDownloadProgress;
import quabevio.melvovio.store.events.FileDownloadStarted;
import quabevio.melvovio.store.events.ProductDownloadCancelled;
import quabevio.melvovio.store.events.ProductDownloadFinished;
import quabevio.melvovio.store.network.RestorePurchases;
import quabevio.melvovio.store.util.BundleDownloadManager;
import quabevio.melvovio.store.util.LibraryHelper;
import quabevio.melvovio.store.util.ProductDownloadRunnable;
import quabevio.melvovio.store.util.StoreUtils;
import quabevio.melvovio.util.ActivityManager;
import quabevio.melvovio.util.UIUtils;

import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;

import core.otBook.library.otLibrary;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BookProduct;
import unnamed.CallbackFunction;
import unnamed.ClickDispatcher2;
import unnamed.ClickRouter;
import unnamed.DelegatingCallback;
import unnamed.DelegatingRunnable2;
import unnamed.DownloadManager2;
import unnamed.DrmItemState;
import unnamed.LibraryProduct;
import unnamed.PaidFeatureManager;
import unnamed.ResourceMapper;
import unnamed.StoreItemClickListener;
import unnamed.StoreManager;
import unnamed.StoreProductClickListener;
import unnamed.TaskDispatcher;
import unnamed.ViewClickRouter;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.ViewHolder> {

  /**
   * View type for the restore-purchases row; every other item, and any position past the end of
   * the dataset, uses TYPE_PRODUCT.
   */
  public final static int TYPE_RESTORE_PURCHASES = 2;
  public final static int TYPE_PRODUCT = 1;
  /**
   * Shared helper read for owned, installed and downloading state; populateMap and the
   * ProductDownloadFinished handler also write owned and installed ids into it.
   */
  private final LibraryHelper libraryHelper = LibraryHelper.instance();

  /**
   * Implemented by the host screen, which receives navigation requests and a lastItemReached call
   * each time a new, higher last position is bound.
   */
  public interface Callback {

    void openStoreProduct(Product product);

    void lastItemReached();

    void openBook(Product product);
  }

  /**
   * One holder class serves both layouts; findViewById returns null for any id a layout lacks, and
   * the restore row's binding touches only restorePurchases.
   */
  public static class ViewHolder extends RecyclerView.ViewHolder {

    public final ImageView coverView;
    public final TextView audioLabel;
    public final TextView titleView;
    public final TextView subTitleView;
    public final View buyButton;
    public final TextView priceView;
    public final TextView listPriceView;
    public final ImageView cancelDownloadIcon;
    public final View restorePurchases;
    public final View divider;
    public final View productPreviewContainer;
    public final TextView productPreviewText;
    public final TextView productPreviewTextAction;
    public final View unavailableArrow;

    public ViewHolder(final View itemView) {
      super(itemView);
      coverView = itemView.findViewById(R.id.cover_image);
      audioLabel = itemView.findViewById(R.id.audio_label);
      titleView = itemView.findViewById(R.id.title);
      subTitleView = itemView.findViewById(R.id.subtitle);
      buyButton = itemView.findViewById(R.id.buy_button);
      priceView = itemView.findViewById(R.id.price_text);
      listPriceView = itemView.findViewById(R.id.list_price);
      cancelDownloadIcon = itemView.findViewById(R.id.cancel_download_icon);
      restorePurchases = itemView.findViewById(R.id.restore_in_app_purchases);
      divider = itemView.findViewById(R.id.list_divider);
      productPreviewContainer = itemView.findViewById(R.id.product_preview_container);
      productPreviewText = itemView.findViewById(R.id.product_preview_text);
      productPreviewTextAction = itemView.findViewById(R.id.product_preview_text_action);
      unavailableArrow = itemView.findViewById(R.id.unavailable_arrow);
    }
  }

  /**
   * Product id to adapter position; it stays null until swapList first runs, and when an id occurs
   * twice the later position wins.
   */
  private Map<Long, Integer> mIdToPosition;
  /**
   * swapList assigns the caller's list itself rather than a copy, so later changes to that list
   * show up here.
   */
  private List<Product> mDataset = new ArrayList<>();
  private final Callback mCallback;
  private String mDownloadLabel, mCancelDownloadLabel, mOpenLabel, mInstalled;
  /**
   * Static, so all adapter instances share the value loaded by the most recent init; a price equal
   * to it hides the struck-out list price.
   */
  private static String buyString;
  /**
   * Highest position that has already triggered lastItemReached; -1 means none has.
   */
  private int mLastReached = -1;
  /**
   * Adapter position whose inline description preview is open, or -1 when none is.
   */
  private int mCurrentDisplayDescriptionIndex = -1;
  /**
   * When true, purchase returns at once and unowned items get the unavailable button style.
   */
  private boolean mPreventPurchases = false;

  /**
   * When true, a first tap on a row opens its inline preview instead of navigating.
   */
  private final boolean mShowProductDescriptionOnClick;

  /**
   * When false, installed items show the installed label instead of an Open action.
   */
  private final boolean mCanOpenResources;

  /**
   * Defaults: installed resources can be opened, and tapping a row goes straight to the product
   * page.
   */
  public StoreListAdapter(final Callback callback) {
    this(callback, true, false);
  }

  public StoreListAdapter(final Callback callback, boolean canOpenResources, boolean showProductDescriptionOnClick) {
    mCallback = callback;
    mCanOpenResources = canOpenResources;
    mShowProductDescriptionOnClick = showProductDescriptionOnClick;

    init();
  }

  /**
   * Labels are read from the main activity's resources, so that activity must already exist when
   * the adapter is built.
   */
  private void init() {
    Context activity = ActivityManager.Instance().GetAsQuabeVioMainActivity();

    mDownloadLabel = activity.getResources().getString(R.string.download);
    mCancelDownloadLabel = activity.getResources().getString(R.string.cancel);
    mOpenLabel = activity.getResources().getString(R.string.open);
    buyString = activity.getResources().getString(R.string.library_item_buy);
    mInstalled = activity.getResources().getString(R.string.store_buy_button_Installed);
    mPreventPurchases = false;
  }

  /**
   * Rebuilds the id map and records owned products before notifying, so the rebind and later
   * events see the new positions.
   */
  public void swapList(final List<Product> list) {
    mDataset = list;
    populateMap(list);
    notifyDataSetChanged();
  }

  public void resetLastReached() {
    mLastReached = -1;
  }

  /**
   * A fresh map drops ids from the previous list; ownership is only ever added to libraryHelper
   * here, never removed.
   */
  private void populateMap(final List<Product> list) {
    mIdToPosition = new HashMap<Long, Integer>();
    int len = list.size();
    for (int i = 0; i < len; i++) {
      final Product item = list.get(i);
      mIdToPosition.put(item.getProductId(), i);

      if (item.ownsProduct()) {
        libraryHelper.addOwnsProduct(item.getProductId());
      }
    }

  }

  @Override
  public int getItemViewType(int position) {
    // Out-of-range positions and a null dataset fall back to the product type instead of throwing.
    if (mDataset == null || mDataset.size() <= position) {
      return TYPE_PRODUCT;
    }

    final Product item = mDataset.get(position);
    if (mDataset != null && mDataset.size() > position && item.isRestorePurchasesItem()) {
      return TYPE_RESTORE_PURCHASES;
    }

    return TYPE_PRODUCT;
  }

  @Override
  @NonNull
  public StoreListAdapter.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int itemType) {
    View itemView;
    if (itemType == TYPE_RESTORE_PURCHASES) {
      itemView = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.store_restore_purchases_item, parent, false);
    } else {
      itemView = LayoutInflater
              .from(parent.getContext())
              .inflate(R.layout.store_list_item, parent, false);
    }

    return new ViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
    final Product item = mDataset.get(position);
    if (item.isRestorePurchasesItem()) {
      // Restore rows get only their click listener and skip the product binding below.
      holder.restorePurchases.setOnClickListener(new ViewClickRouter(holder, 22));
      return;
    }

    holder.titleView.setText(item.getTitle());
    handleSubTitle(holder, item);
    holder.audioLabel.setVisibility(item.isAudio() ? View.VISIBLE : View.INVISIBLE);

    // Recycled holders can still show a preview opened for another row, so it is hidden unless
    // this row owns the open preview.
    if (mCurrentDisplayDescriptionIndex != holder.getAbsoluteAdapterPosition()) {
      holder.productPreviewContainer.setVisibility(View.GONE);
    }
    handleDownloadState(item, holder, position);
    // The cover is requested at 42 by 66 dp, converted to pixels for the device density.
    int width = (int) UIUtils.convertDpToPixels(42);
    int height = (int) UIUtils.convertDpToPixels(66);
    Context context = holder.itemView.getContext();
    ImageLoader imageLoader = Coil.imageLoader(context);
    // Coil's target takes start, error and success handlers in that order. On error, the lambda
    // issues a second request for the product's standard cover, loaded straight into coverView.
    ImageRequest request = new ImageRequest.Builder(context)
            .data(item.getCoverImageUrl())
            .size(width, height)
            .target(new ResourceMapper(3), (d) -> {
              // fall back to the standard cover image
              imageLoader.enqueue(new ImageRequest.Builder(context)
                      .data(StoreUtils.requestStandardBitmapUrl(item.getProductId()))
                      .target(holder.coverView)
                      .build());

              return Unit.INSTANCE;
            }, new CallbackFunction(holder, 1))
            .build();
    imageLoader.enqueue(request);

    // Fires only when the last row is bound past any earlier trigger. For example, with 20 items,
    // binding position 19 fires once and sets mLastReached to 19, so scrolling back over the end
    // fires nothing more until the list grows or resetLastReached runs.
    if (position == mDataset.size() - 1 && position > mLastReached) {
      mLastReached = position;
      mCallback.lastItemReached();

      holder.divider.setVisibility(View.INVISIBLE);
    }

    holder.listPriceView.setText(item.getListPrice());
    // The strike-through flag is ORed in so the view's other paint flags are kept.
    holder.listPriceView.setPaintFlags(holder.listPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

    holder.itemView.setOnClickListener(new ClickDispatcher2(this, 2, holder, item));

    // The struck list price shows only if StoreUtils approves the price pair and the item is
    // available, not owned in the library or billing, not downloading, and not priced with the buy
    // label.
    if(StoreUtils.showStrikeoutPrice(item.getListPrice(),item.getOurPrice())
            && !libraryHelper.isOwned(item.getProductId())
            && !GooglePlayBillingManager.INSTANCE.ownsProduct(String.valueOf(item.getProductId()))
            && !libraryHelper.isDownloading(item.getProductId())
            && !item.getOurPrice().equalsIgnoreCase(buyString)
            && item.getIsAvailable()) {
      holder.listPriceView.setVisibility(View.VISIBLE);
    } else {
      holder.listPriceView.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public int getItemCount() {
    return mDataset.size();
  }

  public void unregisterStoreEvents() {
    EventBusStore.getDefault().unregister(this);
  }

  /**
   * Pairs with unregisterStoreEvents; while registered, the download events below rebind the
   * affected rows.
   */
  public void registerStoreEvents() {
    EventBusStore.getDefault().register(this);
  }

  /**
   * Per-file progress and completion cause no rebind; only download start, failure, cancellation
   * and product completion do.
   */
  @Subscribe
  public void onEvent(FileDownloadProgress event) {
  }

  @Subscribe
  public void onEvent(FileDownloadComplete event) {
  }

  @Subscribe
  public void onEvent(FileDownloadStarted event) {
    update(event.getProductId());
  }

  @Subscribe
  public void onEvent(FileDownloadFailed event) {
    update(event.getProductId());
  }

  @Subscribe
  public void onEvent(ProductDownloadFinished event) {
    // The product is marked installed before the rebind, so handleDownloadState takes the
    // installed branch for this row.
    libraryHelper.addInstalledProduct(event.getProductId());
    update(event.getProductId());
  }

  @Subscribe
  public void onEvent(ProductDownloadCancelled event) {
    update(event.getProductId());
  }

  /**
   * Rebinds the product's own row and the row of every downloading bundle that contains it,
   * skipping ids absent from the current list. For example, product 5 inside downloading bundle 9
   * at position 3 notifies its own position and then position 3.
   */
  private void update(long productId) {
    Integer pos = mIdToPosition.get(productId);
    if (pos != null) {
      notifyItemChanged(pos);
    }
    List<Long> idsWithThisProduct = BundleDownloadManager.getInstance().getDownloadingBundleIdsWithThisProductInThem(productId);
    if (idsWithThisProduct.size() > 0) {
      for (Long id : idsWithThisProduct) {
        Integer bundlePos = mIdToPosition.get(id);
        if (bundlePos != null) {
          notifyItemChanged(bundlePos);
        }
      }
    }
  }

  /**
   * The nearly-expired check wins over the aggregate DRM status. Status 1 and 2 pick the active
   * and expired labels, all three in the expired colour; any other state keeps the product's own
   * subtitle in the themed text colour. setSubtitle writes into the Product, so a chosen label
   * stays on it for later binds.
   */
  private void handleSubTitle(final ViewHolder holder, final Product item) {
    LibraryProduct product = otLibrary.getInstance().getDocument(item.getProductId());
    DrmItemState docState = new DrmItemState(product);
    int state = docState.getAggregateStatus();
    boolean isExpiring = SubscriptionUtil.INSTANCE.isNearlyExpired(item.getProductId());

    final TypedValue val = new TypedValue();
    if (isExpiring) {
      holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otExpiredStoreTextColor, val, true);
      item.setSubtitle(holder.itemView.getContext().getString(R.string.subscription_expiring_soon));
    } else if (state == 1) {
      holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otExpiredStoreTextColor, val, true);
      item.setSubtitle(holder.itemView.getContext().getString(R.string.subscription_active_label));
    } else if (state == 2) {
      holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otExpiredStoreTextColor, val, true);
      item.setSubtitle(holder.itemView.getContext().getString(R.string.subscription_subscription_expired));
    } else {
      holder.itemView.getContext().getTheme().resolveAttribute(R.attr.otThemedText, val, true);
    }

    holder.subTitleView.setTextColor(val.data);
    holder.subTitleView.setText(item.getSubtitle());
  }

  /**
   * Picks the button background, text colour, label and click action in priority order: paid
   * feature, downloading, status 2 without a licence refresh, installed, owned or free or
   * subscribed, then buyable or unavailable.
   */
  private void handleDownloadState(final Product item, final ViewHolder holder, final int position) {
    int priceButtonResId;
    int priceTextColorId;
    // These defaults serve the buyable branch: our price as the label and listener variant 1; the
    // other branches override them.
    String priceText = item.getOurPrice();
    View.OnClickListener clickListener = new StoreProductClickListener(this, item, 1);
    LibraryProduct libProduct = otLibrary.getInstance().getDocument(item.getProductId());
    DrmItemState drmState = new DrmItemState(libProduct);
    int drmStatus = drmState.getAggregateStatus();
    // A refresh is only considered for products present in the library.
    boolean needsRefresh = libProduct != null && drmState.needsLicenseRefresh();

    final TypedValue val = new TypedValue();
    Resources.Theme theme = holder.itemView.getContext().getTheme();
    // Visibility is reset first because a recycled holder may carry a hidden button or a shown
    // icon from another item.
    holder.cancelDownloadIcon.setVisibility(View.GONE);
    holder.unavailableArrow.setVisibility(View.GONE);
    holder.buyButton.setVisibility(View.VISIBLE);
    holder.priceView.setVisibility(View.VISIBLE);

    // once feature 80692 has been paid for, neither the buy button nor the price is shown
    if (item.getProductForm() == ProductFormEnum.FEATURE && (int) item.getProductId() == 80692
            && PaidFeatureManager.getInstance().isFeaturePaid((int) item.getProductId())) {
      // Background and colour are still resolved so the shared tail below has values, even though
      // both views are hidden.
      theme.resolveAttribute(R.attr.otStoreCancelButton, val, true);
      priceButtonResId = val.resourceId;
      theme.resolveAttribute(R.attr.otDrawerForeground, val, true);
      priceTextColorId = val.data;

      holder.buyButton.setVisibility(View.GONE);
      holder.priceView.setVisibility(View.GONE);
    } else if (libraryHelper.isDownloading(item.getProductId())) {
      theme.resolveAttribute(R.attr.otStoreCancelButton, val, true);
      priceButtonResId = val.resourceId;
      theme.resolveAttribute(R.attr.otDrawerForeground, val, true);
      priceTextColorId = val.data;
      priceText = mCancelDownloadLabel;

      holder.cancelDownloadIcon.setVisibility(View.VISIBLE);
      clickListener = new StoreItemClickListener(this, item, position, 0);
    } else if (drmStatus == 2 && !needsRefresh) {
      theme.resolveAttribute(R.attr.otStoreBuyButton, val, true);
      priceButtonResId = val.resourceId;
      theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, val, true);
      priceTextColorId = val.data;
      clickListener = new StoreProductClickListener(this, item, 2);
    } else {
      boolean installed = libraryHelper.isInstalled(item);
      if (installed) {
        theme.resolveAttribute(R.attr.otStoreOpenButton, val, true);
        priceButtonResId = val.resourceId;
        theme.resolveAttribute(R.attr.otAccentColor, val, true);
        priceTextColorId = val.data;

        // Bundles, and adapters built without permission to open resources, show the installed
        // label rather than Open.
        if (item.isBundle() || !mCanOpenResources) {
          clickListener = new ClickRouter(17);
          priceText = mInstalled;
        } else {
          clickListener = new StoreProductClickListener(this, item, 3);
          priceText = mOpenLabel;
        }
      } else {
        // Any of library ownership, billing ownership, free and available, or a valid subscription
        // turns the button into a download action.
        if (libraryHelper.isOwned(item.getProductId())
                || GooglePlayBillingManager.INSTANCE.ownsProduct(String.valueOf(item.getProductId()))
                || (item.isFree() && item.getIsAvailable())
                || SubscriptionUtil.INSTANCE.isSubscriptionValid(Long.valueOf(item.getProductId()))) {

          theme.resolveAttribute(R.attr.otStoreBuyButton, val, true);
          priceButtonResId = val.resourceId;
          theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, val, true);
          priceTextColorId = val.data;
          clickListener = new StoreItemClickListener(this, item, position, 1);
          priceText = mDownloadLabel;
        } else {
          // Unowned items are buyable only when available and purchases are allowed; otherwise the
          // button is hidden, the arrow shown, and a separate listener set.
          if (item.getIsAvailable() && !mPreventPurchases) {
            theme.resolveAttribute(R.attr.otStoreBuyButton, val, true);
            priceButtonResId = val.resourceId;
            theme.resolveAttribute(R.attr.otBlackOrWhiteBackground, val, true);
            priceTextColorId = val.data;
          } else {
            theme.resolveAttribute(R.attr.otStoreOpenButton, val, true);
            priceButtonResId = val.resourceId;
            theme.resolveAttribute(R.attr.otStyledBackground, val, true);
            priceTextColorId = val.data;
            clickListener = new ClickRouter(18);

            holder.unavailableArrow.setVisibility(View.VISIBLE);
            holder.buyButton.setVisibility(View.GONE);
          }
        }
      }
    }

    // Applied once after all branches, so every path sets the same four properties.
    holder.priceView.setText(priceText);
    holder.buyButton.setOnClickListener(clickListener);
    holder.buyButton.setBackgroundResource(priceButtonResId);
    holder.priceView.setTextColor(priceTextColorId);
  }

  /**
   * A tap toggles an inline preview. The first tap on a row opens it and rebinds the previously
   * open row so its preview hides; a second tap on the same row clears the index and opens the
   * product page. For example, with the preview open at 2, tapping row 5 sets the index to 5 and
   * rebinds row 2.
   */
  private void handleItemViewClicked(final ViewHolder holder, final Product item) {
    if (mShowProductDescriptionOnClick) {
      if (holder.getAbsoluteAdapterPosition() != mCurrentDisplayDescriptionIndex) {
        //replace description
        int previousIndex = mCurrentDisplayDescriptionIndex;
        holder.productPreviewContainer.setVisibility(View.VISIBLE);
        mCurrentDisplayDescriptionIndex = holder.getAbsoluteAdapterPosition();
        holder.productPreviewTextAction.setOnClickListener(
                new StoreProductClickListener(this, item, 0));
        // Skipped when the holder has no adapter position, which getAbsoluteAdapterPosition
        // reports as -1.
        if (mCurrentDisplayDescriptionIndex != -1) {
          notifyItemChanged(previousIndex);
        }
        ProductDetail productDetail = StoreUtils.requestProductDetail(false, item.getProductId(), null);
        // With no detail returned, the preview keeps whatever text the recycled view already held.
        if (productDetail != null) {
          holder.productPreviewText.setText(productDetail.getDescription());
        }
      } else {
        // if user click view at the second time, go to the view product page
        mCurrentDisplayDescriptionIndex = -1;
        mCallback.openStoreProduct(item);
      }
    } else {
      mCurrentDisplayDescriptionIndex = -1;
      mCallback.openStoreProduct(item);
    }
  }

  // Entry points used by the click listener and image callback classes

  public static void onCancelDownloadClick(StoreListAdapter adapter, Product product, int position, View view) {
    adapter.cancelDownload(product, position, view);
  }

  /**
   * Returns Unit because Coil's target handlers are Kotlin functions.
   */
  public static Unit onCoverLoaded(ViewHolder holder, Drawable drawable) {
    return showCover(holder, drawable);
  }

  public static void onDownloadClick(StoreListAdapter adapter, Product product, int position, View view) {
    adapter.download(product, position, view);
  }

  public static void onOpenStoreProductClick(StoreListAdapter adapter, Product product, View view) {
    adapter.openStoreProduct(product, view);
  }

  public static void onIgnoredClick(View view) {
    ignoreClick(view);
  }

  public static void onPurchaseClick(StoreListAdapter adapter, Product product, View view) {
    adapter.purchase(product, view);
  }

  public static void onRestorePurchasesClick(ViewHolder holder, View view) {
    restorePurchases(holder, view);
  }

  public static Unit onCoverLoadStart(Drawable drawable) {
    return ignoreCoverPlaceholder(drawable);
  }

  public static void onPreviewActionClick(StoreListAdapter adapter, Product product, View view) {
    adapter.openPreviewProduct(product, view);
  }

  public static void runClaimFreeProduct(Product product) {
    claimFreeProduct(product);
  }

  public static void runOrderValidation(Product product, String orderId) {
    validateOrder(product, orderId);
  }

  public static void onOrderValidated(Product product, Boolean valid) {
    startDownloadIfValid(product, valid);
  }

  public static void onOtherIgnoredClick(View view) {
    ignoreOtherClick(view);
  }

  public static void onOpenBookClick(StoreListAdapter adapter, Product product, View view) {
    adapter.openBook(product, view);
  }

  public static void onItemViewClick(StoreListAdapter adapter, ViewHolder holder, Product product, View view) {
    adapter.itemViewClicked(holder, product, view);
  }

  /**
   * Acts only when the row's context is a FragmentActivity; otherwise the tap does nothing. The
   * activity is passed inside a WeakReference, so the restore does not keep it reachable.
   */
  private static void restorePurchases(final ViewHolder holder, View view) {
    Context context = holder.itemView.getContext();
    if (context instanceof FragmentActivity) {
      FragmentActivity activity = (FragmentActivity)context;
      Toast.makeText(activity, "Attempting to restore purchases", Toast.LENGTH_SHORT).show();
      RestorePurchases.INSTANCE.restore(new WeakReference<>(activity));
    }
  }

  private static Unit ignoreCoverPlaceholder(Drawable drawable) {
    return Unit.INSTANCE;
  }

  private static Unit showCover(ViewHolder holder, Drawable drawable) {
    holder.coverView.setImageDrawable(drawable);
    return Unit.INSTANCE;
  }

  private void itemViewClicked(ViewHolder holder, Product product, View view) {
    handleItemViewClicked(holder, product);
  }

  /**
   * Records the product list as the analytics source, then leaves the purchase itself to
   * subscribers of ProductPurchaseEvent on the default EventBus.
   */
  private void purchase(Product product, View view) {
    if (mPreventPurchases) {
      return;
    }
    GooglePlayBillingManager.INSTANCE.storeSourcePage(AnalyticSourcePageEnum.PRODUCT_LIST);
    ProductPurchaseEvent productPurchaseEvent = new ProductPurchaseEvent(product.getProductId());
    EventBus.getDefault().post(productPurchaseEvent);
  }

  /**
   * Cancels using the found download's primaryProductId, which may differ from the row's id, then
   * rebinds; if no download is found, nothing changes.
   */
  private void cancelDownload(Product product, int position, View view) {
    BookProduct download = DownloadManager2.getInstance().findDocument(product.getProductId());
    if (download != null) {
      DownloadManager2.getInstance().cancelDownload(download.primaryProductId);
      notifyItemChanged(position);
    }
  }

  private void openStoreProduct(Product product, View view) {
    mCallback.openStoreProduct(product);
  }

  public static void ignoreClick(View view) {
  }

  private void openBook(Product product, View view) {
    mCallback.openBook(product);
  }

  /**
   * valid is unboxed, so a null result throws NullPointerException, and false does nothing.
   */
  private static void startDownloadIfValid(Product product, Boolean valid) {
    if (valid) {
      new ProductDownloadRunnable(product.getProductId());
    }
  }

  /**
   * Asks StoreManager to validate this order; the answer goes to a DelegatingCallback built from
   * the product.
   */
  public static void validateOrder(Product product, String orderId) {
    StoreManager.getInstance().requestProductValidation(product.getProductId(), orderId, new DelegatingCallback(product, 13));
  }

  /**
   * Requests validation by product id alone, with no order id.
   */
  public static void claimFreeProduct(Product product) {
    StoreManager.getInstance().requestProductValidationForId(product.getProductId());
  }

  /**
   * Book sets need the order id recorded by billing; without one, nothing starts and the row is
   * not rebound. Other products are first added to BundleDownloadManager, then take the free or
   * the paid download task. The chosen task runs on a new thread, and the row rebinds at once so
   * the button reflects the new state.
   */
  private void download(Product product, int position, View view) {
    Runnable runnable;
    if (ProductFormEnum.Companion.isBookSet(product.getProductForm())) {
      // book sets are fetched with the order id of their purchase
      String orderId = (String) GooglePlayBillingManager.INSTANCE.getProductIdToOrderIdMap()
              .get(String.valueOf(product.getProductId()));
      if (orderId != null) {
        runnable = new DelegatingRunnable2(product, orderId, 3);
      } else {
        runnable = null;
      }
    } else {
      BundleDownloadManager.getInstance().addDownload(product);
      if (product.isFree()) {
        runnable = new TaskDispatcher(product, 12);
      } else {
        runnable = new ProductDownloadRunnable(product.getProductId());
      }
    }
    if (runnable != null) {
      new Thread(runnable).start();
      notifyItemChanged(position);
    }
  }

  private static void ignoreOtherClick(View view) {
  }

  private void openPreviewProduct(Product product, View view) {
    mCallback.openStoreProduct(product);
  }

}
