package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import quabevio.melvovio.ForgroundBackgroundTracker;
import quabevio.melvovio.activities.DialogActivity;
import quabevio.melvovio.activities.DownloadIndicator;
import quabevio.melvovio.activities.DrivingActivity;
import quabevio.melvovio.iap.GooglePlayBillingManager;
import quabevio.melvovio.relatedcontent.FirstRunEntityDbCallback;
import quabevio.melvovio.tasks.AsyncRunnable;
import quabevio.melvovio.tasks.ResultRunnable;

import coil.EventListener;
import coil.request.ImageRequest;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesResponseListener;
import com.google.android.exoplayer2.Bundleable;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.DefaultAnalyticsCollector;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.util.Consumer;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseCommonRegistrar;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.platforminfo.LibraryVersionComponent;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.lang3.Functions;

/**
 * One class serving many callback interfaces. kind picks the branch inside each method, so an
 * instance must be built with the kind its use site expects, or a cast will fail at runtime.
 */
public final class MultiDispatcher implements
        ListenerSet.IterationFinishedEvent, Consumer,
        DefaultExtractorsFactory.ExtensionLoader.ConstructorSupplier, Bundleable.Creator,
        OnApplyWindowInsetsListener,
        TrackSelector.InvalidationListener,
        DrmSessionManager.DrmSessionReference,
        EventListener.Factory, ListenerSet.Event, Continuation, LibraryVersionComponent.VersionExtractor, Callback,
        AsyncRunnable, ResultRunnable, Functions.FailableConsumer, PurchasesResponseListener
{
    public final int kind;

    public MultiDispatcher(int kind) {
        this.kind = kind;
    }
    @Override
    public void release() {
        DrmSessionManager.DrmSessionReference.b();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        GooglePlayBillingManager.onVerifyPurchasesResult(billingResult,list);
    }

    /**
     * Kinds 1 to 3 expect a DRM event dispatcher; any other kind expects a Throwable.
     */
    @Override
    public void accept(Object throwable) {
        switch(kind){
            case 1 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysRestored();
            case 2 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysRemoved();
            case 3 -> ((DrmSessionEventListener.EventDispatcher) throwable).drmKeysLoaded();
            default -> Functions.a((java.lang.Throwable) throwable);
        };
    }
    /**
     * Kinds 16 and 17 expect a Player.Listener; any other kind expects a Boolean.
     */
    @Override
    public void invoke(Object firebaseExceptionFirebaseApiNotAvailableException) {
        switch(kind){
            case 16 -> ((Player.Listener) firebaseExceptionFirebaseApiNotAvailableException).onSeekProcessed();
            case 17 -> ((Player.Listener) firebaseExceptionFirebaseApiNotAvailableException).onRenderedFirstFrame();
            default -> FirstRunEntityDbCallback.acknowledgeDataConnection((Boolean) firebaseExceptionFirebaseApiNotAvailableException);
        };
    }

    /**
     * This overload and several other methods ignore kind and always make the same call.
     */
    @Override
    public void invoke(Object obj, FlagSet flags) {
       DefaultAnalyticsCollector.g((AnalyticsListener) obj, flags);
    }

    @Override
    public EventListener create(ImageRequest request) {
       return EventListener.Factory.a(request);
    }

    @Override
    public Object then(Task task) {
        // Kind 18 uses d; every other kind uses c.
        return switch(kind){
            case 18 -> FcmBroadcastProcessor.d(task);
            default -> FcmBroadcastProcessor.c(task);
        };
    }

    @Override
    public void run(Object obj) {
        ForgroundBackgroundTracker.consume(obj);
    }

    @Override
    public Object run() {
        return ForgroundBackgroundTracker.reportSession();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        // 9 dialog, 11 download indicator; any other kind, including 10, goes to the driving
        // activity.
        return switch(kind){
            case 9 -> DialogActivity.applyWindowInsets(view, insets);
            case 11 -> DownloadIndicator.applyWindowInsets(view, insets);
            default -> DrivingActivity.applyWindowInsets(view, insets);
        };
    }
    @Override
    public void onTrackSelectionsInvalidated() {
        DownloadHelper.d();
    }

    @Override
    public Constructor getConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Only kind 4 takes the b constructor; all others take c.
        return switch(this.kind){
            case 4 -> DefaultExtractorsFactory.b();
            default ->  DefaultExtractorsFactory.c();
        };

    }

    @Override
    public String extract(Object e) {
        // Kinds 20 to 22 pick a specific extractor; any other kind falls back to a.
        return switch(kind){
            case 20 -> FirebaseCommonRegistrar.c((Context) e);
            case 21 -> FirebaseCommonRegistrar.b((Context) e);
            case 22 -> FirebaseCommonRegistrar.d((Context) e);
            default -> FirebaseCommonRegistrar.a((Context) e);
        };
    }

    @Override
    public Bundleable fromBundle(Bundle bundle) {
        // An unknown kind decodes as Format, so a wrong kind fails or builds the wrong type
        // instead of erroring clearly.
        return switch(kind){
            case 6 -> DefaultTrackSelector.Parameters.a(bundle);
            case 7 -> DefaultTrackSelector.SelectionOverride.a(bundle);
            case 8 -> DeviceInfo.a(bundle);
            case 15 -> ExoPlaybackException.a(bundle);
            default ->  Format.a(bundle);
        };
    }
}
