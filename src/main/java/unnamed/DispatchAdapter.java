/*
 * Each instance pairs one target with a kind and is handed out as just one of the twenty callback
 * interfaces it implements. The method that gets called casts the target to the type that method
 * needs, so the kind and the target must fit that interface. Methods serving several callers
 * switch on kind and send every unlisted value to their default branch, while the rest ignore
 * kind. Several library callbacks reach a private method of the target by reflection and rethrow
 * any reflective failure as IllegalStateException.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.fragment.app.FragmentKt;
import androidx.fragment.app.FragmentResultListener;
import androidx.navigation.NavController;
import androidx.navigation.NavOptions;

import quabevio.melvovio.audio.AudioItemChange;
import quabevio.melvovio.audio.util.AudioTextUtil;
import quabevio.melvovio.audioV2.repos.AudioTextRepo;
import quabevio.melvovio.consent.TrustRegionHolder;
import quabevio.melvovio.firstRun.FirstRunActivity;
import quabevio.melvovio.fragments.LoginFragment;
import quabevio.melvovio.fragments.LoginOTContainerFragment;
import quabevio.melvovio.fragments.audio.AudioDownloadFragment;
import quabevio.melvovio.fragments.library.models.ManageAudioData;
import quabevio.melvovio.fragments.library.viewModels.LibraryViewModel;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.store.data.ProductDetail;
import quabevio.melvovio.store.fragments.PromotionFragment;
import quabevio.melvovio.store.product.BuyButtonFragment;

import coil.EventListener;
import coil.ImageLoader;
import coil.request.ImageRequest;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.google.android.exoplayer2.analytics.PlayerId;
import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.ProgressiveDownloader;
import com.google.android.exoplayer2.scheduler.RequirementsWatcher;
import com.google.android.exoplayer2.source.BundledExtractorsAdapter;
import com.google.android.exoplayer2.source.ProgressiveMediaExtractor;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.RandomTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionUtil;
import com.google.android.exoplayer2.upstream.cache.CacheWriter;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponentDeferredProxy;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;
import com.google.firebase.messaging.FirebaseMessaging;

import core.otRelatedContent.config.RCSectionConfig;
import core.otRelatedContent.entity.RCVerseRange;
import core.otRelatedContent.query.RCBibleInfoQueryLocation;
import core.otRelatedContent.results.RCEntitySection;
import core.otRelatedContent.results.RCTagsSection;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function2;

// Shared adapter that forwards many callback interfaces to a target; "kind" selects the forwarding.
public final class DispatchAdapter
    implements AudioItemChange,
        PairConsumer,
        Callback,
        AccessibilityViewCommand,
        Deferred.DeferredHandler,
        RequirementsWatcher.Listener,
        FirebaseInstanceIdInternal.NewTokenListener,
        VoidAction,
        FragmentResultListener,
        ProductDetailsResponseListener,
        EventListener.Factory,
        InputConnectionCompat.OnCommitContentListener,
        CanvasCompat.CanvasOperation,
        NavigationBarView.OnItemSelectedListener,
        CacheWriter.ProgressListener,
        ProgressiveMediaExtractor.Factory,
        ValueSupplier,
        BiFunction2,
        UnaryFunction,
        TrackSelectionUtil.AdaptiveTrackSelectionFactory {
  /**
   * Only methods that switch read this field, and each method gives the values its own meaning;
   * for example, kind 0 means an AudioDownloadFragment target in itemChanged and the ArrayList
   * default does not apply there.
   */
  public final int kind;
  public final Object target;

  /**
   * Kinds 24 and 27 pick their own loaders; every other kind treats the target as an RCVerseRange.
   */
  @Override
  public Object invoke_2() {
    switch (this.kind) {
      case 24:
        return RCBibleInfoQueryLocation.computeValue((RCBibleInfoQueryLocation) this.target);
      case 27:
        return RCTagsSection.loadTagItems((RCTagsSection) this.target);
      default:
        return RCVerseRange.queryStartAndEnd((RCVerseRange) this.target);
    }
  }

  /**
   * Ignores kind; the argument must be a Long, which is passed with the section-config target to
   * newBookConfig.
   */
  @Override
  public Object invoke_4(Object value) {
    return RCSectionConfig.newBookConfig((RCSectionConfig) this.target, (Long) value);
  }

  /**
   * Ignores kind; the first argument must be a DatabaseConnection and the second a Long id.
   */
  @Override
  public Object invoke(Object object, Object object2) {
    DatabaseConnection db = (DatabaseConnection) object;
    Long id = (Long) object2;
    return RCEntitySection.loadForId((RCEntitySection) this.target, db, id);
  }

  /**
   * Ignores kind and runs the first-run activity's action on the target.
   */
  @Override
  public void invoke() {
    FirstRunActivity.onAction((FirstRunActivity) this.target);
  }

  /**
   * Kind 17 ignores the value and only notifies the login fragment; kind 5 passes the
   * ProductDetail target to a static BuyButtonFragment handler; every unlisted kind treats the
   * target as a PromotionFragment.
   */
  @Override
  public void invoke(Object value) {
    switch (this.kind) {
      case 3:
        ((TrustRegionHolder.Companion) this.target).invoke((ConsentSettings) value);
        return;
      case 5:
        BuyButtonFragment.onBooleanResult((ProductDetail) this.target, (Boolean) value);
        return;
      case 16:
        ((LibraryViewModel) this.target).onSequenceResult((IndexedSequence) value);
        return;
      case 17:
        ((LoginFragment) this.target).onNewUserFlagChanged();
        return;
      case 18:
        LoginOTContainerFragment.onConsentSettings(
            (LoginOTContainerFragment) this.target, (ConsentSettings) value);
        return;
      default:
        PromotionFragment.onBooleanResult((PromotionFragment) this.target, (Boolean) value);
        return;
    }
  }

  /**
   * Kind 1 collects rows into the target ArrayList through AudioTextRepo; every other kind lets an
   * AudioTextUtil target read the track verses from the cursor.
   */
  @Override
  public void invoke_3(Object object, Object object2) {
    DatabaseConnection db = (DatabaseConnection) object;
    MarkerSource cursor = (MarkerSource) object2;
    switch (this.kind) {
      case 1:
        AudioTextRepo.collectRows((ArrayList) this.target, db, cursor);
        return;
      default:
        ((AudioTextUtil) this.target).collectTrackVerses(db, cursor);
        return;
    }
  }

  /**
   * Nothing checks that the target fits the kind; a mismatch only shows up as a ClassCastException
   * when the callback fires.
   */
  public DispatchAdapter(Object target, int i) {
    this.kind = i;
    this.target = target;
  }

  /**
   * The same target listener is returned for every image request, whatever the request.
   */
  @Override
  public EventListener create(ImageRequest request) {
    return (EventListener) this.target;
  }

  @Override
  public ExoTrackSelection createAdaptiveTrackSelection(ExoTrackSelection.Definition definition) {
    // The single definition is wrapped in a one-element array with null for the other three
    // arguments, and the first selection created is returned.
    return ((RandomTrackSelection.Factory) this.target).createTrackSelections(new ExoTrackSelection.Definition[] {definition}, null, null, null)[0];
  }

  @Override
  public ProgressiveMediaExtractor createProgressiveMediaExtractor(PlayerId playerId) {
    // Each call builds a new adapter over the shared target factory; the player id is not used.
    return new BundledExtractorsAdapter((ExtractorsFactory) this.target);
  }

  @Override
  public void handle(Provider provider) {
    try {
        // Reflection reaches the private method of the target that takes the Provider; any lookup
        // or invocation failure becomes IllegalStateException.
        java.lang.reflect.Method section = CrashlyticsNativeComponentDeferredProxy.class.getDeclaredMethod("lambda$new$0", Provider.class);
        section.setAccessible(true);
        section.invoke((CrashlyticsNativeComponentDeferredProxy) this.target, provider);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  /**
   * Kind 0 marks the item downloading in an AudioDownloadFragment target; every other kind passes
   * ManageAudioData and the index to LibraryViewModel.
   */
  @Override
  public void itemChanged(int index) {
    switch (this.kind) {
      case 0:
        ((AudioDownloadFragment) this.target).markItemDownloading(index);
        return;
      default:
        LibraryViewModel.markAudioBookDownloadStarted((ManageAudioData) this.target, index);
        return;
    }
  }

  @Override
  public boolean onCommitContent(InputContentInfoCompat contentInfo, int flags, Bundle opts) {
    try {
        // The looked-up method is static, so it is invoked with a null receiver and the target
        // view as its first argument; its Boolean result is unboxed as the answer.
        java.lang.reflect.Method section = InputConnectionCompat.class.getDeclaredMethod("lambda$createOnCommitContentListenerUsingPerformReceiveContent$0", View.class, InputContentInfoCompat.class, int.class, Bundle.class);
        section.setAccessible(true);
        return (Boolean) section.invoke(null, (View) this.target, contentInfo, flags, opts);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  @Override
  public void onFragmentResult(String requestKey, Bundle result) {
    ((Function2) this.target).invoke(requestKey, result);
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    // The returned boolean tells the navigation bar whether to show the item as selected
    // (navigation-ui, whose NavigationUI did this, is not on the class path: its navigation here).
    try {
        ((NavController) this.target).navigate(item.getItemId(), null, new NavOptions.Builder().setLaunchSingleTop(true).setRestoreState(true).build());
        // Launching single-top keeps a repeated selection from stacking a second copy of the
        // destination.
        return true;
    } catch (IllegalArgumentException e) {
        // NavController throws IllegalArgumentException for an id it cannot navigate to, so false
        // leaves that item unselected.
        return false;
    }
  }

  @Override
  public void onNewToken(String token) {
    try {
        // Reflection calls the messaging target's private method that takes the token string.
        java.lang.reflect.Method section = FirebaseMessaging.class.getDeclaredMethod("lambda$new$1", String.class);
        section.setAccessible(true);
        section.invoke((FirebaseMessaging) this.target, token);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  @Override
  public void onProductDetailsResponse(BillingResult result, List list) {
    // Ignores kind; the target must be the Activity that the in-app billing flow is shown in.
    GooglePlayBillingManager.onInAppFlowResult((Activity) this.target, result, list);
  }

  @Override
  public void onProgress(long contentLength, long bytesCached, long newBytesCached) {
    try {
        // Reflection passes all three byte counts to the downloader target's private onProgress.
        java.lang.reflect.Method section = ProgressiveDownloader.class.getDeclaredMethod("onProgress", long.class, long.class, long.class);
        section.setAccessible(true);
        section.invoke((ProgressiveDownloader) this.target, contentLength, bytesCached, newBytesCached);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  @Override
  public void onRequirementsStateChanged(RequirementsWatcher watcher, int notMetRequirements) {
    try {
        // Reflection forwards the watcher and the bitmask of unmet requirements to the download
        // manager target's private handler.
        java.lang.reflect.Method section = DownloadManager.class.getDeclaredMethod("onRequirementsStateChanged", RequirementsWatcher.class, int.class);
        section.setAccessible(true);
        section.invoke((DownloadManager) this.target, watcher, notMetRequirements);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
    try {
        // The drag-handle target's private method decides whether the accessibility command was
        // handled, and its Boolean result is returned.
        java.lang.reflect.Method section = BottomSheetDragHandleView.class.getDeclaredMethod("lambda$onBottomSheetStateChanged$0", View.class, AccessibilityViewCommand.CommandArguments.class);
        section.setAccessible(true);
        return (Boolean) section.invoke((BottomSheetDragHandleView) this.target, view, arguments);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  @Override
  public void run(Canvas canvas) {
    try {
        // Reflection runs the target layout's private drawing step on the given canvas.
        java.lang.reflect.Method section = MaskableFrameLayout.class.getDeclaredMethod("lambda$dispatchDraw$1", Canvas.class);
        section.setAccessible(true);
        section.invoke((MaskableFrameLayout) this.target, canvas);
    } catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
    }
  }

  // BinarySearchSeeker.SeekTimestampConverter is protected, so this is not declared as its
  // implementation.
  public long timeUsToTargetTime(long timeUs) {
    // The seeker's target value is the FLAC sample number for the given microsecond time, taken
    // from the stream metadata target.
    return ((FlacStreamMetadata) this.target).getSampleNumber(timeUs);
  }
}
